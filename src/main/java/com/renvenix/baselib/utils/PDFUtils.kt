/*
 * Builds a battery test report as an A4 PDF with iText and can hand a PDF file to the Android
 * print service. createBatteryPDF runs on the IO dispatcher. It picks one result per test type,
 * writes a title, an optional battery type line and the test time. It then adds a health section
 * and, unless battery type 5 comes with a health result, start-system and charging sections, each
 * stacked from one- and two-column tables made by the cell helpers. Fonts and colours are built
 * once in init and shared by every helper, and mNoTestDisplay must be loaded by createBatteryPDF
 * before any section helper runs. printPdf starts a one-second Timer that polls print jobs by
 * label and calls the printing callback once a matching job moves past the created state.
 */
package com.renvenix.baselib.utils

import android.content.Context
import android.os.Environment
import android.print.PrintAttributes
import android.print.PrintJob
import android.print.PrintJobInfo
import android.print.PrintManager
import android.util.Log

import com.renvenix.baselib.R
import com.renvenix.baselib.bean.BatteryResult
import com.renvenix.baselib.ui.adapter.PDFPrintAdapter
import com.renvenix.batterytest.BuildConfig
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Document
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.PageSize
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.BaseFont
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PDFUtils {
    /**
     * Body text fonts are 8 pt, dark gray for normal values and red for abnormal ones; the bold
     * pair is 10 pt for section titles and mFontTitle is 13 pt for the report heading.
     */
    private var mFontText: Font
    private var mFontTextAbnormal: Font
    private var mFontBold: Font
    private var mFontBoldAbnormal: Font
    private var mFontTitle: Font
    /**
     * Single base font from which all five Font objects are derived; IDENTITY_H encoding lets it
     * map Unicode text rather than a single-byte code page.
     */
    private var mBaseFont: BaseFont
    /**
     * Set at the start of createBatteryPDF; the private section helpers read it for untested rows,
     * so they may only run after that assignment or the lateinit access throws.
     */
    private lateinit var mNoTestDisplay: String

    /**
     * At most one polling timer exists at a time, because listenPrintJob cancels the old one
     * before starting a new one, and cancelTimer sets this back to null.
     */
    private var mTimer: Timer? = null
    /**
     * Light gray border drawn on every table cell; the slightly lighter background fills title
     * cells and both cells of the health title row.
     */
    private var mBorderColor: BaseColor
    private var mBackgroundColor: BaseColor

    init {
        // Language codes are compared ignoring case, so a device set to "fr" matches "FR"; the
        // eight listed codes load cour.ttf and every other language loads droid.ttf.
        val language = Locale.getDefault().language;
        val fontStr = if (language.equals("AR", true) || language.equals("FA", true)|| language.equals("ES", true)|| language.equals("CS", true)
            || language.equals("SV", true)|| language.equals("DE", true)|| language.equals("FR", true)|| language.equals("RO", true)
        ) {
            "assets/cour.ttf"
        }else{
            "assets/droid.ttf"
        }
        // If the font asset cannot be loaded, createFont throws, and constructing PDFUtils fails
        // with it.
        mBaseFont = BaseFont.createFont(fontStr, BaseFont.IDENTITY_H, false)
        mFontText = Font(mBaseFont, 8f, Font.NORMAL)
        mFontText.color = BaseColor.DARK_GRAY

        mFontTextAbnormal =
            Font(mBaseFont, 8f, Font.NORMAL)
        mFontTextAbnormal.color = BaseColor.RED;
        mFontBold = Font(mBaseFont, 10f, Font.BOLD)
        mFontBold.color = BaseColor.BLACK
        mFontBoldAbnormal = Font(mBaseFont, 10f, Font.BOLD)
        mFontBoldAbnormal.color = BaseColor.RED;
        mFontTitle = Font(mBaseFont, 13f, Font.BOLD)
        mFontTitle.color = BaseColor.BLACK
        mBorderColor = BaseColor(204, 204, 204)
        mBackgroundColor = BaseColor(232, 232, 232)
    }


    /**
     * Returns the absolute path of the written PDF, or "" when args holds no non-null result; path
     * is assigned inside the IO block and read after withContext finishes, and exceptions from
     * file or iText calls propagate to the caller.
     */
    suspend fun createBatteryPDF(
        context: Context,
        args: Array<out BatteryResult?>
    ): String {
        var path = ""
        withContext(Dispatchers.IO){
            // Loaded before anything else because every "not tested" row in the three sections
            // reads this text.
            mNoTestDisplay = context.getString(R.string.tips_no_test)
            val testBatteryList = args.filterNotNull()
            if (testBatteryList.isEmpty()) {
                path = ""
                return@withContext
            }
            var testTime: Long = 0
            var healthResult: BatteryResult? = null
            var initialStateResult: BatteryResult? = null
            var chargeHealthResult: BatteryResult? = null
            // If several results share a type, the last one in the list wins. testTime ends as the
            // newest testTime of all results.
            for (result in testBatteryList) {
                // Any type that is neither HEALTH nor SYSTEM counts as the charging result, so an
                // unknown type lands in the charging section.
                when (result.type) {
                    Constant.BATTERY_TYPE_HEALTH ->                        //电池健康测试
                        healthResult = result
                    Constant.BATTERY_TYPE_SYSTEM ->                        //系统启动测试
                        initialStateResult = result
                    else ->                        //开机充电状态测试
                        chargeHealthResult = result
                }
                // testTime starts at 0, so if every result has a testTime of 0 or less the report
                // prints millis2String(0).
                if (result.testTime > testTime) {
                    testTime = result.testTime
                }
            }
            //生成的PDF文档绝对路径
            val file: File = getReportFile(context)
            // A4 page with 35 pt left and right margins and 50 pt top and bottom margins.
            val document = Document(PageSize.A4, 35f, 35f, 50f, 50f)
            // The writer must be bound to the document before open() so added content streams into
            // the file; FileOutputStream creates or truncates it.
            val writer = PdfWriter.getInstance(document, FileOutputStream(file))
            // open the document
            document.open()
            // flush the content
            val titleParagraph = Paragraph(context.getString(R.string.test_result), mFontTitle)
            titleParagraph.alignment = Element.ALIGN_CENTER
            document.add(titleParagraph)
            // A 10 pt borderless spacer separates the heading from the info lines.
            document.add(getEmptyTable(10f))
            //判断电池类型
            val preferencesManager: PreferencesManager =
                PreferencesManager.getInstance(context)
            // The stored battery type defaults to 1 when unset; for example 5 maps to the lithium
            // label, and any value outside 1 to 5 falls back to the normal battery label.
            val batteryType: Int = preferencesManager["battery_type", 1]
            NLog.d("yhx", "batteryType=" + batteryType + ",healthResult=" + healthResult)
            val batteryTypeStrRes: Int
            when (batteryType) {
                1 ->                   //普通蓄电池
                    batteryTypeStrRes = R.string.normalBattery
                2 ->                   //AGM蓄电池
                    batteryTypeStrRes = R.string.agmPingBanBattery
                3 ->                   //凝胶蓄电池
                    batteryTypeStrRes = R.string.gelJiaoTiBattery
                4 ->                   //EFB蓄电池
                    batteryTypeStrRes = R.string.efbBattery
                5 ->                   //锂电池
                    batteryTypeStrRes = R.string.lithiumBattery
                else -> batteryTypeStrRes = R.string.normalBattery
            }
            // The battery type line appears only when a health result exists; the test time line
            // below is always written.
            if (healthResult != null) {
                //电池类型
                document.add(getTimeTable(context.getString(R.string.report_battery_type) + context.getString(batteryTypeStrRes)))
            }
            //测试时间
            val testTimeStr = context.getString(
                R.string.test_time,
                UIUtils.millis2String(testTime)
            )
            document.add(getTimeTable(testTimeStr))
            document.add(getEmptyTable(15f))
            // The health section is always written, with placeholder rows when healthResult is
            // null.
            createBatteryHealthTestPDF(context, healthResult, document)
            //电池类型非锂电池
            if (batteryType != 5 || (batteryType == 5) && healthResult == null) {
                // These two sections are skipped only when the type is 5 and a health result
                // exists; type 5 without a health result still gets all three sections, filled
                // with placeholder rows.
                createStartSystemTestPDF(context, initialStateResult, document)
                createRechargeTestPDF(context, chargeHealthResult, document)
            }
            // document.close() writes the rest of the PDF structure, so the file is only complete
            // after the next two calls.
            path = file.absolutePath
            document.close()
            writer.close()
        }
        return path
    }

    /**
     * 生成蓄电池健康测试
     *
     * @param pContext
     * @param pHealthResult
     * @param pDocument
     */
    private fun createBatteryHealthTestPDF(
        pContext: Context, pHealthResult: BatteryResult?, pDocument: Document
    ) {
        // With no health result the title row gets empty right text and the GOOD state, so it uses
        // the normal bold font, and all seven rows show mNoTestDisplay.
        if (pHealthResult == null) {
            //设置标题
            pDocument.add(
                createHealthTitleTable(
                    pContext.getString(R.string.title_test_battery) + "：",
                    "",
                    Constant.BATTERY_STATE_GOOD
                )
            )
            pDocument.add(
                createCommonTable(
                    "1. " + pContext.getString(R.string.tip_soc) + "：", mNoTestDisplay
                )
            )
            pDocument.add(
                createCommonTable(
                    "2. " + pContext.getString(R.string.tip_voltage) + "：",
                    mNoTestDisplay
                )
            )
            pDocument.add(
                createCommonTable(
                    "3. " + pContext.getString(R.string.tip_soh) + "：", mNoTestDisplay
                )
            )
            pDocument.add(
                createCommonTable(
                    "4. " + pContext.getString(R.string.tip_cca) + "：", mNoTestDisplay
                )
            )
            pDocument.add(
                createCommonTable(
                    "5. " + pContext.getString(R.string.tip_input_standard) + "：",
                    mNoTestDisplay
                )
            )
            pDocument.add(
                createCommonTable(
                    "6. " + pContext.getString(R.string.tip_input_cca) + "：", mNoTestDisplay
                )
            )
            pDocument.add(
                createCommonTable(
                    "7. " + pContext.getString(R.string.tip_resistance) + "：",
                    mNoTestDisplay
                )
            )
        } else {
            var tip: Int
            // Known states map to their own tip text; any other state gets tip_battery_state6,
            // while red in the title row is decided separately in createHealthTitleTable.
            tip = when (pHealthResult.state) {
                Constant.BATTERY_STATE_GOOD -> R.string.tip_battery_state1
                Constant.BATTERY_STATE_REPLACE -> R.string.tip_battery_state2
                Constant.BATTERY_STATE_GOOD_RECHARGE -> R.string.tip_battery_state3
                Constant.BATTERY_STATE_CHARGE_RETEST -> R.string.tip_battery_state4
                Constant.BATTERY_STATE_BAD -> R.string.tip_battery_state5
                else -> R.string.tip_battery_state6
            }
            //电池状态
            pDocument.add(
                createHealthTitleTable(
                    pContext.getString(R.string.title_test_battery) + "：",
                    pContext.getString(tip),
                    pHealthResult.state
                )
            )
            //电池实时电量
            pDocument.add(
                createCommonTable(
                    "1. " + pContext.getString(R.string.tip_soc) + "：",
                    pHealthResult.soc + "%"
                )
            )
            //电池实时电压
            pDocument.add(
                createCommonTable(
                    "2. " + pContext.getString(R.string.tip_voltage) + "：",
                    pHealthResult.voltage + "V"
                )
            )
            //电池健康度
            pDocument.add(
                createCommonTable(
                    "3. " + pContext.getString(R.string.tip_soh) + "：",
                    pHealthResult.soh + "%"
                )
            )
            //实时CCA底部单位始终为CCA
            if (pHealthResult.unit == "Ah") {
                // For the "Ah" unit the measured value is labelled CCA, while the recommended CCA
                // row below always appends the stored unit; with unit "EN" and cca "540" this row
                // reads "540EN".
                pDocument.add(
                    createCommonTable(
                        "4. " + pContext.getString(R.string.tip_cca) + "：",
                        pHealthResult.cca + "CCA"
                    )
                )
            } else {
                pDocument.add(
                    createCommonTable(
                        "4. " + pContext.getString(R.string.tip_cca) + "：",
                        pHealthResult.cca + pHealthResult.unit
                    )
                )
            }
            //建议电池规格
            pDocument.add(
                createCommonTable(
                    "5. " + pContext.getString(R.string.tip_input_standard) + "：",
                    pHealthResult.standard
                )
            )
            //建议电池CCA值
            pDocument.add(
                createCommonTable(
                    "6. " + pContext.getString(R.string.tip_input_cca) + "：",
                    pHealthResult.inputCCA + pHealthResult.unit
                )
            )
            //电池实时内阻
            pDocument.add(
                createCommonTable(
                    "7. " + pContext.getString(R.string.tip_resistance) + "：",
                    pHealthResult.resistance + "mΩ")
            )
        }
    }

    /**
     * @param pContext
     * @param pDocument
     */
    private fun createStartSystemTestPDF(
        pContext: Context,
        pInitialStateResult: BatteryResult?,
        pDocument: Document
    ) {
        // Each section starts with a one-column header table holding a gray title cell.
        val startSystemTest = PdfPTable(1)
        val startSystemTestCell =
            createTitleCell(pContext.getString(R.string.title_open_systemtest) + ":", mFontBold, Element.ALIGN_LEFT)
        startSystemTest.addCell(startSystemTestCell)
        pDocument.add(startSystemTest)
        if (pInitialStateResult == null) {
            //发动机启动时间
            pDocument.add(createCommonTable("1. " + pContext.getString(R.string.start_time) + "：", mNoTestDisplay))
            val phrase = pContext.getString(R.string.start_voltage) + "："
            //发动机启动电压
            pDocument.add(createCommonTable("2. $phrase", mNoTestDisplay))
        } else {
            // Compared against 9.6 as a Double; the display uses Double.toString, so a value of 10
            // prints as "10.0".
            val startVoltage = pInitialStateResult.startVoltage.toDouble()
            var startVoltageDisplay: String
            // Below 9.6 the low suffix is added and the row is drawn in red; 9.6 or above gets the
            // normal suffix and font, so 9.5 is red and 9.6 is not.
            startVoltageDisplay = if (startVoltage < 9.6) {
                startVoltage.toString() + pContext.getString(R.string.start_v_low)
            } else {
                startVoltage.toString() + pContext.getString(R.string.start_v_normal)
            }
            //发动机启动时间
            pDocument.add(
                createCommonTable(
                    "1. " + pContext.getString(R.string.start_time) + "：",
                    pInitialStateResult.startTime + " ms"
                )
            )
            pDocument.add(
                createCommonTable(
                    "2. " + pContext.getString(R.string.start_voltage) + "：",
                    startVoltageDisplay, startVoltage >= 9.6
                )
            )
        }
    }

    /**
     * @param pContext
     * @param pDocument
     */
    private fun createRechargeTestPDF(
        pContext: Context, pChargeHealthResult: BatteryResult?, pDocument: Document
    ) {
        // Header built the same way as in createStartSystemTestPDF.
        val chargeHealthTest = PdfPTable(1)
        val chargeHealthTestCell =
            createTitleCell(pContext.getString(R.string.title_charge_health) + ":", mFontBold, Element.ALIGN_LEFT)
        chargeHealthTest.addCell(chargeHealthTestCell)
        pDocument.add(chargeHealthTest)
        if (pChargeHealthResult == null) {
            //发动机运行时电压
            pDocument.add(
                createCommonTable(
                    "1. " + pContext.getString(R.string.on_load_voltage) + "：",
                    mNoTestDisplay
                )
            )
            //发动机不运行时电压
            pDocument.add(
                createCommonTable(
                    "2. " + pContext.getString(R.string.no_load_voltage) + "：",
                    mNoTestDisplay
                )
            )
            //二极管纹波值
            pDocument.add(
                createCommonTable(
                    "3. " + pContext.getString(R.string.diode_ripple_value) + "：",
                    mNoTestDisplay
                )
            )
        } else {
            //发动机运行时电压
            pDocument.add(
                createCommonTable(
                    "1. " + pContext.getString(R.string.on_load_voltage) + "：",
                    pChargeHealthResult.onLoadVoltage + "V"
                )
            )
            val voltageCanBeAdjusted: String
            val noLoadVoltageState = pChargeHealthResult.noLoadVoltageState
            // Text and colour are chosen separately: LOW and HIGH get their own labels and every
            // other state the normal label, while the value uses the normal font only when the
            // state equals BATTERY_VOLTAGE_NORMAL.
            voltageCanBeAdjusted = when (noLoadVoltageState) {
                Constant.BATTERY_VOLTAGE_LOW -> pContext.getString(R.string.v_low_voltage)
                Constant.BATTERY_VOLTAGE_HIGH -> pContext.getString(R.string.v_high_voltage)
                else -> pContext.getString(R.string.v_normal)
            }
            //发动机不运行时电压
            pDocument.add(
                createCommonTable(
                    "2. " + pContext.getString(R.string.no_load_voltage) + "：",
                    pChargeHealthResult.noLoadVoltage + voltageCanBeAdjusted,
                    pChargeHealthResult.noLoadVoltageState == Constant.BATTERY_VOLTAGE_NORMAL
                )
            )
            // Both format strings take the ripple value as their argument; a false rippleState
            // picks the error text and also makes the row red through the flag passed below.
            val rippleStr = if (pChargeHealthResult.rippleState) pContext.getString(
                R.string.ripple_voltage,
                pChargeHealthResult.ripple
            ) else pContext.getString(R.string.ripple_voltage_error, pChargeHealthResult.ripple)
            //二极管纹波值
            pDocument.add(
                createCommonTable(
                    "3. " + pContext.getString(R.string.diode_ripple_value) + "：",
                    rippleStr, pChargeHealthResult.rippleState
                )
            )
        }
    }

    /**
     * Single borderless cell in the 8 pt body font, left aligned, used for the battery type and
     * test time lines.
     */
    private fun getTimeTable(displayTime: String): PdfPTable {
        val paragraph = Paragraph(displayTime, mFontText)
        val p = PdfPCell(paragraph)
        p.border = Rectangle.NO_BORDER
        p.horizontalAlignment = Element.ALIGN_LEFT
        p.verticalAlignment = Element.ALIGN_MIDDLE
        val timeTable = PdfPTable(1)
        timeTable.addCell(p)
        return timeTable
    }

    /**
     * Full-width vertical spacer whose height comes only from fixedHeight, since its paragraph is
     * empty and it has no border.
     */
    private fun getEmptyTable(rowHeight: Float): PdfPTable {
        val emptyTable = PdfPTable(1)
        emptyTable.widthPercentage = 100f
        val lineParagraph = Paragraph("", mFontText)
        val p = PdfPCell(lineParagraph)
        p.border = Rectangle.NO_BORDER
        p.fixedHeight = rowHeight
        emptyTable.addCell(p)
        return emptyTable
    }

    /**
     * Both cells get the gray background; the right cell turns red for REPLACE, BAD and BROKEN,
     * and every other state keeps the normal bold font.
     */
    private fun createHealthTitleTable(
        leftTxt: String, rightTxt: String, batteryState: String
    ): PdfPTable {
        val titleTable = PdfPTable(2)
        val leftCell = createCell(leftTxt, mFontBold, Element.ALIGN_LEFT, true)
        titleTable.addCell(leftCell)
        val rightFont: Font = if ((batteryState == Constant.BATTERY_STATE_REPLACE) || (batteryState == Constant.BATTERY_STATE_BAD) || (batteryState == Constant.BATTERY_STATE_BROKEN)) mFontBoldAbnormal else mFontBold
        val rightCell =
            createCell(rightTxt, rightFont, Element.ALIGN_RIGHT, true)
        titleTable.addCell(rightCell)
        return titleTable
    }

    /**
     * Shorthand for a row whose value is shown in the normal font.
     */
    private fun createCommonTable(leftTxt: String, rightTxt: String): PdfPTable {
        return createCommonTable(leftTxt, rightTxt, true)
    }

    /**
     * 创建一个行表格
     *
     * @param leftTxt
     * @param rightTxt
     * @return
     */
    private fun createCommonTable(
        leftTxt: String,
        rightTxt: String,
        isNormalValue: Boolean
    ): PdfPTable {
        //两列平均分摊行表格
        val pTable = PdfPTable(2)
        //设置列宽
        pTable.setWidths(floatArrayOf(55f, 25f))
        //创建左列核心元素单元格
        val leftCell = createCell(leftTxt, mFontText, Element.ALIGN_LEFT)
        // Column widths are relative, so 55 and 25 out of 80 give the label about 69% of the table
        // width and the value about 31%.
        pTable.addCell(leftCell)
        //创建右列核心元素单元格
        val rightCell = createCell(
            rightTxt, if (isNormalValue) mFontText else mFontTextAbnormal,
            Element.ALIGN_RIGHT
        )
        pTable.addCell(rightCell)
        return pTable
    }

    /**
     * 创建单元格（指定字体）
     *
     * @param pValue
     * @param pFont
     * @param pAlign 水平居..中\左\右
     * @return
     */
    private fun createCell(pValue: String, pFont: Font?, pAlign: Int): PdfPCell {
        // Plain cell without background, as used in every createCommonTable row.
        return createCell(pValue, pFont, pAlign, false)
    }

    /**
     * 创建单元格（指定字体）
     *
     * @param pValue
     * @param pFont
     * @param pAlign
     * @param setBgColor 是否设置背景色
     * @return
     */
    private fun createCell(
        pValue: String, pFont: Font?, pAlign: Int,
        setBgColor: Boolean
    ): PdfPCell {
        // A null font falls back to Paragraph's default font instead of the shared base font.
        val p = if (pFont == null) Paragraph(pValue) else Paragraph(pValue, pFont)
        val cell = PdfPCell(p)
        cell.horizontalAlignment = pAlign
        cell.verticalAlignment = Element.ALIGN_MIDDLE
        //设置单元格高度
        cell.fixedHeight = 25f
        cell.paddingLeft = 5f
        cell.paddingRight = 5f
        // A left-aligned cell drops its right border; a right cell with background drops its left
        // border, so the health title row has no divider, while common rows keep the divider from
        // the value cell's left border.
        if (pAlign == Element.ALIGN_LEFT) {
            //禁止右边框
            cell.disableBorderSide(Rectangle.RIGHT)
        } else if (setBgColor) {
            cell.disableBorderSide(Rectangle.LEFT)
        }
        cell.borderWidth = 0.4f
        cell.borderColor = mBorderColor
        // The background is applied only to health title cells; common rows stay white.
        if (setBgColor) cell.backgroundColor = mBackgroundColor
        return cell
    }

    /**
     * 创建单元格（指定字体）
     *
     * @param pValue
     * @param pFont
     * @param pAlign
     * @return
     */
    private fun createTitleCell(pValue: String, pFont: Font?, pAlign: Int): PdfPCell {
        // Same layout as createCell but always with the gray background and all four borders, used
        // for section headers.
        val p = if (pFont == null) Paragraph(pValue) else Paragraph(pValue, pFont)
        val cell = PdfPCell(p)
        cell.horizontalAlignment = pAlign
        cell.verticalAlignment = Element.ALIGN_MIDDLE
        //设置单元格高度
        cell.fixedHeight = 25f
        cell.paddingLeft = 5f
        cell.paddingRight = 5f
        cell.borderWidth = 0.4f
        cell.borderColor = mBorderColor
        cell.backgroundColor = mBackgroundColor
        return cell
    }

    /**
     * 获取文件 /sdcard/bst360/report
     * @param context 上下文对象
     * @return
     */
    private fun getReportFile(context: Context) : File{
        // Only the "xk" flavor keeps its reports under /batterytest; this build's flavor uses /bst360.
        var filePath = if (BuildConfig.FLAVOR == "xk") "/batterytest/report" else "/bst360/report"

        // The external storage root is used when it is mounted and writable; otherwise the same
        // relative folder is placed under the app's private filesDir.
        val dirFile = Environment.getExternalStorageDirectory()
        if (isSDCardExistAndCanWrite(dirFile)) {
            filePath = dirFile.path + filePath
        } else {
            filePath = context.filesDir.absolutePath + filePath
        }
        var fileFolder = File(filePath)
        // mkdirs also creates any missing parent folders of the report directory.
        if (!fileFolder.exists()) {
            fileFolder.mkdirs()
        }

        // The file name is BatteryTest, the current local timestamp and .pdf, so each call
        // normally yields a new file in the report folder.
        var fileName = "BatteryTest" + getTimeNowThroughDate() + ".pdf"
        return File(fileFolder.absolutePath, fileName)
    }

    /**
     * 获取系统当前时间，用当前时间为文件命名
     * */
    private fun getTimeNowThroughDate(): String {
        val date = Date()
        // Without a Locale argument the default locale is used; SS prints milliseconds with at
        // least two digits, so 7 ms shows "07" and 123 ms shows "123".
        val sdf = SimpleDateFormat("yyyyMMddHHmmssSS")
        return sdf.format(date)
    }

    /**
     * Returns false when storage is not mounted, the directory is not writable, or anything thrown
     * while checking is caught here.
     */
    private fun isSDCardExistAndCanWrite(externalFilesDir: File): Boolean {
        var canWrite = false
        try {
            val sdCardExist = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            if (sdCardExist) {
                canWrite = externalFilesDir.canWrite()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return canWrite
    }

    /**
     * 调用系统打印
     */
    fun printPdf(context: Context, filePath: String, printing: ()-> Unit) {
        // Color mode is the only attribute set; other print attributes are left to the print
        // dialog.
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // 配置打印参数
        val builder = PrintAttributes.Builder()
        // 设置为彩色打印模式
        builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR)

        // 创建自定义打印适配器
        val printAdapter = PDFPrintAdapter(context, filePath)
        // The watcher starts before print() and matches jobs by this same label, so it is already
        // polling when the new job appears.
        val tipReport = context.getString(R.string.tip_report)
        listenPrintJob(context, tipReport, printing)
        printManager.print(
            context.getString(R.string.tip_report),
            printAdapter,
            builder.build()
        )
    }

    /**
     * Cancelling first keeps a single poller, so repeated print requests do not stack timers.
     */
    fun listenPrintJob(context: Context, name: String, printing: () -> Unit) {
        cancelTimer()
        startTimer(context, name, printing)
    }

    private fun startTimer(context: Context, printTaskLabel: String, printing: () -> Unit) {
        val mPrintManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        mTimer = Timer()
        // Runs with no delay and then every second on the Timer's own background thread, so the
        // printing callback also runs off the main thread.
        mTimer!!.schedule(object : TimerTask() {
            override fun run() {
                val jobs: List<PrintJob> = mPrintManager.printJobs
                jobs.forEach {
                    val jobInfo = it.info
                    // Jobs are matched only by label, so any earlier job in the manager's list
                    // that has the same label also counts.
                    if (jobInfo.label == printTaskLabel) {
                        Log.d("yf", "打印任务label：" + jobInfo.label + "----" + "state:" + jobInfo.state)
                        // CANCELED or FAILED stops polling without a callback; CREATED keeps
                        // polling; any other state, such as queued, started or completed, stops
                        // the timer and calls printing.
                        when (jobInfo.state) {
                            PrintJobInfo.STATE_CANCELED, PrintJobInfo.STATE_FAILED -> {
                                //打印失败
                                cancelTimer()
                            }
                            PrintJobInfo.STATE_CREATED -> {
                                //打印任务创建成功
                                Log.d("yf", "打印任务已创建")
                            }
                            else -> {
                                cancelTimer()
                                printing()
                            }
                        }
                    }
                }
            }
        }, 0, 1000L)
    }

    /**
     * Does nothing when no timer is running; otherwise stops future runs and clears the field so a
     * new timer can be started.
     */
    private fun cancelTimer() {
        mTimer?.let {
            it.cancel()
            mTimer = null
        }
    }

    /**
     * printPdf and listenPrintJob take a plain lambda rather than this interface.
     */
    interface OnPrintCallback {
        //打印中
        fun onPrinting()
    }

    /**
     * Creates /bst360/report under the external storage root if it is missing, without the mounted
     * or writable check used by getReportFile, and returns only the relative folder path, not the
     * absolute one.
     */
    fun getDBPath() : String {
        val saveSDCardRootPath: String = "/bst360/report"
        val dirFile = Environment.getExternalStorageDirectory()
        val filePath = dirFile.path + saveSDCardRootPath

        var fileFolder = File(filePath)
        if (!fileFolder.exists()) {
            fileFolder.mkdirs()
        }

        return saveSDCardRootPath
    }

}
