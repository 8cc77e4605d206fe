/*
 * Prints an existing PDF file by rasterizing its pages and redrawing those images onto A4 print
 * pages. onLayout opens the file at mPdfPath, renders every page into a bitmap kept in mList and
 * reports the page count. onWrite then draws the bitmaps for the requested ranges into the
 * PrintedPdfDocument created during layout and streams it to the destination. Both calls share
 * mPdfDocument, mList, the page size and mTotalPages, so onWrite relies on an earlier successful
 * onLayout. Once the output step runs, the document is closed and the bitmaps recycled, so another
 * write needs a fresh layout.
 */
package com.renvenix.baselib.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.pdf.PrintedPdfDocument

import java.io.File
import java.io.FileOutputStream

class PDFPrintAdapter(private val mContext: Context, private val mPdfPath: String) :
    PrintDocumentAdapter() {

    /**
     * Created fresh in each onLayout from the printer's attributes, and set back to null when a
     * write is cancelled or finished.
     */
    private var mPdfDocument: PrintedPdfDocument? = null

    /**
     * One rendered bitmap per source page, indexed by page number; filled in onLayout and emptied
     * by recycleBitmap.
     */
    private val mList = arrayListOf<Bitmap>()
    private val mPaint by lazy {
        Paint(Paint.FILTER_BITMAP_FLAG).also {
            it.isAntiAlias = true
        }
    }

    private var mPageWidth = 0
    private var mPageHeight = 0
    /**
     * Stays -1 until a source file with at least one page is read; any value not above zero makes
     * layout fail.
     */
    private var mTotalPages = -1

    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes?,
        cancellationSignal: CancellationSignal,
        callback: LayoutResultCallback,
        extras: Bundle?
    ) {
        mPdfDocument = PrintedPdfDocument(mContext, newAttributes!!)
        // Page size in points: A4 is 8270 by 11690 mils, so 8270 * 72 / 1000 gives 595 and the
        // height gives 841, whatever media the printer reports.
        mPageWidth = PrintAttributes.MediaSize.ISO_A4.widthMils * 72 / 1000
        mPageHeight = PrintAttributes.MediaSize.ISO_A4.heightMils * 72 / 1000

        if (cancellationSignal.isCanceled) {
            callback.onLayoutCancelled()
            return
        }

        try {
            val fileDescriptor =
                ParcelFileDescriptor.open(File(mPdfPath), ParcelFileDescriptor.MODE_READ_ONLY)
            if (fileDescriptor != null) {
                val renderer = PdfRenderer(fileDescriptor)
                var page: PdfRenderer.Page? = null
                if (renderer.pageCount > 0) {
                    mTotalPages = renderer.pageCount
                    for (i in 0 until mTotalPages) {
                        // PdfRenderer allows only one open page at a time, so the previous page is
                        // closed before the next is opened.
                        page?.close()
                        page = renderer.openPage(i)
                        // Twice the page's point size, so a 595-point-wide page becomes a
                        // 1190-pixel bitmap, which drawPage scales back down for a sharper print.
                        val bitmap = Bitmap.createBitmap(
                            page.width * 2,
                            page.height * 2,
                            Bitmap.Config.ARGB_8888
                        )
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        mList.add(bitmap)
                    }
                }

                page?.close()
                fileDescriptor.close()
                renderer.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (mTotalPages > 0) {
            val fileName = File(mPdfPath).name
            val info = PrintDocumentInfo.Builder(fileName).setContentType(
                PrintDocumentInfo.CONTENT_TYPE_DOCUMENT
            ).setPageCount(mTotalPages).build()
            // true marks the layout as changed, so the framework asks for a new write.
            callback.onLayoutFinished(info, true)
        } else {
            callback.onLayoutFailed("Page count is zero")
        }

    }

    override fun onWrite(
        pages: Array<out PageRange>,
        destination: ParcelFileDescriptor?,
        cancellationSignal: CancellationSignal?,
        callback: WriteResultCallback?
    ) {
        // Page indexes are zero-based like PageRange, and each printed page keeps its source index
        // as its page number.
        for (i in 0 until mTotalPages) {
            if (pageInRange(pages, i)) {
                val newPage = PdfDocument.PageInfo.Builder(mPageWidth, mPageHeight, i).create()
                val page = mPdfDocument?.startPage(newPage)
                // Checked after each page is started; on cancel the document is dropped but the
                // bitmaps stay in mList.
                if (cancellationSignal!!.isCanceled) {
                    callback?.onWriteCancelled()
                    mPdfDocument?.close()
                    mPdfDocument = null
                    return
                }

                drawPage(page, i)

                mPdfDocument?.finishPage(page)
            }
        }

        try {
            try {
                mPdfDocument?.writeTo(FileOutputStream(destination?.fileDescriptor))
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onWriteFailed(e.message)
                return
            }
        } finally {
            mPdfDocument?.close()
            mPdfDocument = null
            recycleBitmap()
        }
        callback?.onWriteFinished(pages)
    }

    private fun pageInRange(pageRanges: Array<out PageRange>, page: Int): Boolean {
        for (pageRange in pageRanges) {
            // Both ends of a PageRange are inclusive.
            if (page >= pageRange.start && page <= pageRange.end)
                return true
        }
        return false
    }

    private fun drawPage(page: PdfDocument.Page?, pageIndex: Int) {
        if (page == null) return

        val bitmap = mList[pageIndex]

        // Fits the bitmap to the page width and uses the same factor for height to keep its
        // proportions; a 1190-pixel bitmap on a 595-point page gives 0.5.
        val scale = mPageWidth.toFloat() / bitmap.width

        val matrix = Matrix().also {
            it.postScale(scale, scale)
        }
        page.canvas.drawBitmap(bitmap, matrix, mPaint)
    }

    private fun recycleBitmap() {
        mList.forEach {
            it.recycle()
        }
        mList.clear()
    }

}
