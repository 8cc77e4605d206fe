/*
 * Lets the user pick a battery type, a rating standard or a JIS battery model from one list
 * screen, and drives the tester through mBaseCmd as each choice is confirmed. The "type" extra
 * picks the list and what the next button does, and each command's reply comes back in
 * onBatteryResult, which moves the flow on. Battery mode reads the voltage on open and, once the
 * type write is confirmed, reopens this screen in standard mode. Standard mode opens the JIS list
 * or BatteryStandardSelectActivity. JIS mode writes a capacity, runs the test, stores the result
 * and opens TestResultsActivity.
 */
package com.renvenix.baselib.ui.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.widget.Button
import android.widget.CheckBox

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renvenix.baselib.R
import com.renvenix.baselib.base.BaseApplication
import com.renvenix.baselib.base.BaseTestActivity
import com.renvenix.baselib.battery.cmd.BaseCmd
import com.renvenix.baselib.bean.BatteryStandBean
import com.renvenix.baselib.bean.DaoManager
import com.renvenix.baselib.utils.Constant
import com.renvenix.baselib.utils.NLog
import com.renvenix.baselib.utils.NToast
import com.renvenix.baselib.utils.PreferencesManager
import com.renvenix.baselib.utils.UIUtils

class BatterySelectActivity : BaseTestActivity() {
    /**
     * Each mode value travels as the "type" extra, which initView reads once to pick the title,
     * the list and the next-button action.
     */
    companion object {
        const val TYPE_BATTERY = 0
        const val TYPE_STANDARD = 1
        const val TYPE_JIS_STANDARD = 2

        /**
         * Sets only the "type" extra; the JIS path below also needs "battery_standard", so it is
         * launched with its own intent.
         */
        fun start(context: Context, type: Int) {
            context.startActivity(Intent(context, BatterySelectActivity::class.java).putExtra("type", type))
        }
    }


    private lateinit var mAdapter: BatterySelectAdapter
    private var mIsBatterySelect = true //判断是否是电瓶选择Activity
    override fun layoutId(): Int = R.layout.activity_battery_select
    override fun initData() {}

    override fun initView() {
        super.initView()
        // A missing extra falls back to battery mode.
        val type = intent.getIntExtra("type", TYPE_BATTERY)
        mIsBatterySelect = type == TYPE_BATTERY
        if (mIsBatterySelect) {
            // Only battery mode talks to the tester on open; this loading is hidden when the
            // GET_VOLTAGE reply reaches onBatteryResult.
            showLoading()
            mBaseCmd.voltage   //读取电压
        }
        when (type) {
            TYPE_BATTERY -> mToolbarLeft.text = getString(R.string.battery_select)
            TYPE_STANDARD -> mToolbarLeft.text = getString(R.string.battery_standard)
            else -> mToolbarLeft.text = getString(R.string.standard_select)
        }
        initRv(type)
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            if (mAdapter.selectedPosition == -1) {
                when (type) {
                    TYPE_BATTERY -> NToast.shortToast(this, getString(R.string.tip_battery_select))
                    TYPE_STANDARD -> NToast.shortToast(this, getString(R.string.tip_standard_select))
                    else -> NToast.shortToast(this, getString(R.string.tip_capacity_select))
                }
                return@setOnClickListener
            }
            when (type) {
                TYPE_BATTERY -> {
                    // Rows map to 1-based type codes, so the first row sends 1. The code goes to
                    // preferences at once, while the move to the standard screen waits for the
                    // device to confirm it in onBatteryResult.
                    val batteryType = mAdapter.selectedPosition + 1
                    mBaseCmd.setBatteryType(batteryType)
                    PreferencesManager.getInstance(this).put("battery_type", batteryType)
                }
                // Row 2 is the JIS entry: it reopens this screen in JIS mode with 3 as
                // battery_standard, and every other row builds a BatteryStandBean for the range
                // screen.
                TYPE_STANDARD -> if (mAdapter.selectedPosition == 2)
                    startActivity(Intent(this, BatterySelectActivity::class.java)
                            .putExtra("type", TYPE_JIS_STANDARD)
                            .putExtra("battery_standard", mAdapter.selectedPosition + 1))
                else startActivity(Intent(this, BatteryStandardSelectActivity::class.java)
                        .putExtra("battery_standard", getBatteryStandInfo()))
                TYPE_JIS_STANDARD -> {
                    // Loading stays up through the capacity write and the test that follows; it is
                    // hidden in the BATTERY_CAPACITY failure branch or on the BATTERY_TEST reply.
                    showLoading()
                    when (mAdapter.selectedPosition) {
                        // Rows 49 to 57 send standard 1 with a fixed capacity; any other row sends
                        // the standard from the intent and the row index itself, so row 10 reached
                        // from the standard list sends (3, 10).
                        49 -> mBaseCmd.setBatteryCapacity(1, 330)
                        50 -> mBaseCmd.setBatteryCapacity(1, 310)
                        51 -> mBaseCmd.setBatteryCapacity(1, 370)
                        52 -> mBaseCmd.setBatteryCapacity(1, 320)
                        53 -> mBaseCmd.setBatteryCapacity(1, 610)
                        54 -> mBaseCmd.setBatteryCapacity(1, 540)
                        55 -> mBaseCmd.setBatteryCapacity(1, 645)
                        56 -> mBaseCmd.setBatteryCapacity(1, 655)
                        57 -> mBaseCmd.setBatteryCapacity(1, 720)
                        else -> mBaseCmd.setBatteryCapacity(intent.getIntExtra("battery_standard", 0), mAdapter.selectedPosition)
                    }
                }
            }

        }
    }

    override fun onBatteryResult(state: Int, cmdData: String) {
        when (state) {
            // A confirmed type write moves on to the standard list; a rejected one only logs, and
            // the user stays on this screen.
            BaseCmd.BATTERY_TYPE -> if (mBaseCmd.checkCmdData(cmdData)) start(this, TYPE_STANDARD)
            else NLog.d("kevin:", "设置电池失败")

            BaseCmd.GET_VOLTAGE -> {
                hideLoading()

                // The four values come from fixed two-character slices at characters 14 to 21 of
                // the reply, so a reply shorter than 22 characters throws here.
                val voltage = mBaseCmd.getVoltage(cmdData.substring(14, 16), cmdData.substring(16, 18), cmdData.substring(18, 20), cmdData.substring(20, 22))

                // Above 12.9 the dialog gets continue and cancel labels with isNormal false; at or
                // below it, isNormal is true. Commas become dots so the value shows a decimal
                // point whichever separator keepTwoDecimal returns.
                if (voltage > 12.9)
                    showTip(getString(R.string.current_voltage,
                            UIUtils.keepTwoDecimal(voltage).replace(",", ".")),
                            getString(R.string.batteytype_voltagetitle3),
                            getString(R.string.continue_test),
                            getString(R.string.cancel_test),
                            false)
                else {
                    showTip(getString(R.string.current_voltage,
                            UIUtils.keepTwoDecimal(voltage).replace(",", ".")),
                            getString(R.string.batteytype_voltagetitle2),
                            getString(R.string.i_know),
                            getString(R.string.cancel),
                            true)
                }
            }

            // A confirmed capacity write starts the test right away; its reply arrives as
            // BATTERY_TEST.
            BaseCmd.BATTERY_CAPACITY -> if (mBaseCmd.checkCmdData(cmdData)) {
                mBaseCmd.setBatteryTest()
            } else {
                hideLoading()
                NToast.shortToast(this, getString(R.string.write_data_error))
            }
            BaseCmd.BATTERY_TEST -> {
                hideLoading()

                if (!mBaseCmd.checkBatteryTestState(cmdData)) {
                    NToast.shortToast(this, R.string.tip_check_fail_retry)
                } else {
                    // Indexed by the selected row, so mJisRatedCca needs an entry for every row of
                    // jis_battery_standard_list. It holds 58 entries (indices 0 to 57), and
                    // entries 49 to 57 repeat the fixed capacities sent for those rows.
                    val batteryResult = mBaseCmd.getBatteryTestData(mJisRatedCca[mAdapter.selectedPosition], cmdData, 3)

                    // The chosen row's label text is kept as the input value, while the rated
                    // number above comes from mJisRatedCca.
                    batteryResult.inputCCA = mAdapter.selectedData
                    batteryResult.setType(Constant.BATTERY_TYPE_HEALTH)
                    batteryResult.setStandard(getString(R.string.jis))
                    batteryResult.setUnit("")

                    // The result is saved and the application-wide mIsStartHealth flag is set
                    // before the results screen opens.
                    DaoManager.insertBatteryResult(batteryResult)

                    BaseApplication.getInstance().mIsStartHealth = true
                    startActivity(Intent(this, TestResultsActivity::class.java).putExtra("battery_result", batteryResult).putExtra("to_main", true))
                }
            }
        }
    }

    private fun initRv(type: Int) {
        val batteryList = when (type) {
            TYPE_BATTERY -> resources.getStringArray(R.array.battery_list).toMutableList()
            TYPE_STANDARD -> resources.getStringArray(R.array.battery_standard_list).toMutableList()
            else -> resources.getStringArray(R.array.jis_battery_standard_list).toMutableList()
        }
        // Portrait shows one column and landscape two; onConfigurationChanged makes the same
        // choice again when the orientation changes while the activity stays alive.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        } else {
            findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(this, 2)
        }


        mAdapter = BatterySelectAdapter(batteryList)
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
    }

    /**
     * 电压异常弹窗
     */
    private fun showTip(title: String, msg: String, confirmStr: String, cancelStr: String, isNormal: Boolean) {
        // Only battery mode shows the voltage dialog, since only that mode asks for the voltage.
        if (!mIsBatterySelect) return
        mTipDialog.run {
            setTitle(title)
            setMessage(msg)
            setConfirmStr(confirmStr)
            setCancel(cancelStr)
            showConfirmOnly(isNormal)
            setOnConfirmClickListener {
                dismiss()
            }
            setOnCancelClickListener {
                dismiss()
                // Cancel closes the dialog and then leaves the screen through the activity's own
                // back handling.
                super.onBackPressed()
            }
            show()
        }
    }

    private fun getBatteryStandInfo(): BatteryStandBean {
        val position = mAdapter.selectedPosition + 1
        val unit: String
        val max: Int
        val min: Int

        // position is 1-based. For example, 6 gives unit "Ah", max 100 and min 20.
        // Position 3 never reaches here because it goes to the JIS list, so it would get "", 0, 0.
        when (position) {
            1, 7, 8 -> unit = "CCA"
            2, 4, 5 -> unit = "A"
            6 -> unit = "Ah"
            else -> unit = ""
        }

        when (position) {
            1, 4, 7, 8 -> max = 1000
            2, 5 -> max = 700
            6 -> max = 100
            else -> max = 0
        }

        when (position) {
            1, 2, 4, 5, 7, 8 -> min = 100
            6 -> min = 20
            else -> min = 0
        }

        // The bean carries the 1-based position, the row label, and the unit and range picked
        // above.
        return BatteryStandBean(position, mAdapter.selectedData, unit, max, min)
    }

    /**
     * Android calls this in place of recreating the activity only when the manifest lets the
     * activity handle the change; the same adapter is reattached, so mLastPosition keeps the
     * selection across the new layout manager.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        NLog.d("yhx", "BatterySelectActivity.onConfigurationChanged enter.")
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        } else {
            findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(this, 2)
        }


        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
    }


    /**
     * Single-choice adapter over plain label strings; the selection lives only in mLastPosition,
     * and each row's checkbox mirrors it.
     */
    class BatterySelectAdapter(battery: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_battery_select, battery) {

        /**
         * Starts at 0, so the first row is selected before any tap.
         */
        private var mLastPosition = 0

        val selectedPosition: Int
            get() = mLastPosition

        /**
         * Reads the label at the selected index from the adapter's data list.
         */
        val selectedData: String
            get() = data[mLastPosition]

        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tv_battery, item)
            // Binding sets the checkbox from mLastPosition, so recycled views show the right state
            // even for rows the click handler could not reach.
            holder.getView<CheckBox>(R.id.cb).isChecked = mLastPosition == holder.adapterPosition

            // On a tap on a new row, the new box is checked and the old one unchecked through
            // getViewByPosition, which gives no view when the old row is off screen; that row
            // picks up its state the next time it is bound.
            holder.itemView.setOnClickListener {
                if (mLastPosition != holder.adapterPosition) {
                    holder.getView<CheckBox>(R.id.cb).isChecked = true
                    (getViewByPosition(mLastPosition, R.id.cb) as? CheckBox)?.isChecked = false
                }
                mLastPosition = holder.adapterPosition
            }
        }
    }

    /**
     * Rated values, as strings, passed to getBatteryTestData for the selected JIS row. Property
     * initializers run at construction, so the array is ready before any reply arrives even though
     * it is declared last.
     */
    private val mJisRatedCca = arrayOf("185", "185", "210", "245", "185", "195", "190", "240", "240", "260", "265", "265",
            "270", "290", "310", "300", "295", "325", "370", "390", "425", "195", "250", "310", "320", "290",
            "370", "370", "340", "420", "465", "450", "380", "500", "490", "530", "525", "560", "565", "655",
            "670", "740", "475", "505", "540", "575", "610", "635", "680", "330", "310", "370", "320", "610",
            "540", "645", "655", "720")
}
