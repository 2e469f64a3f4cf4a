/*
 * Shows one reminder dialog, chosen by the action of the intent that started the activity: a
 * public notice, a banned or kicked account, an optional or forced upgrade, or a prompt before
 * calling a phone number. Callers start it with one of the action strings that onCreate matches,
 * plus extras that the chosen method reads back from getIntent. Each dialog's buttons and cancel
 * handlers finish the activity, and the shared finishListener and cancelListener do this through
 * the activity field set in onCreate. Both upgrade paths share a five-minute guard in
 * UpgradeManager.downloadStartTime, so repeated taps do not open UpdateAPKActivity again while a
 * download is recent.
 */
package com.peltelio.yidaocar.ui.reminder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.SessionManager;
import com.peltelio.yidaocar.account.UpgradeManager;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.MainActivity;
import com.peltelio.yidaocar.ui.widget.MessageDialog;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.Logger;
import com.peltelio.yidaocar.utility.PhoneUtils;

import java.util.List;

/**
 * 展示弹框
 */
public class YiDaoReminderActivity extends Activity {

    private static final String TAG = YiDaoReminderActivity.class.getSimpleName();
    /**
     * Set to this in onCreate. The dialog listeners finish the activity through this field, and
     * the shared ones skip finishing while it is still null.
     */
    private Activity activity = null;
    private MessageDialog dialog;
    /**
     * Read from the filesize extra by either upgrade method, with 1 as the default when the extra
     * is absent, and passed on to UpdateAPKActivity.
     */
    private long fileSize;
    /**
     * Only the forced path stores the url in this field, but both paths also copy it into
     * UpgradeManager.apkUrl.
     */
    private String upgradeUrl;  // 升级APP的下载地址

    /**
     * The intent carries only the action and no extras, so a dialog that reads extras gets null or
     * its default values when started this way.
     */
    public static void launchAction(String action) {
        Intent wakeUp = new Intent(action);
        // Android requires NEW_TASK when an activity is started from a context that is not an
        // Activity, which AppState.context may be.
        wakeUp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppState.context.startActivity(wakeUp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before any content is set, because requestWindowFeature is rejected
        // after that point.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        String action = getIntent().getAction();
        Logger.debug(TAG, "onCreate -- action=" + action);
        // Each branch shows at most one dialog. An action that matches none leaves the activity
        // open with no dialog, and any exception raised in the branches is swallowed.
        try {
            if (action.equals("action.slyysbt.remind.public.notice")) {
                showPublicNotice();
            } else if (action.equals("action.slyysbt.remind.banned.user")) {
                showBannedDialog();
            } else if (action.equals("action.slyysbt.remind.kicked.user")) {
                showKickedDialog(this);
            } else if (action.equals("action.slyysbt.remind.upgrade")) {
                showUpgradeDialog();
            } else if (action.equals("action.slyysbt.remind.force.upgrade")) {
                showForceUpgradeDialog();
            } else if (action.equals("action.slyysbt.remind.system.call")) {
                showSystemCallDialog();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps the dialog window from staying attached after the activity stops,
        // for example when the user switches to another app.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shared by buttons whose only job is to close the reminder.
     */
    private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (activity != null) {
                activity.finish();
            }
        }
    };

    /**
     * Shared by dialogs that can be dismissed with back or an outside touch. It dismisses the
     * dialog it receives, then finishes the activity.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (activity != null) {
                dialog.dismiss();
                activity.finish();
            }
        }
    };

    // 显示公告信息
    private void showPublicNotice() {
        // The expected form is title:content. For example, "Maintenance:Down tonight" gives the
        // title Maintenance and the content Down tonight.
        String notice = getIntent().getStringExtra("key.notice.text");
        if (!TextUtils.isEmpty(notice)) {
            int colonIndex = notice.indexOf(":");
            // With no colon, indexOf returns -1 and Math.max turns it into 0. The title is then
            // empty and the default title is used, while substring(0) below keeps the whole notice
            // as the content.
            String title = notice.substring(0, Math.max(colonIndex, 0));
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.str_publicnotice_title);
            }
            // Each <br> marker becomes a CRLF line break. A notice that ends at its colon yields
            // empty content, and then no dialog is shown.
            String content = (notice.substring(colonIndex + 1)).replace("<br>", "\r\n");
            if (!TextUtils.isEmpty(content)) {
                MessageDialog.ConfirmDialog builder = new MessageDialog.ConfirmDialog(this);
                builder.setTitle(title);
                builder.setMessage(content);
                builder.setPositiveButton(R.string.str_bnt_close, finishListener);
                builder.create().show();
            }
        }
    }

    // 显示用户被限制登录的信息
    private void showBannedDialog() {
        // The session is cleared before the dialog appears, so the account is already signed out
        // even if the user never touches the dialog.
        SessionManager.getInstance().clearSession();
        String desc = getString(R.string.str_forbiden_content, "service@company.example");
        // The formatted string is parsed as HTML, so its markup shows as styling rather than as
        // literal tags.
        Spanned span = Html.fromHtml(desc);
        MessageDialog.ConfirmDialog builder = new MessageDialog.ConfirmDialog(this);
        builder.setTitle(R.string.str_forbiden_title);
        builder.setMessage(span);
        // Close and cancel do the same thing: finish, then log out and notify. Leaving by either
        // route ends in the same logged-out state.
        builder.setPositiveButton(R.string.str_bnt_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                SessionManager.getInstance().logoutAndNotify();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
                SessionManager.getInstance().logoutAndNotify();
            }
        });
        builder.create().show();
    }

    // 账号被挤下线提示
    private void showKickedDialog(Context context) {
        // No dialog is used here. A long toast carries the message, then this activity finishes,
        // the session is logged out and MainActivity is started, in that order.
        String message = context.getResources().getString(R.string.str_offline_content);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        finish();
        SessionManager.getInstance().logoutAndNotify();
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
    }

    // 弹窗提示是否转到系统电话拨打
    private void showSystemCallDialog() {
        // This is null when the extra is missing, and it is passed to PhoneUtils.callPhone
        // unchanged.
        final String mobileNumber = getIntent().getStringExtra("key.mobile.number");
        MessageDialog.ConfirmDialog builder = new MessageDialog.ConfirmDialog(this);
        builder.setTitle(R.string.str_gsm_call_title);
        builder.setMessage(R.string.str_gsm_call_content);
        builder.setPositiveButton(R.string.str_gsm_call_bnt_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The call is placed only after the user confirms. The negative button and cancel
                // only finish the activity.
                PhoneUtils.callPhone(YiDaoReminderActivity.this, mobileNumber);
                activity.finish();
            }
        });
        builder.setNegativeButton(R.string.str_bnt_cancel, finishListener);
        builder.setOnCancelListener(cancelListener);
        builder.create().show();
    }

    // Android手机非强制升级
    private void showUpgradeDialog() {
        Intent intent = getIntent();
        String verInfo = intent.getStringExtra("key.upgrade.new.ver");
        String verDesc = intent.getStringExtra("key.upgrade.desc");
        fileSize = intent.getLongExtra("key.upgrade.filesize", 1);
        String apkUrl = intent.getStringExtra("key.upgrade.url");  //下载地址
        // The url is stored on the shared UpgradeManager instead of being put in the intent for
        // UpdateAPKActivity.
        UpgradeManager.getInstance().apkUrl = apkUrl;
        if (TextUtils.isEmpty(verDesc)) {
            verDesc = getString(R.string.setting_update_content);
        }
        // Unlike the forced path, this path turns &nbsp markers, not <br>, into line breaks. The
        // default text also goes through this replace.
        verDesc = verDesc.replace("&nbsp", "\r\n");
        // Falls back to 1 if the display metrics cannot be read, so the padding stays at 10 px.
        float density = 1;
        try {
            density = getResources().getDisplayMetrics().density;
        } catch (Exception e) {

        }
        // Converts 10 dp to pixels: at density 2.0 the padding is 20, and at 1.5 it is 15.
        int padding = (int) (10 * density);
        LinearLayout viewRoot = new LinearLayout(this);
        viewRoot.setOrientation(LinearLayout.VERTICAL);
        viewRoot.setBackgroundResource(R.color.white);

        // The version row and the divider below it appear only when a new version string is given.
        if (!TextUtils.isEmpty(verInfo)) {
            RelativeLayout layoutVer = new RelativeLayout(this);
            layoutVer.setBackgroundColor(Color.rgb(255, 255, 255));
            String ver = getString(R.string.setting_update_new_ver_prefix) + verInfo;

            SpannableString styledText = new SpannableString(ver);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(66, 66, 66));
            // The first four characters are dark grey and everything after them is orange. With a
            // 4-character prefix and version 2.1, the colour split falls exactly between the
            // prefix and the version.
            styledText.setSpan(colorSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (ver.length() > 4) {
                colorSpan = new ForegroundColorSpan(Color.rgb(224, 150, 41));
                styledText.setSpan(colorSpan, 4, ver.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            RelativeLayout.LayoutParams verParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            verParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            TextView textView = new TextView(this);
            textView.setText(styledText);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setPadding(padding, 0, padding, padding);
            layoutVer.addView(textView, verParams);

            viewRoot.addView(layoutVer);

            View line = new View(this);
            // A grey rule one pixel high separates the version row from the description.
            line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            line.setBackgroundColor(Color.rgb(210, 210, 210));
            viewRoot.addView(line);
        }

        TextView content = new TextView(this);
        content.setText(verDesc);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setTextColor(Color.rgb(66, 66, 66));
        content.setPadding(padding, padding, padding, 0);
        content.setBackgroundColor(Color.rgb(255, 255, 255));
        viewRoot.addView(content);
        MessageDialog.ConfirmDialog builder = new MessageDialog.ConfirmDialog(this);
        builder.setTitle(R.string.setting_update_low_tip);
        // The hand-built layout replaces a plain message so that the version row and the
        // description can be styled separately.
        builder.setContentView(viewRoot);
        builder.setPositiveButton(R.string.setting_update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Storage permissions are requested before downloading. If they are denied, the
                // activity simply finishes without starting a download.
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                Acp acp = Acp.getInstance(YiDaoReminderActivity.this);
                acp.request(new AcpOptions.Builder().setPermissions(permissions).build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        long currentTime = System.currentTimeMillis();
                        // A download counts as in progress for 300000 ms (five minutes) after
                        // downloadStartTime. With a start at 1,000,000, a tap at 1,200,000 only
                        // shows the message, while a tap at 1,400,000 records the new time and
                        // opens UpdateAPKActivity. A stored 0 always lets the download start.
                        if (currentTime < UpgradeManager.getInstance().downloadStartTime + 300000) {
                            CommonUtils.showMessage("正在升级中...");
                        } else {
                            UpgradeManager.getInstance().downloadStartTime = currentTime;
                            startActivity(new Intent(YiDaoReminderActivity.this, UpdateAPKActivity.class).putExtra("isForce", false).putExtra("fileSize", fileSize));
                            // The activity finishes only on this branch, so a tap inside the
                            // five-minute window leaves it open.
                            finish();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        finish();
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.str_bnt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resetting to 0 clears the five-minute guard, so a later upgrade prompt can start
                // a download at once.
                UpgradeManager.getInstance().downloadStartTime = 0;
                activity.finish();
            }
        });
        builder.setOnCancelListener(cancelListener);
        builder.create().show();
    }

    // Android手机强制升级
    private void showForceUpgradeDialog() {
        Intent intent = getIntent();
        String verInfo = intent.getStringExtra("key.upgrade.new.ver");
        String verDesc = intent.getStringExtra("key.upgrade.desc");
        // The null check guards the replace, which turns <br> markers into line breaks before the
        // fallback to the default text.
        if (verDesc != null) {
            verDesc = verDesc.replace("<br>", "\r\n");
        }
        fileSize = intent.getLongExtra("key.upgrade.filesize", 1);
        // The url is kept in this field as well as in UpgradeManager.apkUrl.
        upgradeUrl = intent.getStringExtra("key.upgrade.url");  // 下载地址
        UpgradeManager.getInstance().apkUrl = upgradeUrl;
        if (TextUtils.isEmpty(verDesc)) {
            verDesc = getString(R.string.setting_update_content);
        }

        float density = 1;
        try {
            density = getResources().getDisplayMetrics().density;
        } catch (Exception e) {

        }
        int padding = (int) (10 * density);
        LinearLayout viewRoot = new LinearLayout(this);
        viewRoot.setOrientation(LinearLayout.VERTICAL);
        viewRoot.setBackgroundResource(R.color.white);

        if (!TextUtils.isEmpty(verInfo)) {
            RelativeLayout layoutVer = new RelativeLayout(this);
            layoutVer.setBackgroundColor(Color.rgb(255, 255, 255));
            String ver = getString(R.string.setting_update_new_ver_prefix) + verInfo;

            SpannableString styledText = new SpannableString(ver);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(66, 66, 66));
            styledText.setSpan(colorSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (ver.length() > 4) {
                colorSpan = new ForegroundColorSpan(Color.rgb(224, 150, 41));
                styledText.setSpan(colorSpan, 4, ver.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            RelativeLayout.LayoutParams verParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            verParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            TextView textView = new TextView(this);
            textView.setText(styledText);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setPadding(padding, 0, padding, padding);
            layoutVer.addView(textView, verParams);

            viewRoot.addView(layoutVer);

            View line = new View(this);
            line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            line.setBackgroundColor(Color.rgb(210, 210, 210));
            viewRoot.addView(line);
        }

        TextView content = new TextView(this);
        content.setText(verDesc);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setTextColor(Color.rgb(66, 66, 66));
        content.setPadding(padding, padding, padding, 0);
        content.setBackgroundColor(Color.rgb(255, 255, 255));
        viewRoot.addView(content);

        MessageDialog.ConfirmDialog builder = new MessageDialog.ConfirmDialog(this);
        builder.setTitle(R.string.setting_update_low_tip);
        builder.setContentView(viewRoot);
        // Unlike the optional path, no permission request is made here. The same five-minute guard
        // decides whether UpdateAPKActivity opens with isForce set to true.
        builder.setPositiveButton(R.string.setting_update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                long currentTime = System.currentTimeMillis();
                if (currentTime < UpgradeManager.getInstance().downloadStartTime + 300000) {
                    CommonUtils.showMessage("正在升级中...");
                } else {
                    UpgradeManager.getInstance().downloadStartTime = currentTime;
                    startActivity(new Intent(YiDaoReminderActivity.this, UpdateAPKActivity.class).putExtra("isForce", true).putExtra("fileSize", fileSize));
                    // The dialog is dismissed explicitly before finishing. Within the guard
                    // window, nothing is dismissed and the activity stays open.
                    dialog.dismiss();
                    finish();
                }
            }
        });

        builder.setNegativeButton(R.string.str_bnt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UpgradeManager.getInstance().downloadStartTime = 0;
                activity.finish();
                // Declining a forced upgrade exits the whole app, not just this activity.
                PhoneUtils.exitApp(AppState.context);
            }
        });
        // The dialog is non-cancelable, so back and outside touches do nothing and the two buttons
        // are the only ways out.
        builder.setCancelable(false);
        builder.create(false).show();
    }

}
