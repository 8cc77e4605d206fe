/*
 * Compile-time constants shared across the app: project flags, string keys (TO_MAIN,
 * PDF_REPORT_PATH and BATTERY_RESULT name Intent extras in FullReportManage), battery state codes,
 * test type codes and voltage levels.
 */
package com.renvenix.baselib.utils

class Constant {
    companion object {
        const val IS_ICON_PROJECT = false // 是否icon项目
        const val IS_MATCO_PROJECT = true // 是否matco项目

        const val CURRENT_THEME = 1 // 主题色
        const val TO_MAIN = "to_main"
        const val PDF_REPORT_PATH = "pdf_report_path"
        const val BATTERY_RESULT = "battery_result"
        const val BATTERY_STANDARD = "battery_standard"
        const val BATTERY_TYPE = "battery_type"
        /**
         * State codes are the strings "0" to "5", so they compare by string equality, not as
         * numbers.
         */
        const val BATTERY_STATE_GOOD = "0"
        const val BATTERY_STATE_REPLACE = "1"
        const val BATTERY_STATE_GOOD_RECHARGE = "2"
        const val BATTERY_STATE_CHARGE_RETEST = "3"
        const val BATTERY_STATE_BAD = "4"
        const val BATTERY_STATE_BROKEN = "5"
        /**
         * These type values match indexes 0, 1 and 2 of FullReportManage's finish-state string.
         */
        const val BATTERY_TYPE_HEALTH = 0
        const val BATTERY_TYPE_SYSTEM = 1
        const val BATTERY_TYPE_RECHARGE = 2
        const val SELECTED_STANDARD = "selected_standard"
        const val SELECTED_STANDARD_VALUE = "selected_standard_value"

        const val BATTERY_VOLTAGE_HIGH = 1
        const val BATTERY_VOLTAGE_NORMAL = 0 // 正常
        const val BATTERY_VOLTAGE_LOW = -1
        const val SHARE_EMAIL = "share_email"
    }
}
