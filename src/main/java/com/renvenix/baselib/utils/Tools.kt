/*
 * Static helpers for report files and input checks. getReportFile chooses the report directory:
 * external storage when it is mounted and writable, otherwise the app's internal files directory.
 * getReportName(context, path) removes that directory and the .pdf suffix to get a display name,
 * so both methods must resolve the same directory. The remaining helpers validate file names and
 * email addresses, test the default locale's language and rename files.
 */
package com.renvenix.baselib.utils

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import android.util.Log

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

class Tools {

    companion object {

        /**
         * SS pads milliseconds to at least two digits, so 5 ms ends the name in "05" and 123 ms in
         * "123"; the format uses the default locale.
         */
        fun getReportName(time: Long): String {
            val d = Date(time)
            val sf = SimpleDateFormat("yyyyMMddHHmmssSS")
            return "BatteryTest" + sf.format(d)
        }

        /**
         * 获取报告名称
         */
        fun getReportName(context: Context, filePath: String): String {
            NLog.d("yhx", "filePath=${filePath}")
            val parent = getReportFile(context)
            NLog.d("yhx", "isContains=${filePath.contains(parent)}")
            // Example: with parent "/p/report", "/p/report/r1.pdf" gives "r1"; an empty path or
            // one outside parent gives "".
            val reportName = if (!TextUtils.isEmpty(filePath) && filePath.contains(parent)) {
                var result = filePath.replace("${parent}${File.separator}", "")
                if (result.endsWith(".pdf")) {
                    result = result.replace(".pdf", "")
                }
                result
            } else ""
            NLog.d("yhx", "getReportName.result=${reportName}")
            return reportName
        }

        /**
         * 获取报告文件
         */
        fun getReportFile(context: Context): String {
            var filePath: String
            // The !! throws if the platform returns null.
            val extSDDir = Environment.getExternalStorageDirectory()
            filePath = if (isSDCardExistAndCanWrite(extSDDir!!)) {
                "${extSDDir.path}/bst360/report"
            } else {
                "${context.filesDir.absolutePath}/bst360/report"
            }
            Log.d("yhx", "getReportFile.filePath=${filePath}")
            return filePath
        }

        private fun isSDCardExistAndCanWrite(file: File): Boolean {
            var status = false
            Log.d("yhx", "isSDCardExistAndCanWrite.state=${Environment.getExternalStorageState()},canWrite=${file.canWrite()}")
            try {
                // True only when storage is mounted and the directory is writable; any Throwable
                // yields false.
                status = (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED && file.canWrite())
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            return status
        }


        /** * 判断文件名是否合法 */
        fun isValidFileName(filename: String): Boolean {
            // Byte order marks (U+FEFF) are removed before every check.
            val name = filename.replace("\uFEFF", "")
            //去除左右空格
            val trimString = name.trim { it <= ' ' }
            if (TextUtils.isEmpty(trimString)) {
                return false
            }
            val expr = arrayOf(
                "\\",
                "/",
                ":",
                "*",
                "?",
                "\"",
                "<",
                ">",
                "|",
                "%"
            )
            // A single listed character rejects the name, e.g. "a/b" or "50%".
            for (aExpr in expr) {
                if (name.indexOf(aExpr) != -1) {
                    return false
                }
            }
            //判断文件名是否包含表情
            val len = name.length
            // Each UTF-16 unit is tested on its own, so any character outside the Basic
            // Multilingual Plane rejects the name through its surrogates.
            for (i in 0 until len) {
                val c = name[i]
                if (isEmojiCharacter(c)) {
                    return false
                }
            }
            return true
        }

        /**
         * Checks single UTF-16 units. It returns true for control characters other than tab, LF
         * and CR, for each half of a surrogate pair (0xD800..0xDFFF) and for 0xFFFE and 0xFFFF.
         */
        fun isEmojiCharacter(codePoint: Char): Boolean {
            return (codePoint.code != 0x0 && codePoint.code != 0x9 && codePoint.code != 0xA &&
                    codePoint.code != 0xD && codePoint.code !in 0x20..0xD7FF &&
                    codePoint.code !in 0xE000..0xFFFD) ||
                    (codePoint.code in 0x10000..0x10FFFF)
        }

        /**
         * 是否为邮箱
         */
        fun isEmail(email: String): Boolean {
            val emailPattern =
                "^([a-zA-Z0-9_\\-\\.]+)([a-zA-Z0-9_]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"
            val pattern = Pattern.compile(emailPattern)
            val matcher = pattern.matcher(email)
            return matcher.matches()
        }

        fun isChinese(): Boolean {
            // Only the language code is compared, so zh_CN and zh_TW both count.
            return Locale.getDefault().language.equals("zh")
        }

        /**
         * 重命名文件
         */
        @Throws(Exception::class)
        fun rename(oldPath: String, newPath: String) {
            Log.d("yhx", "rename enter,oldPath=${oldPath},newPath=${newPath}")
            val file = File(oldPath)
            val newFile = File(newPath)
            // If oldPath does not exist, the call returns without doing anything.
            if (file.exists()) {
                file.renameTo(newFile)
            }
        }
    }
}
