/*
 * Shows a dimmed picker, sized as a fraction of the screen, listing ways to share one report file
 * whose path arrives in the "FilePath" intent extra. initData builds shareinfoList. For PDF
 * reports it adds an in-app email entry first, then one entry per installed activity that accepts
 * ACTION_SEND for the file's MIME type, minus some filtered packages. initView hands that list to
 * ShareAdapter for the grid. onItemClick then starts the chosen app's prepared intent, or for the
 * email entry asks for an address and sends the report through ReportAction behind a loading
 * dialog.
 */
package com.renvenix.baselib.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renvenix.baselib.R;
import com.renvenix.baselib.base.PresenterCallback;
import com.renvenix.baselib.base.ReportAction;
import com.renvenix.baselib.bean.ResolveInfoLink;
import com.renvenix.baselib.ui.adapter.ShareAdapter;
import com.renvenix.baselib.utils.NLog;
import com.renvenix.baselib.utils.NToast;
import com.renvenix.baselib.utils.PreferencesManager;
import com.renvenix.baselib.utils.Tools;
import com.renvenix.baselib.view.EmailInputDialog;
import com.renvenix.baselib.view.LoadingDialog;
import com.renvenix.batterytest.base.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShareActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private GridView gridShare = null;
    private TextView tvTitle;
    private Context mContext;
    private String mVerLocal;
    private String mReportPath = "";// 要分享的报告路径
    private String remoteReportURL = "";

    /**
     * Entries shown in the grid, in grid position order; onItemClick looks entries up by the
     * clicked position, so this order must match what the adapter was given.
     */
    private ArrayList<ResolveInfoLink> shareinfoList = new ArrayList<ResolveInfoLink>();
    private LoadingDialog loadingDialog;
    private Boolean isContainLink;

    @Override
    public int layoutId() {
        return R.layout.activity_share;
    }

    @Override
    public boolean showToolbar() {
        return true;
    }

    @Override
    public void start() {

    }

    @Override
    public void initData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        mContext = this;
        loadingDialog = new LoadingDialog(this);

        // 设置屏幕尺寸
        initDialogSize();
        Intent intent = getIntent();
        if (null != intent) {
            // Null when the extra is absent; the .pdf check below accepts that, but initShareInfo
            // builds a File from this path and needs it non-null.
            mReportPath = intent.getStringExtra("FilePath");
            NLog.i("yhx", "ShareActivity->mReportPath:" + mReportPath);
        }

        // Added before any installed app, so the email entry sits at grid position 0; it carries a
        // name and icon resource instead of a ResolveInfo, and setLink marks that for ShareAdapter
        // and onItemClick.
        if (mReportPath != null && mReportPath.endsWith(".pdf")) {
            ResolveInfoLink linkEmail = new ResolveInfoLink();
            linkEmail.setName(mContext.getString(R.string.share_email_launch));
            linkEmail.setIcon(R.mipmap.icon_share_email_launch);
            linkEmail.setLink(true);
            shareinfoList.add(linkEmail);
        }

        initShareInfo();

    }

    @Override
    public void initView() {
        // Reads shareinfoList as filled by initData; if it is empty (for example no app accepts
        // the type and the file is not a PDF), only the empty-state text is shown.
        gridShare = findViewById(R.id.lv_share);
        gridShare.setAdapter(new ShareAdapter(shareinfoList, this));
        gridShare.setOnItemClickListener(this);

        TextView showTv = findViewById(R.id.tv_shareisnull);
        if (shareinfoList == null || shareinfoList.size() == 0) {
            showTv.setVisibility(View.VISIBLE);
            gridShare.setVisibility(View.GONE);
        } else {
            showTv.setVisibility(View.GONE);
            gridShare.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String setLeftTitle() {
        return getString(R.string.report_share);
    }

    /**
     * 方法描述：初始化分享的列表
     *
     */
    private void initShareInfo() {
        ResolveInfo info = null;
        ArrayList<ResolveInfo> shareList = new ArrayList<ResolveInfo>();
        String packagename = mContext.getPackageName();
        try {
            mVerLocal = mContext.getPackageManager().getPackageInfo(packagename, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
        String endTime = sdf.format(new Date());

        File file = new File(mReportPath);
        if (file.getName().endsWith(".jpg")) {
            shareIntent.setType("image/*");
        } else if (file.getName().endsWith(".txt")) {
            shareIntent.setType("text/plain");
        } else if (file.getName().endsWith(".pdf")) {
            shareIntent.setType("application/pdf");
        } else if (file.getName().endsWith(".zip")) {
            shareIntent.setType("application/x-zip-compressed");
        } else {
            shareIntent.setType("application/octet-stream");
        }
        // Returns only activities with a matching ACTION_SEND filter for that type, in package
        // manager order; each becomes one grid entry unless skipped below.
        shareList = (ArrayList<ResolveInfo>) getPackageManager().queryIntentActivities(shareIntent, 0);

        for (int i = 0; i < shareList.size(); i++) {
            info = shareList.get(i);
            Intent resultIntent = new Intent(Intent.ACTION_SEND);
            resultIntent.setType("text/plain");

            ActivityInfo activity = info.activityInfo;

            // Package names are matched by substring: for .zip files any package containing
            // "bluetooth" or "brprint" is skipped, and any containing "reader" is skipped for
            // every type; report.zip drops all three kinds, report.pdf only "reader" packages.
            if (file.getName().endsWith(".zip")) {
                if (activity.packageName.contains("bluetooth")) {
                    continue;
                }
            }
            if (activity.packageName.contains("reader")) {
                continue;
            }

            if (file.getName().endsWith(".zip")) {
                if (activity.packageName.contains("brprint")) {
                    continue;
                }
            }

            // Each entry gets its own intent with the same extension-to-type mapping as the query,
            // so the target activity receives the type it was matched on.
            if (file.getName().endsWith(".jpg")) {
                resultIntent.setType("image/*");
            } else if (file.getName().endsWith(".txt")) {
                resultIntent.setType("text/plain");
            } else if (file.getName().endsWith(".pdf")) {
                resultIntent.setType("application/pdf");
            } else if (file.getName().endsWith(".zip")) {
                resultIntent.setType("application/x-zip-compressed");
            } else {
                resultIntent.setType("application/octet-stream");
            }

            resultIntent.putExtra("subject", file.getName());
            resultIntent.putExtra(Intent.EXTRA_SUBJECT,
                    mContext.getResources().getString(R.string.mine_title_report));
            resultIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            if (activity.packageName.contains("mms") || activity.packageName.contains("email")
                    || activity.packageName.contains("weibo")) {
                // 邮件分享执行的Intent
                resultIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else if (activity.packageName.contains("bluetooth")) {
                // 蓝牙分享执行的Intent
                resultIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }

            // 设置分享Intent所对应的包名
            resultIntent.setPackage(activity.packageName);

            // Pairs the ResolveInfo, which ShareAdapter uses for label and icon, with the
            // package-restricted intent that onItemClick will start.
            ResolveInfoLink ril = new ResolveInfoLink();
            ril.setResolveInfo(info);
            ril.setShareIntent(resultIntent);
            shareinfoList.add(ril);

        }

    }

    /**
     * Sizes the window from two integer resources read as percentages of the display; a 1080 x
     * 1920 display with values 80 and 50 gives 864 x 960, with integer division dropping any
     * fraction. The flags field is overwritten with FLAG_DIM_BEHIND alone, dimming what is behind
     * by 40%.
     */
    private void initDialogSize() {
        int widthSize = getResources().getInteger(R.integer.share_width_size);
        int heightSize = getResources().getInteger(R.integer.share_height_size);

        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.4f;

        mWindow.setLayout(mWindow.getWindowManager().getDefaultDisplay().getWidth() * widthSize / 100,
                mWindow.getWindowManager().getDefaultDisplay().getHeight() * heightSize / 100);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Email entries are recognised by display name against either of two strings and open the
        // address dialog while the picker stays open. Other entries start their prepared intent
        // and then close the picker. If startActivity throws, finish is skipped and the picker
        // stays up. A link entry that is not an email entry only logs an error before closing.
        try {
            ResolveInfoLink ril = shareinfoList.get(position);

            if (mContext.getString(R.string.share_email_launch).equals(ril.getName()) || mContext.getString(R.string.share_email_server).equals(ril.getName())) {
                showShareEmailDialog(mReportPath);
                return;
            }

            if (!ril.isLink() && null != ril.getShareIntent()) {
                startActivity(ril.getShareIntent());
            } else {
                NLog.e("msp", "share Error");
            }
            finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the percentage size, since the display width and height swap on rotation.
        super.onConfigurationChanged(newConfig);

        // 设置屏幕尺寸
        initDialogSize();
    }

    /**
     * The dialog is prefilled with the address last saved under "share_email". An empty or
     * malformed address shows a toast and leaves the dialog open. A valid one replaces the stored
     * address before the upload starts, so it prefills the next dialog.
     */
    public void showShareEmailDialog(final String reportPath) {
        EmailInputDialog dialog = new EmailInputDialog(mContext, getString(R.string.et_email_prompt), PreferencesManager.getInstance(mContext).get("share_email")) {
            @Override
            public void yesOnClick(String email) {
                if (TextUtils.isEmpty(email) || !Tools.Companion.isEmail(email)) {
                    NToast.shortToast(ShareActivity.this.mContext, ShareActivity.this.getString(R.string.mine_bind_email_error), Gravity.CENTER);
                } else {
                    dismiss();
                    PreferencesManager.getInstance(ShareActivity.this.mContext).put("share_email", email);
                    ShareActivity.this.shareReport(email, reportPath);
                }
            }

            @Override
            public void noOnClick(String input) {
                dismiss();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.share_email_launch_tip));
        dialog.setHintText(getString(R.string.share_report_email_hint));
        dialog.show();
    }

    /**
     * The loading dialog stays up until ReportAction answers through the callback. Both callbacks
     * return early if the activity is finishing, leaving dialog and toasts untouched. Success
     * needs a non-null bundle whose "code" is 0; getInt also returns 0 for a missing key, so a
     * bundle without "code" counts as success too.
     */
    private void shareReport(String email, String reportPath) {
        loadingDialog.setLoadMessage(getString(R.string.common_loading_tips));
        loadingDialog.show();
        new ReportAction().shareReportByEmailLaunch(email, reportPath, new File(reportPath).getName(), "###", "000", new PresenterCallback() {
            @Override
            public void onSuccess(Bundle data) {
                if (isFinishing()) return;
                loadingDialog.dismiss();
                if (null != data && 0 == data.getInt("code")) {
                    NToast.shortToast(mContext, R.string.share_success);
                } else {
                    NToast.shortToast(mContext, R.string.share_failure);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (isFinishing()) return;
                loadingDialog.dismiss();
                NToast.shortToast(mContext, R.string.share_failure);
            }
        });
    }

}
