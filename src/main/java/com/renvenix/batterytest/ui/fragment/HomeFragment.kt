/*
 * Home screen that shows four tiles (battery test, system test, charge test, report) and, for the
 * three test tiles, sets up a Bluetooth LE link to the clamp device before it opens the matching
 * test activity. A tap stores the test kind in mType and calls checkConnect. checkConnect checks
 * that Bluetooth and location are on, then either starts the test at once on an existing
 * connection or scans, matches the name against mDeviceNames and connects on a background
 * executor. Device replies come back through onResult: a good CHECK_CONNSTATE leads, 1500 ms
 * later, to QUERY_CONNSTATE, whose success opens the test. onResume and configuration changes
 * clear every container with resetViews, then rebuild the tiles for the current orientation.
 */
package com.renvenix.batterytest.ui.fragment

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.renvenix.baselib.base.BaseApplication
import com.renvenix.baselib.battery.api.TCBleAPI
import com.renvenix.baselib.battery.api.TCExecutors
import com.renvenix.baselib.battery.cmd.BaseCmd
import com.renvenix.baselib.ui.activity.BatterySelectActivity
import com.renvenix.baselib.ui.activity.RechargeTestActivity
import com.renvenix.baselib.ui.activity.ReportNewActivity
import com.renvenix.baselib.ui.activity.SystemTestActivity
import com.renvenix.baselib.utils.Constant
import com.renvenix.baselib.utils.FullReportManage
import com.renvenix.baselib.utils.NLog
import com.renvenix.baselib.utils.NToast
import com.renvenix.baselib.utils.UIUtils
import com.renvenix.baselib.view.BTConnectDialog
import com.renvenix.baselib.view.TipDialog
import com.renvenix.batterytest.R
import com.renvenix.batterytest.base.BaseActivity
import com.renvenix.batterytest.base.BaseFragment
import com.renvenix.batterytest.view.BaseView

/**
 * 主页面
 */
class HomeFragment : BaseFragment(), BaseCmd.OnBleDataChangeListener {

    /**
     * Looked up in the host activity's view tree, not in the fragment's own layout; every layout
     * pass empties and refills it with fresh row containers.
     */
    private lateinit var container: LinearLayout //base view container
    /**
     * The four rows are replaced by new LinearLayouts in each initContainers call, and all four
     * share one layoutParams object.
     */
    private lateinit var container_one: LinearLayout//第一行容器
    private lateinit var container_two: LinearLayout//第二行容器
    private lateinit var container_three: LinearLayout//第三行容器
    private lateinit var container_four: LinearLayout//第四行容器
    /**
     * The four tiles are built once in initView and reused; each layout pass adds them to newly
     * created rows.
     */
    private lateinit var batteryTest: BaseView //Battery test view
    private lateinit var startSystemTest: BaseView //System test view
    private lateinit var chargeTest: BaseView //charge test view
    private lateinit var report: BaseView //test report view

    /**
     * Style values stay at 0 until initStyleParam, the last step of initView, sets them;
     * resetBaseViewsHorizontal and resetBaseViewsVertical read them.
     */
    private var gridMargin = 0
    private var iconMarginTopHorizontal = 0

    private var iconMarginTopVertical = 0

    private var titleTextGravity = 0
    /**
     * lateinit, so building a layout before initStyleParam has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var titleTextStyle: Typeface
    private var titleTextSize = 0

    private var titlePaddingTopHorizontal = 0
    private var titlePaddingTopVertical = 0


    /**
     * isTargetDevice matches by case-sensitive prefix against each entry, so "MaxBattery-01"
     * matches but "maxbattery-01" does not.
     */
    private var mDeviceNames = arrayOf("MaxBattery", "MAXBATTERY")
    /**
     * One dialog is shared by the location prompt and the reset prompt; each use overwrites its
     * texts and listeners, so the caller that shows it last decides what its buttons do.
     */
    private var mTipDialog: TipDialog? = null

    private lateinit var mTCBleAPI: TCBleAPI//上下机通信
    private lateinit var mBaseCmd: BaseCmd//上下机交互命令封装对象
    /**
     * Holds the Constant.BATTERY_TYPE_* value of the last tapped test tile; startTest reads it
     * later, possibly after an asynchronous scan and connect.
     */
    private var mType = 0//0:电池检测；1：系统检测；2：coc充电检测

    private lateinit var mBtConnectDialog: BTConnectDialog//连接上下机弹窗

    /**
     * Order matters: the command object and its listener must exist before any tap can send
     * commands, initContainers must create layoutParams and the rows, and initStyleParam must run
     * before onResume builds the layout.
     */
    override fun initView() {
        container = activity!!.findViewById(R.id.container)

        mTCBleAPI = TCBleAPI.getDefault(activity!!)
        mBaseCmd = BaseCmd(mTCBleAPI)
        // All command replies from mBaseCmd arrive in onResult from here on.
        mBaseCmd.setOnBleDataChangeListener(this)

        mDeviceNames = arrayOf("MaxBattery", "MAXBATTERY")
        initContainers()

        //蓝牙弹窗
        mBtConnectDialog = BTConnectDialog(activity!!).apply {
            // Retry runs the whole checkConnect path again with the mType that was last stored.
            setOnRetryClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    checkConnect()
                }
            })
            // Closing the dialog also drops the BLE connection, so the next tap starts over with a
            // scan.
            setOnCloseClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mTCBleAPI.closeConnection()
                    dismiss()
                }
            })
        }

        //电池检测
        batteryTest =
            BaseView(context).icon(R.mipmap.ic_battery_health).title(R.string.title_test_battery)
                .listener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        mType = Constant.BATTERY_TYPE_HEALTH
                        checkConnect()
                    }
                })
        //系统测试
        startSystemTest =
            BaseView(context).icon(R.mipmap.ic_system_test).title(R.string.title_open_systemtest)
                .listener(
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            mType = Constant.BATTERY_TYPE_SYSTEM
                            checkConnect()
                        }
                    })
        //充电检测
        chargeTest =
            BaseView(context).icon(R.mipmap.ic_charge_health).title(R.string.title_charge_health)
                .listener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        mType = Constant.BATTERY_TYPE_RECHARGE
                        checkConnect()
                    }
                })
        //报告
        report = BaseView(context).icon(R.mipmap.ic_test_report).title(R.string.report_title)
            .listener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    // The report screen needs no device connection; it opens only when
                    // UIUtils.isFastClick returns false.
                    if (!UIUtils.isFastClick()) {
                        val intent = Intent(context, ReportNewActivity::class.java)
                        startActivity(intent)
                    }
                }
            })
        initStyleParam()

    }

    /**
     * Builds a weight-1 params object so every row takes an equal share of the parent's length,
     * then creates the four rows with it.
     */
    private fun initContainers() {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
            1f
        )
        // The portrait margins below are set later and replace these, so a MAXLITEA model in
        // portrait ends with 15, not 30.
        if (Build.MODEL.contains("MAXLITEA")) {
            layoutParams.setMargins(0, 30, 0, 30)
        }
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.setMargins(0, 15, 0, 15)
        }

        // A new LinearLayout is horizontal by default, so the tiles added to one row sit side by
        // side.
        container_one = LinearLayout(context).apply { layoutParams = this@HomeFragment.layoutParams }
        container_two = LinearLayout(context).apply { layoutParams = this@HomeFragment.layoutParams }
        container_three =
            LinearLayout(context).apply { layoutParams = this@HomeFragment.layoutParams }
        container_four =
            LinearLayout(context).apply { layoutParams = this@HomeFragment.layoutParams }

    }

    private lateinit var layoutParams: LinearLayout.LayoutParams
    /**
     * Rebuilds the layout on each resume, after resetViews has detached the tiles from the
     * previous rows.
     */
    override fun onResume() {
        super.onResume()
        Log.e("pz", "onResume")
        FullReportManage.getInstance().reset()
        resetViews()
        resetConfigurationChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.home_page_new
    }

    /**
     * Left empty; all setup runs in initView.
     */
    override fun lazyLoad() {

    }

    companion object {
        /**
         * Passes the arguments through Fragment.arguments, which Android restores when it
         * recreates the fragment.
         */
        fun newInstance(args: Bundle): HomeFragment {
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Checks run in a fixed order: Bluetooth on, then location on (API 23+ with GPS hardware),
     * then an existing connection, and only then a scan. Any check that fails returns early, and
     * the user has to tap again.
     */
    private fun checkConnect() {
        NLog.d("tmq", "checkConnect isBTEnabled=" + mTCBleAPI.isBTEnabled())
        // When Bluetooth is off the method always returns, even if openBluetooth succeeds; the
        // toast appears only when the request itself fails.
        if (!mTCBleAPI.isBTEnabled()) {
            if (!mTCBleAPI.openBluetooth()) {
                Toast.makeText(activity, R.string.tip_open_bluetooth, Toast.LENGTH_SHORT).show()
            }
            return
        }
        NLog.d("tmq", "isHasGps=" + UIUtils.hasGPSDevice(activity))

        //检测GPS开关是否开启,GPS设备判断放到前面,没有GPS设备,直接打开蓝牙
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && UIUtils.hasGPSDevice(activity)) {
            val isOpen = UIUtils.isLocationEnabled(activity)
            NLog.d("robin:", "isOpen:$isOpen")
            // Location off: the shared tip dialog offers to open the GPS settings, and the scan is
            // skipped.
            if (!isOpen) {
                if (mTipDialog == null) {
                    mTipDialog = TipDialog(activity!!)
                }
                mTipDialog?.apply {
                    setMessageLeft(true)
                    setMessage(R.string.tip_bt_location)
                    setConfirmStr(getString(R.string.confirm))
                    setCancel(getString(R.string.cancel))
                    setOnConfirmClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            UIUtils.openGPS(activity)
                            dismiss()
                        }
                    })
                    setOnCancelClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dismiss()
                        }
                    })
                    show()
                }
                return
            }
        }
        // Replaces any earlier state listener on each call. The dialog is shown only while the
        // activity is alive, so it never opens over a finishing or destroyed window.
        mTCBleAPI.setOnStateChangeListener(object : TCBleAPI.OnStateChangeListener {
            override fun onChange(state: Int) {
                mBtConnectDialog.setConnectState(state)
                if (activity != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
                    mBtConnectDialog.show()
                }
            }
        })
        // Already connected, so no scan: a health test with mIsStartHealth set goes through the
        // reset prompt first, and every other case opens the test directly.
        if (mTCBleAPI.isConnected()) {
            //如果是点击电池检测但 当前状态是满手状态，先弹框提示是否复位
            if (mType == Constant.BATTERY_TYPE_HEALTH && BaseApplication.getInstance().mIsStartHealth){
                showTip()
            }else{
                startTest()
            }

            return
        }

        // Bluetooth is checked again here; if openBluetooth reports success, the method calls
        // itself to repeat the checks.
        if (mTCBleAPI.isBTSupport()) {
            if (!mTCBleAPI.isBTEnabled()) {
                if (mTCBleAPI.openBluetooth()) {
                    checkConnect()
                }
                return
            }

        }
        NLog.d("robin:", "开始搜索蓝牙设备")
        // The callback runs for every advertisement seen, and it clears the three start flags for
        // each one before the name filter, so any scan result resets them.
        mTCBleAPI.startLeScan(object : BluetoothAdapter.LeScanCallback {
            override fun onLeScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?) {
                val name = device.name
                BaseApplication.getInstance().mIsStartHealth = false
                BaseApplication.getInstance().mIsStartSystem = false
                BaseApplication.getInstance().mIsRecharged = false
                if (isTargetDevice(name)) {
                    NLog.d(
                        "robin:",
                        "发现电瓶检测设备:name == " + device.name + "  mac==  " + device.address
                    )
                    //停止搜索
                    mTCBleAPI.stopLeScan(false)
                    //开始连接
                    TCExecutors.printer().execute {
                        val connectState = mTCBleAPI.startConnection(device.address)
                        if (connectState) {
                            //查询连接状态
                            NLog.d("robin:", "连接电瓶夹状态:$connectState")
                            mBaseCmd.checkConnState()
                        }
                    }
                }
            }
        })
    }

    /**
     * Dispatches on the reply type, and drops replies once the activity is gone or finishing;
     * checkCmdData decides whether each reply counts as a success.
     */
    override fun onResult(state: Int, cmdData: String) {
        NLog.d(
            "robin:",
            "onResult，state=" + state + ",activity=" + activity
        )
        if (activity != null && !activity!!.isFinishing) {
            // A failed reset reply changes nothing here; only a good reply clears mIsStartHealth.
            if (state == BaseCmd.RESET_TYPE) {//复位
                if (mBaseCmd.checkCmdData(cmdData)) {
                    NLog.d("robin:", "复位成功:")
                    //复位成功
                    BaseApplication.getInstance().mIsStartHealth = false
                    // Loading is hidden and the success toast shown 1500 ms after a good reply,
                    // unless the page has been left by then.
                    container.postDelayed({
                        if (activity == null) return@postDelayed
                        (activity as BaseActivity).hideLoading()
                        NToast.shortToast(activity,R.string.reset_success)
                    }, 1500)
                }
            } else if (state == BaseCmd.CHECK_CONNSTATE) {
                // Good reply: the connection query is sent 1500 ms later through container's
                // handler. That delayed step does not check the activity itself, but its reply
                // passes the activity check above.
                if (mBaseCmd.checkCmdData(cmdData)) {
                    container.postDelayed({
                        //查询连接状态
                        mBaseCmd.queryConnState()
                    }, 1500)
                } else {
                    // 与上下机连接断开
                    NToast.shortToast(activity, getString(R.string.connect_error_hint))
                    (activity as BaseActivity).hideLoading()
                    mTCBleAPI.closeConnection()
                    // The dialog is set to the time-out state, the same value the state listener
                    // can pass, and the connection has already been closed above.
                    mBtConnectDialog.setConnectState(TCBleAPI.OnStateChangeListener.STATE_TIME_OUT)
                }
            } else if (state == BaseCmd.QUERY_CONNSTATE) {//查询连接状态
                if (mBaseCmd.checkCmdData(cmdData)) {
                    NLog.d("robin:", "上下机连接正常:")
                    (activity as BaseActivity).hideLoading()
                    mBtConnectDialog.dismiss()
                    //开始测试
                    startTest()
                } else {
                    (activity as BaseActivity).hideLoading()
                    mBtConnectDialog.dismiss()
                }
            }
        }

    }


    /**
     * 根据事件类型，打开对应的测试页面
     */
    internal fun startTest() {
        NLog.d("robin", "startTest enter,mType=" + mType)
        when (mType) {
            Constant.BATTERY_TYPE_HEALTH -> {
                BatterySelectActivity.start(activity!!, BatterySelectActivity.TYPE_BATTERY)
            }
            Constant.BATTERY_TYPE_SYSTEM -> {
                startActivity(Intent(activity, SystemTestActivity::class.java))
            }
            Constant.BATTERY_TYPE_RECHARGE -> {
                startActivity(Intent(activity, RechargeTestActivity::class.java))
            }
        }
    }

    /**
     * 过滤扫描设备
     */
    internal fun isTargetDevice(device: String?): Boolean {
        if (TextUtils.isEmpty(device)) return false
        for (name in mDeviceNames) {
            if (device!!.startsWith(name)) {
                return true
            }
        }
        return false
    }

    /**
     * Confirm sends the reset, and its reply lands in onResult under RESET_TYPE, which hides
     * loading 1500 ms later. A successful reset does not open the test by itself, while Skip opens
     * it at once.
     */
    private fun showTip() {
        if (mTipDialog == null) {
            mTipDialog = TipDialog(activity!!)
        }
        mTipDialog?.apply {
            setConfirmStr(getString(R.string.gofuwei))
            setCancel(getString(R.string.skip))
            setMessage(getString(R.string.cfcsPoint))
            setOnConfirmClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                    (activity as BaseActivity).showLoading(context.getString(R.string.tip_reseting))
                    mBaseCmd.reset()
                }
            })
            setOnCancelClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                    startTest()
                }
            })
            show()
        }
    }

    /**
     * Closes the BLE connection with the fragment, so later pages cannot use a link opened here
     * once it is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        mTCBleAPI.closeConnection()
    }

    private fun initStyleParam() {
        gridMargin = 10

        iconMarginTopHorizontal = 10
        iconMarginTopVertical = 20

        titleTextGravity = Gravity.CENTER
        titleTextStyle = Typeface.DEFAULT_BOLD
        // Build.MODEL is matched as a substring, so any model name containing MAXLITEA gets 0.
        titleTextSize = if (!Build.MODEL.contains("MAXLITEA")) {
            20
        } else {
            0// 不设置字号大小,继承父类控件字号
        }

        titlePaddingTopHorizontal = 15
        titlePaddingTopVertical = 15
    }

    /**
     * All four tiles go into the first row. The empty second row, and the third on models without
     * MAXLITEA, are added too: with every row at weight 1 in a vertical parent, the tile row gets
     * one third of the height, or one half on MAXLITEA models.
     */
    fun resetBaseViewsHorizontal() {
        NLog.d("tmq", "resetBaseViewsHorizontal enter.")
        initContainers()
        container_one.addView(
            batteryTest.weight(1f, gridMargin)
                ?.titleTextStyle(
                    titleTextGravity,
                    titleTextStyle,
                    titleTextSize,
                    titlePaddingTopHorizontal
                )
                ?.resetIconMarginTopHorizontal(iconMarginTopHorizontal)
                ?.build()
        )
        container_one.addView(
            startSystemTest.weight(1f, gridMargin)
                ?.titleTextStyle(
                    titleTextGravity,
                    titleTextStyle,
                    titleTextSize,
                    titlePaddingTopHorizontal
                )
                ?.resetIconMarginTopHorizontal(iconMarginTopHorizontal)
                ?.build()
        )
        container_one.addView(
            chargeTest.weight(1f, gridMargin)
                ?.titleTextStyle(
                    titleTextGravity,
                    titleTextStyle,
                    titleTextSize,
                    titlePaddingTopHorizontal
                )
                ?.resetIconMarginTopHorizontal(iconMarginTopHorizontal)
                ?.build()
        )
        container_one.addView(
            report.weight(1f, gridMargin)
                ?.titleTextStyle(
                    titleTextGravity,
                    titleTextStyle,
                    titleTextSize,
                    titlePaddingTopHorizontal
                )
                ?.resetIconMarginTopHorizontal(iconMarginTopHorizontal)
                ?.build()
        )

        container.addView(container_one)
        container.addView(container_two)
        if (!Build.MODEL.contains("MAXLITEA")) {
            container.addView(container_three)
        }
    }

    /**
     * One tile per row, four rows of weight 1, so each tile gets an equal quarter of the parent.
     * The vertical variants of the margin, padding and build calls are used here.
     */
    fun resetBaseViewsVertical() {
        NLog.d("tmq", "resetBaseViewsVertical enter.")
        initContainers()
        container_one.addView(
            batteryTest.weight(1f, gridMargin)
                ?.titleTextStyle(
                    titleTextGravity,
                    titleTextStyle,
                    titleTextSize,
                    titlePaddingTopVertical
                )
                ?.resetIconMarginTopVertical(iconMarginTopVertical)
                ?.buildVertical()
        )

        container_two.addView(
            startSystemTest.weight(1f, gridMargin)
                ?.titleTextStyle(
                    titleTextGravity,
                    titleTextStyle,
                    titleTextSize,
                    titlePaddingTopVertical
                )
                ?.resetIconMarginTopVertical(iconMarginTopVertical)
                ?.buildVertical()
        )
        container_three.addView(
            chargeTest.weight(1f, gridMargin)
                ?.titleTextStyle(
                    titleTextGravity,
                    titleTextStyle,
                    titleTextSize,
                    titlePaddingTopVertical
                )
                ?.resetIconMarginTopVertical(iconMarginTopVertical)
                ?.buildVertical()
        )
        container_four.addView(
            report.weight(1f, gridMargin)
                ?.titleTextStyle(
                    titleTextGravity,
                    titleTextStyle,
                    titleTextSize,
                    titlePaddingTopVertical
                )
                ?.resetIconMarginTopVertical(iconMarginTopVertical)
                ?.buildVertical()
        )
        container.addView(container_one)
        container.addView(container_two)
        container.addView(container_three)
        container.addView(container_four)
    }

    /**
     * Must run before the next layout pass, because initContainers replaces the row fields; the
     * old rows are emptied here while they can still be reached, so the tiles are detached before
     * being re-added.
     */
    private fun resetViews() {
        container.removeAllViews()
        container_one.removeAllViews()
        container_two.removeAllViews()
        container_three.removeAllViews()
        container_four.removeAllViews()
    }

    /**
     * resources.configuration already holds the new orientation here, and the layout is rebuilt
     * from it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        NLog.d("tmq", "HomeFragment.onConfigurationChanged enter.")
        NLog.d("tmq", "orientation=" + resources.configuration.orientation)
        //移除所有view,重新布局
        resetViews()
        resetConfigurationChanged()
    }

    /**
     * Any orientation other than portrait or landscape builds nothing, and container stays empty
     * after resetViews.
     */
    private fun resetConfigurationChanged() {
        val orientation = resources.configuration.orientation
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            resetBaseViewsVertical()
        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            resetBaseViewsHorizontal()
        }
    }
}
