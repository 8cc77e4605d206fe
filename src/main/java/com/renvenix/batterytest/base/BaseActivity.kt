/*
 * Base activity that builds each screen's root view in code and runs subclass hooks in a fixed
 * order. onCreate stacks the toolbar, an optional divider and the layout from layoutId() in a
 * vertical LinearLayout. It then calls initData, initView and start, and finally sets a retry
 * click on mLayoutStatusView that runs start again. Toolbar text, icon and visibility come from
 * overridable set* and show* methods, read while the toolbar is built. The class also passes
 * permission results to EasyPermissions, manages a loading dialog and forwards configuration
 * changes to one registered listener.
 */
package com.renvenix.batterytest.base

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.renvenix.baselib.R
import com.renvenix.baselib.base.MutiChangeHost
import com.renvenix.baselib.base.OnMutiSizeChangeListener
import com.renvenix.baselib.utils.NLog
import com.renvenix.baselib.utils.UIUtils
import com.renvenix.baselib.view.LoadingDialog
import com.renvenix.baselib.view.MultipleStatusView
import com.gyf.immersionbar.ImmersionBar

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 *
 * @description: 所有的Activity的父类
 */
abstract class BaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks,
    MutiChangeHost {

    /**
     * These toolbar views are assigned in initDefaultToolBar, which runs inside getContentView;
     * reading them before setContentView throws UninitializedPropertyAccessException.
     */
    protected lateinit var mToolbarLeft: TextView
    private lateinit var mToolbarRight: TextView
    private lateinit var mToolbarRightLeft: TextView

    private lateinit var mIvRefresh: ImageView
    private lateinit var mToolbarCenter: TextView
    private lateinit var mDivider: View
    /**
     * Subclasses must assign this by the end of start(), because initListener reads it only once,
     * right after start.
     */
    protected var mLayoutStatusView: MultipleStatusView? = null

    /**
     * Only one listener is held; each call to setOnMutiSizeChangeListener replaces the previous
     * one.
     */
    private var mSizeChangeListener: OnMutiSizeChangeListener? = null

    /**
     * Created in onCreate; showLoading creates it again if a subclass has set it to null.
     */
    open var mLoadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        NLog.d("yhx", "orientation=${resources.configuration.orientation}")
        super.onCreate(savedInstanceState)
        // The content view is set before the hooks run, so initView can already find views in
        // layoutId().
        setContentView(getContentView())
        mLoadingDialog = LoadingDialog(this)

        // This order is fixed: data first, then views, then start; only start runs again on retry.
        initData()
        initView()
        start()
        initListener()
    }

    private fun initListener() {
        // If mLayoutStatusView is still null at this point, no retry click is set.
        if (mLayoutStatusView != null) this.mLayoutStatusView!!.setOnClickListener(getRetryClickListener())
    }

    private val mRetryClickListener: View.OnClickListener =
        object : View.OnClickListener {
            override fun onClick(v: View) {
                // Retry runs only start(), not initData or initView, so start must be safe to call
                // more than once.
                start()
            }
        }

    /**
     * Subclasses can override this to give the status view a different click action.
     */
    open fun getRetryClickListener(): View.OnClickListener {
        return mRetryClickListener
    }


    //让输入框获取焦点并显示虚拟键盘
    fun openKeyboard(mEditText: EditText, mContext: Context) {
        val imm: InputMethodManager =
            mContext.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Asks for the keyboard for this field, then also toggles the soft input.
        imm.showSoftInput(mEditText,InputMethodManager.SHOW_FORCED)
        imm.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )
    }

    fun closeKeyboard(mEditText: EditText, mContext: Context) {
        val imm: InputMethodManager =
            mContext.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 hides the keyboard whatever way it was shown.
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }



    override fun onDestroy() {
        super.onDestroy()
    }

    private fun getContentView(): View {
        var root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        // The toolbar is always inflated and added; showToolbar only switches it between VISIBLE
        // and GONE, and it defaults to false.
        var toolbar = View.inflate(this, getToolBarLayoutId(), null)
        initDefaultToolBar(toolbar)
        root.addView(toolbar)
        //如果显示标题栏，就设置为可见
        if (showToolbar()) {
            toolbar.visibility = View.VISIBLE
        } else {
            toolbar.visibility = View.GONE
        }
        //是否显示标题栏分割线
        if (showToolBarDivider()) {
            // mDivider is assigned only here. While showToolBarDivider returns false, reading
            // mDivider throws UninitializedPropertyAccessException.
            mDivider = View(this)
            // The divider is 0.5 dp tall and spans the full width between the toolbar and the
            // content.
            mDivider.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.dp_0_5)
            )
            mDivider.setBackgroundColor(ContextCompat.getColor(this, setToolBarDividerColor()))
            root.addView(mDivider)
        }
        var child = View.inflate(this, layoutId(), null)
        // The content gets MATCH_PARENT height, so it fills the space left below the toolbar.
        child.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        root.addView(child)
        return root
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Calls super first, then lets EasyPermissions dispatch to onPermissionsGranted and
        // onPermissionsDenied below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Only logs; subclasses override this to act on granted permissions.
        Log.i(
            "EasyPermissions",
            "获取成功的权限" + perms
        )
    }

    /**
     * Joins the denied permission names one per line for the messages; e.g. ["A", "B"] becomes
     * "A\nB\n", then "A\nB".
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        val sb = StringBuffer()
        for (str in perms) {
            sb.append(str).append("\n")
        }
        //处理权限名字字符串，去掉末尾的换行
        sb.replace(sb.length - 1, sb.length, "")
        // Nothing is shown unless at least one permission was denied with "don't ask again"; only
        // then do the toast and settings dialog appear.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            val toast = Toast.makeText(
                this, getString(R.string.permanent_denied, sb), Toast.LENGTH_SHORT
            )
            toast.show()
            AppSettingsDialog.Builder(this).setRationale(
                getString(R.string.permanent_request, sb)
            )
                .setPositiveButton(getString(R.string.ok))
                .setNegativeButton(getString(R.string.refuse))
                .build()
                .show()
        }

    }

    /**
     * Returns the layout resource placed below the toolbar in getContentView.
     */
    abstract fun layoutId(): Int
    abstract fun initData()
    abstract fun initView()
    abstract fun start()

    /**
     * Any custom toolbar layout must still contain the view ids that initDefaultToolBar looks up.
     */
    protected open fun getToolBarLayoutId(): Int {
        return R.layout.toolbar_custom
    }

    /**
     * 是否显示分割线
     */
    private fun showToolBarDivider(): Boolean {
        // Private and always false, so the divider branch in getContentView never runs and
        // subclasses cannot turn it on.
        return false
    }

    /**
     * 设置toolbar分隔颜色
     */
    private fun setToolBarDividerColor(): Int {
        return R.color.line_black_light
    }

    /*初始化默认标题栏*/
    protected open fun initDefaultToolBar(toolBarContainer: View) {
        mToolbarLeft = toolBarContainer.findViewById(R.id.tv_toolbar_left)
        mToolbarRight = toolBarContainer.findViewById(R.id.tv_toolbar_right)
        mToolbarRightLeft = toolBarContainer.findViewById(R.id.tv_toolbar_right_left)
        mToolbarCenter = toolBarContainer.findViewById(R.id.tv_toolbar_center)
        mIvRefresh = toolBarContainer.findViewById(R.id.iv_refresh)
        // An empty center title hides the center view; setCenterTitle is called twice, so it
        // should return the same value each time.
        mToolbarCenter.visibility = if (TextUtils.isEmpty(setCenterTitle())) View.GONE else View.VISIBLE
        mToolbarCenter.text = setCenterTitle()
        mToolbarLeft.text = setLeftTitle()
        mToolbarRight.text = setRightTitle()
        mToolbarLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setLeftClick()
            }

        })
        // Sets the back icon from setLeftImg() beside the left text.
        setToolBarLeftImage(setLeftImg())
    }

    protected open fun setLeftClick(){
        // By default the left toolbar view closes the screen.
        this.finish()
    }


    /*获取toolbar右侧标题控件*/
    protected open fun getRightTitleView(): View {
        return mToolbarRight
    }

    protected open fun setToolBarLeftImage(resImg: Int) {
        // Puts the image on the left of mToolbarLeft and clears any top, right or bottom
        // drawables.
        mToolbarLeft.setCompoundDrawables(UIUtils.getCompoundDrawables(this, resImg), null, null, null)
    }

    protected open fun setRightTitle(): String {
        return ""
    }

    protected open fun setCenterTitle(): String {
        return ""
    }

    protected open fun setLeftTitle(): String {
        return ""
    }

    protected open fun setLeftImg() = R.mipmap.ic_back

    protected open fun showToolbar(): Boolean {
        return false
    }

    /**
     * 为状态栏设置颜色
     * @param color   状态栏颜色
     */
    protected open fun setStatusBar(color: Int) {
        // Keeps dark status bar text by default.
        setStatusBar(color, true)
    }

    /**
     * 为状态栏设置颜色 设置状态栏字体黑色和白色
     * @param color   状态栏颜色
     * @param darkFont true
     */
    protected open fun setStatusBar(color: Int, darkFont: Boolean) {
        // fitsSystemWindows(false) means the content is laid out under the status bar.
        ImmersionBar.with(this)
            .statusBarColor(color)
            .statusBarDarkFont(darkFont)
            .fitsSystemWindows(false)
            .init()

    }

    /**
     * 显示进度框
     */
    fun showLoading(tip: String) {
        // Sets the message before showing, so text changes made between calls take effect on the
        // next show.
        if (mLoadingDialog != null) {
            mLoadingDialog!!.setLoadMessage(tip)
            mLoadingDialog!!.show()
        } else {
            mLoadingDialog = LoadingDialog(this)
            mLoadingDialog!!.setLoadMessage(tip)
            mLoadingDialog!!.show()
        }
    }

    /**
     * 显示进度框
     */
    fun showLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog!!.show()
        } else {
            mLoadingDialog = LoadingDialog(this)
            mLoadingDialog!!.show()
        }
    }

    /**
     * 隐藏进度框
     */
    fun hideLoading() {
        // Dismisses only when the dialog is showing, so calling it again or before any show does
        // nothing.
        if (mLoadingDialog != null && mLoadingDialog!!.isShowing) {
            mLoadingDialog!!.dismiss()
        }
    }


    /**
     * 设置横竖屏切换回调
     * */
    override fun setOnMutiSizeChangeListener(listener: OnMutiSizeChangeListener) {
        this.mSizeChangeListener = listener
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Android calls this only for changes the activity declares in android:configChanges;
        // other changes recreate the activity and never reach the listener.
        super.onConfigurationChanged(newConfig)
        windowChange()
    }

    private fun windowChange() {
        Log.d("yhx","windownChange enter.")
        if (mSizeChangeListener != null) {
            // Changes are not queued: if no listener is registered, they are dropped.
            mSizeChangeListener!!.onSizeChange()
        }
    }

}
