/*
 * Builds and drives the app's left side menu: it inflates the menu layout, fills in five rows that
 * share one item layout, and refreshes the header with the login state each time the fragment
 * resumes. Clicks on the header, journey, wallet and settings rows check saved credentials and
 * open the matching screen or the login screen. The update row starts a server version check when
 * the network is up and no download started in the last five minutes. The answer comes back
 * through handleResult. After any click the host MainActivity's drawer is closed.
 */
package com.peltelio.yidaocar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.account.PersonalInfoManager;
import com.peltelio.yidaocar.account.UpgradeManager;
import com.peltelio.yidaocar.entity.PersonalInfo;
import com.peltelio.yidaocar.entity.gson.UpdateApkBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseFragment;
import com.peltelio.yidaocar.ui.login.LoginActivity;
import com.peltelio.yidaocar.ui.setting.OrderCenterActivity;
import com.peltelio.yidaocar.ui.setting.PersonalInfoActivity;
import com.peltelio.yidaocar.ui.setting.SettingMainActivity;
import com.peltelio.yidaocar.ui.wallet.WalletActivity;
import com.peltelio.yidaocar.ui.widget.ComHeaderView;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.DateUtils;
import com.peltelio.yidaocar.utility.VersionUtil;

/**
 * Side-menu fragment. The header shows a login prompt, or the saved user's name and avatar. Each
 * row opens a screen, and personal info, journey, wallet and settings open only with saved
 * credentials.
 */
public class MainQMenuLeft extends BaseFragment implements View.OnClickListener {

	/**
	 * Avatar view in the header. refreshUserInfo reloads it with either the default picture or the
	 * user's picture.
	 */
	private ComHeaderView headerView;

	private Context context;
	private TextView userNameText;
	private TextView userInfoText;
	private RelativeLayout personLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Must be set before initViews, which reads dimensions and colours through this context.
		context = getActivity();
		View view = inflater.inflate(R.layout.main_menu_left, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the header catches up with logins, logouts or profile edits
		// made in screens opened from this menu.
		refreshUserInfo();
	}

	private void initViews(View view) {


		personLayout = (RelativeLayout) view.findViewById(R.id.rl_person);
		personLayout.setOnClickListener(this);
		headerView = (ComHeaderView) view.findViewById(R.id.rbimg);
		userNameText = (TextView) view.findViewById(R.id.usenm);
		userInfoText = (TextView) view.findViewById(R.id.useinfoa);

		// Every row gets the same horizontal padding and title colour. The rows include one item
		// layout, so each one has its own bimage, btv_title and btv_desc children under the same
		// ids.
		int pad = (int) context.getResources().getDimension(R.dimen.main_menu_pad_val);
		int itemTextColor = context.getResources().getColor(R.color.ctv_black_2);

		/* 行程记录 */
		LinearLayout menuItemLayout = (LinearLayout) view.findViewById(R.id.btn_journey);
		// For each row, its description text is cleared and its compound drawables removed, so
		// only the icon and title show.
		menuItemLayout.setPadding(pad, 0, pad, 0);
		ImageView imgView = (ImageView) menuItemLayout.findViewById(R.id.bimage);
		imgView.setImageResource(R.mipmap.ic_menu_service_recoder);
		((TextView) menuItemLayout.findViewById(R.id.btv_title)).setText(R.string.main_menu_myjourney);
		((TextView) menuItemLayout.findViewById(R.id.btv_title)).setTextColor(itemTextColor);
		((TextView) menuItemLayout.findViewById(R.id.btv_desc)).setText("");
		((TextView) menuItemLayout.findViewById(R.id.btv_desc)).setCompoundDrawables(null, null, null, null);
		menuItemLayout.setOnClickListener(this);

		/* 我的钱包 */
		menuItemLayout = (LinearLayout) view.findViewById(R.id.btn_qianbao);
		menuItemLayout.setPadding(pad, 0, pad, 0);
		imgView = (ImageView) menuItemLayout.findViewById(R.id.bimage);
		imgView.setImageResource(R.mipmap.ic_menu_mywallet);
		((TextView) menuItemLayout.findViewById(R.id.btv_title)).setText(R.string.main_menu_qianbao);
		((TextView) menuItemLayout.findViewById(R.id.btv_title)).setTextColor(itemTextColor);
		((TextView) menuItemLayout.findViewById(R.id.btv_desc)).setText("");
		((TextView) menuItemLayout.findViewById(R.id.btv_desc)).setCompoundDrawables(null, null, null, null);
		menuItemLayout.setOnClickListener(this);

		/* 代金券 */
		menuItemLayout = (LinearLayout) view.findViewById(R.id.btn_vouche);
		menuItemLayout.setPadding(pad, 0, pad, 0);
		imgView = (ImageView) menuItemLayout.findViewById(R.id.bimage);
		imgView.setImageResource(R.mipmap.ic_menu_vouche);
		((TextView) menuItemLayout.findViewById(R.id.btv_title)).setText(R.string.main_menu_vouche);
		((TextView) menuItemLayout.findViewById(R.id.btv_title)).setTextColor(itemTextColor);
		((TextView) menuItemLayout.findViewById(R.id.btv_desc)).setText("");
		((TextView) menuItemLayout.findViewById(R.id.btv_desc)).setCompoundDrawables(null, null, null, null);
		menuItemLayout.setOnClickListener(this);

		/* 设置 */
		menuItemLayout = (LinearLayout) view.findViewById(R.id.btn_norset);
		menuItemLayout.setPadding(pad, 0, pad, 0);

		imgView = (ImageView) menuItemLayout.findViewById(R.id.bimage);
		imgView.setImageResource(R.mipmap.ic_menu_setting);
		((TextView) menuItemLayout.findViewById(R.id.btv_title)).setText(R.string.main_menu_norset);
		((TextView) menuItemLayout.findViewById(R.id.btv_title)).setTextColor(itemTextColor);
		((TextView) menuItemLayout.findViewById(R.id.btv_desc)).setText("");
		((TextView) menuItemLayout.findViewById(R.id.btv_desc)).setCompoundDrawables(null, null, null, null);
		menuItemLayout.setOnClickListener(this);

		/* 检查更新 */
		menuItemLayout = (LinearLayout) view.findViewById(R.id.btn_update);
		menuItemLayout.setPadding(pad, 0, pad, 0);
		imgView = (ImageView) menuItemLayout.findViewById(R.id.bimage);
		imgView.setImageResource(R.mipmap.ic_menu_update);
		((TextView) menuItemLayout.findViewById(R.id.btv_title)).setText(R.string.setting_others_checkupdate);
		((TextView) menuItemLayout.findViewById(R.id.btv_title)).setTextColor(itemTextColor);
		((TextView) menuItemLayout.findViewById(R.id.btv_desc)).setText("");
		((TextView) menuItemLayout.findViewById(R.id.btv_desc)).setCompoundDrawables(null, null, null, null);
		menuItemLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Intent intent = null;
		// There is no default branch, so unknown ids fall through to the drawer-closing step
		// below.
		switch (v.getId()) {
			// Without saved credentials, each of these four rows sends the user to login instead.
			case R.id.rl_person:
				if (LoginManager.getInstance().hasSavedCredentials()) {
					//登录后查看个人信息
					intent = new Intent(context, PersonalInfoActivity.class);
					startActivity(intent);
				} else {
					//未登录进入登录界面
					goToLogin();
				}
				break;
			case R.id.btn_journey:
				if (LoginManager.getInstance().hasSavedCredentials()) {
					//登录后查看订单
					intent = new Intent(context, OrderCenterActivity.class);
					startActivity(intent);
				} else {
					//未登录进入登录界面
					goToLogin();
				}
				break;
			case R.id.btn_qianbao:
				if (LoginManager.getInstance().hasSavedCredentials()) {
					//登录后查看钱包
					intent = new Intent(context, WalletActivity.class);
					startActivity(intent);
				} else {
					//未登录进入登录界面
					goToLogin();
				}
				break;
			case R.id.btn_norset:
				if (LoginManager.getInstance().hasSavedCredentials()) {
					//登录后查看设置信息
					intent = new Intent(getActivity(), SettingMainActivity.class);
					startActivity(intent);
				} else {
					//未登录进入登录界面
					goToLogin();
				}
				break;
			case R.id.btn_update:

				if (CommonUtils.checkNetworkAvailable()) {
					// The window is 5 * 60 * 1000 = 300000 ms after downloadStartTime. A tap
					// within it only shows the downloading message and skips the request.
					if (System.currentTimeMillis() < (UpgradeManager.getInstance().downloadStartTime + 5 * 60 * 1000)) {
						CommonUtils.showMessage("正在下载");
						break;
					}
					//Netroid请求方式,检测服务器版本信息
					if (netroidManager.checkUpdate("check_update", this)) {
						showProgress("", "check_update", TypeKit.NETROID);
					}
				}

		}

		// The instanceof test also rejects a null context. It is reached for every clicked row,
		// including the ones that started login.
		if (context != null && context instanceof MainActivity) {
			((MainActivity) context).closeDrawerIfOpen();
		}
	}


	private void goToLogin() {
		LoginActivity.launch(context);
	}

	/**
	 * Public, so other code can force a header refresh outside onResume.
	 */
	public void refreshUserInfo() {
		if (!LoginManager.getInstance().hasSavedCredentials()) {
			// Logged out: the name is hidden, the prompt text is shown, and the big default avatar
			// loads with null as the picture and all border arguments zero.
			userNameText.setVisibility(View.GONE);
			userInfoText.setVisibility(View.VISIBLE);

			AppState.apiClient.loadHeaderImage(headerView, null, R.mipmap.icon_user_headerview_big_def2, -1, 0, 0, 0, 0);
			int pad = (int) (20 * AppState.density);
		} else {
			// The uid is null when the preference is missing, and the profile lookup below may
			// then return null, which is handled like a missing profile.
			String uid = AppState.prefsHelper.getString("key.account.uid", null);
			PersonalInfo userInfo = PersonalInfoManager.getInstance().getPersonalInfoByUid(uid);
			userNameText.setVisibility(View.VISIBLE);
			if (userInfo != null) {

				// An empty or null name falls back to the "not set" string.
				if (!TextUtils.isEmpty(userInfo.name)) {
					userNameText.setText(userInfo.name);
				} else {
					userNameText.setText(R.string.str_have_no_setting);
				}

				// The user's picture loads with the primary and white border colours, and the
				// smaller default picture is the placeholder.
				AppState.apiClient.loadHeaderImage(headerView, userInfo.getPic(), R.mipmap.icon_user_headerview_def, -1,
						R.color.head_border_primary, 2, R.color.head_border_white, 1);
			} else {

				userNameText.setText(R.string.str_have_no_setting);
				AppState.apiClient.loadHeaderImage(headerView, null, R.mipmap.icon_user_headerview_big_def2, -1, 0, 0, 0, 0);
			}

			// Logged in: only the name line stays visible.
			userInfoText.setVisibility(View.GONE);
		}
	}

	@Override
	public void handleResult(HttpApi.AType type, ResultBean<?> result, String reqId) {

		switch (type) {
			case CHECK_UPGROUND:
				// Anything other than code 200 with a non-null result is ignored without a
				// message.
				if (result.getCode() == 200 && result.getResult() != null) {
					UpdateApkBean apkBean = (UpdateApkBean) result.getResult();
					String apk_url = "http://carservice.example/" + apkBean.url;
					String ctime = apkBean.ctime;
					String version = apkBean.version;
					// Integer division truncates to whole mebibytes. For example, 5,000,000 bytes
					// gives 4882 and then 4, while any file under 1048576 bytes gives 0, and that
					// case counts as no update.
					long apk_size = (apkBean.size / 1024 / 1024);
					// The server time is formatted by DateUtils, its hyphens are stripped, and the
					// digits are parsed as an int to compare with the local version code. A
					// remainder that is not purely digits makes parseInt throw
					// NumberFormatException.
					int netversion = Integer.parseInt(DateUtils.formatDate(ctime).replace("-", ""));
					int localversion = VersionUtil.getVersionCode();
					// A message appears only when the server build is not newer, or when its size
					// rounds to 0. A newer build shows nothing here.
					if (netversion > localversion && !TextUtils.isEmpty(apk_url) && apk_size != 0) {
						//有新版本时不提示
					} else {
						CommonUtils.showMessage("当前已是最新版本");
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void handleResult(HttpApi.AType type, ResultBean<?> result, Object t) {

	}

}
