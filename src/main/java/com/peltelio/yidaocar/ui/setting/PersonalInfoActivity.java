/*
 * Shows and edits the signed-in user's profile: name, avatar, sex, birthday, residence area with
 * street address, and a button that starts real-name certification. On create it loads the local
 * record for the uid kept in preferences, creating one if absent, and fills the views from it. If
 * the last server fetch is more than five minutes old, it also asks the server for fresh driver
 * info. Picker screens report back through onActivityResult by request code: 100 for birthday, 101
 * for photo and 200 for place. Server replies arrive in onNetroidSuccess by AType, and a fetched
 * profile is saved through PersonalInfoManager, timestamped and shown again.
 */
package com.peltelio.yidaocar.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.database.PersonalInfoDao;
import com.peltelio.yidaocar.db.helper.AreaDbHelper;
import com.peltelio.yidaocar.account.PersonalInfoManager;
import com.peltelio.yidaocar.entity.CertStateAndPriceBean;
import com.peltelio.yidaocar.entity.Constants;
import com.peltelio.yidaocar.entity.DriverBean;
import com.peltelio.yidaocar.entity.PersonalInfo;
import com.peltelio.yidaocar.entity.SearchComPlaceResult;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.net.UrlConfig;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.modules.selectarea.FindPlaceActivity;
import com.peltelio.yidaocar.ui.setting.certification.CertificationUserActivity;
import com.peltelio.yidaocar.ui.setting.certification.CertificationingUserActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.ui.widget.ListDialog;
import com.peltelio.yidaocar.ui.widget.timepicker.WheelViewDialog;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.DateUtils;
import com.peltelio.yidaocar.utility.Logger;

import java.io.File;
import java.util.HashMap;

/**
 * The activity is its own click listener, so one onClick covers avatar, sex, birthday, place and
 * certification taps, while save has its own listener.
 */
public class PersonalInfoActivity extends BaseNetActivity implements OnClickListener{
	/**
	 * Passed as the extra info of the profile update request.
	 */
	private String className = PersonalInfoActivity.class.getSimpleName();
	/**
	 * Used both as the certification request's action and as the progress dialog's tag.
	 */
	private String registerStateAction = "getregisterstate";
	private String personInfoAction ="getpersoninfo";
	private final String avatarUpdateAction = "update_avatar";

	/**
	 * Decoded from the chosen photo file before upload.
	 */
	private Bitmap avatarBitmap;	
	
	private ComTitleLayout titleLayout;
	
	private EditText nameEdit = null;
	private ImageView avatarView = null;
	private TextView sexText = null;
	private TextView birthdayText = null;
	private TextView provinceText=null;
	private EditText addressEdit = null;

	private RelativeLayout locationLayout;
	private RelativeLayout sexLayout = null;
	private RelativeLayout birthdayLayout = null;
	private RelativeLayout provinceLayout = null;
	private Button certButton;
	
	/**
	 * The date shown in the birthday row; it is handed to the date picker as the starting value.
	 */
	private String birthday;
	/**
	 * Six-digit, zero-padded code of the last picked place, used only to look up the place text.
	 */
	private String provinceCode;
	
	private AreaDbHelper areaRepository = null;
	
	private PersonalInfo personalInfo = null;
	private PersonalInfoDao personalInfoStore = null;
	private int requestCount = 0;
	private PersonalInfoManager infoManager;
	private Handler handler;

	/**
	 * bindViews must run before showPersonalInfo and bindListeners, because both use the found
	 * views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_personal_info);
		infoManager = PersonalInfoManager.getInstance();
		bindViews();
		// Messages reach handleFetchResult only while mCurrWinOpen is true, so results that come
		// while the window is not open are dropped; onResume gives this handler to
		// PersonalInfoManager.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (mCurrWinOpen) {
					handleFetchResult(msg);
				}
			};
		};
		fetchPersonalInfo();
		showPersonalInfo();
		bindListeners();
	}
	
	private void bindViews(){
		titleLayout = (ComTitleLayout)findViewById(R.id.comTitleId);
		titleLayout.getRighterTv().setVisibility(View.VISIBLE);
		nameEdit = (EditText)findViewById(R.id.user_name);
		avatarView = (ImageView)findViewById(R.id.user_photo);
		sexText = (TextView)findViewById(R.id.sex);
		birthdayText = (TextView)findViewById(R.id.birthday);
		provinceText = (TextView)findViewById(R.id.place_province);
		addressEdit = (EditText)findViewById(R.id.now_address);
		sexLayout = (RelativeLayout)findViewById(R.id.sex_layout);
		birthdayLayout = (RelativeLayout)findViewById(R.id.birthday_layout);
		provinceLayout = (RelativeLayout)findViewById(R.id.place_province_layout);
		locationLayout = (RelativeLayout) findViewById(R.id.rl_location);
		certButton = (Button) findViewById(R.id.btn_user_certification);
	}
	
	
	private void fetchPersonalInfo(){
		AppState.prefsHelper.get("key.account.uid", null);
		// Milliseconds since the stored fetch time; the stored value defaults to 0, so a first run
		// gives the current epoch time and always fetches. Stored one minute ago gives 60000,
		// below 300000, so no request is made.
		long lastGet = System.currentTimeMillis()-AppState.prefsHelper.get("key.last.get.personal.info.long", 0l);
		if(lastGet>5*60*1000){
			nKit.getCurrentDriverInfo(personInfoAction, this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the certification screens shows the state
		// stored by the last certification reply.
		updateCertButton();
		infoManager.setHandler(handler);
	}
	
	private void updateCertButton(){
		// States 2 and 3 count as certified and lock the button; any other value, including the
		// default 0, leaves it open.
		if (AppState.prefsHelper.get("key.is.regi", 0) == 2 || AppState.prefsHelper.get("key.is.regi", 0) == 3) {
			certButton.setText("已认证");
			certButton.setEnabled(false);
		} else {
			certButton.setText("实名认证");
			certButton.setEnabled(true);
		}
	}
	
	/**
	 * Can run several times (after a fetch reply or a 70007 message); each run re-reads the record
	 * from the local store and replaces personalInfo, so unsaved edits held in that object are
	 * lost.
	 */
	private void showPersonalInfo() {
		titleLayout.getMiddleText().setText("个人信息");
		titleLayout.getRighterTv().setText("保存");
		personalInfoStore = new PersonalInfoDao();
		areaRepository = new AreaDbHelper(this);
		personalInfo = personalInfoStore.getPersonalInfoByUid(AppState.prefsHelper.get("key.account.uid", null));
		if (personalInfo == null) {
			// 本地还没有该用户的资料时先建一条，取回和保存的资料才有处可存
			personalInfo = new PersonalInfo();
			personalInfo.uid = AppState.prefsHelper.get("key.account.uid", null);
			personalInfoStore.insertPersonalInfo(personalInfo);
		}
		loadAvatar();
		if (personalInfo != null) {
			personalInfo.uid = AppState.prefsHelper.get("key.account.uid", null);
			if (!TextUtils.isEmpty(personalInfo.name)) {
				nameEdit.setText(personalInfo.name);
			}
			// 0 shows 女 and any other value shows 男, the same code savePersonalInfo writes.
			if (personalInfo.sex == 0) {
				sexText.setText("女");
			} else {
				sexText.setText("男");
			}
			if(!TextUtils.isEmpty(personalInfo.birthday)){
				String birthdayShow = personalInfo.birthday;
				// A birthday carrying a time after a space keeps only the date part, so
				// "1990-01-01 00:00:00" shows "1990-01-01".
				if(personalInfo.birthday.contains(" ")){
					birthdayShow = personalInfo.birthday.split(" ")[0];
				}
				// The literal text "null" is treated as no birthday.
				if (birthdayShow != null && !birthdayShow.equals("null")) {
					birthdayText.setText(birthdayShow);
					this.birthday = birthdayShow;
				}
			}
			
			if (!TextUtils.isEmpty(personalInfo.live_place)) {
				// live_place is stored as "province address" joined by one space in savePersonalInfo, and
				// split back here. The address is shown only when there are exactly two parts. "北京
				// " splits to one part, because trailing empty strings are dropped, so the address
				// field stays blank. An address that itself contains spaces gives three or more
				// parts and is also not shown.
				String[] locations = personalInfo.live_place.split(" ");
				// Saving with blank province and address stores " ", which split(" ") turns into
				// an empty array; this check keeps locations[0] from failing in that case.
				if(locations.length!=0){
					provinceText.setText(locations[0]);
				}
				if (locations.length == 2) {
					addressEdit.setText(locations[1]);
					addressEdit.setGravity(Gravity.RIGHT);
					addressEdit.setSelection(locations[1].length());
				}
			}
		}
	}
	
	/**
	 * Reads the record through PersonalInfoManager rather than the local DAO; with no record, a
	 * null picture falls back to the default head icon.
	 */
	public void loadAvatar() {
		// 加载头像，无资料时显示默认头像
		String uid = AppState.prefsHelper.get("key.account.uid", null);
		PersonalInfo personalInfo = PersonalInfoManager.getInstance().getPersonalInfoByUid(uid);
		if (personalInfo != null) {
			AppState.apiClient.loadRoundedImage(avatarView, personalInfo.getPic(), R.mipmap.icon_user_headerview_def, 0);
		} else {
			AppState.apiClient.loadRoundedImage(avatarView, null, R.mipmap.icon_user_headerview_def, 0);
		}
	}
	
	/**
	 * Builds the area text by region type: special regions show only the province, municipalities
	 * show province-area, and all others show province-city-area. This hyphen-joined text is what
	 * savePersonalInfo later stores as the first part of live_place.
	 */
	private void showProvinceText(String areaCode) {
		SearchComPlaceResult place = areaRepository.getPlaceByCode(areaCode);
		int code = place.getProvinceID();
		if (CommonUtils.isSpecialRegion(code)) {
			provinceText.setText(place.getProvinceName());
		}else if(CommonUtils.isMunicipality(code)){
			provinceText.setText(place.getProvinceName()+"-"+place.getAreaName());
		}else {
			provinceText.setText(place.getProvinceName()+"-"+place.getCityName()+"-"+place.getAreaName());
		}
	}
	
	private void bindListeners() {
		avatarView.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		provinceLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		certButton.setOnClickListener(this);
		
		// Non-blank text is right-aligned and blank or whitespace-only text left-aligned, the same
		// alignment showPersonalInfo sets when it fills a saved address.
		addressEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().trim()!=null && s.toString().trim().length()!=0){
					addressEdit.setGravity(Gravity.RIGHT);
				}else{
					addressEdit.setGravity(Gravity.LEFT);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		titleLayout.getRighterTv().setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				savePersonalInfo();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_photo:
			// Asks the photo screen for a 1:1 crop compressed to at most 600 pixels; the saved
			// path comes back under request code 101.
			Intent photoDialog = new Intent(PersonalInfoActivity.this,PhotoActivity.class);
			photoDialog.putExtra("intent_key_photo_tmp_path_dir", Constants.TEMP_FILE_PATH);
			photoDialog.putExtra("intent_key_can_cut_photo", true);
			photoDialog.putExtra("intent_key_cut_photo_aspectX", 1);
			photoDialog.putExtra("intent_key_cut_photo_aspectY", 1.0);
			photoDialog.putExtra("intent_key_compress_photo", true);
			photoDialog.putExtra("intent_key_enable_cuscompress", true);
			photoDialog.putExtra("intent_key_compress_photo_maxpixel", 600);			
			startActivityForResult(photoDialog,101);
			break;
		case R.id.sex_layout:
			showSexDialog();
			break;
		case R.id.birthday_layout:
			// Birthday may still be null here when none was shown.
			Intent timeIntent = new Intent(this, WheelViewDialog.class).putExtra("old_date", birthday);
			this.startActivityForResult(timeIntent, 100);
			break;
		case R.id.place_province_layout:
			Intent intent = new Intent(this,FindPlaceActivity.class);
			this.startActivityForResult(intent, 200);
			break;
		case R.id.btn_user_certification:
			// The progress dialog is shown only when the request is sent; its reply is handled
			// under GET_CERTIFICATION_STATE.
			if (nKit.getCertState(registerStateAction, this)) {
				showProgressDialog("", registerStateAction, TypeKit.NETROID);
			}
			break;
		}
	}

	/**
	 * save personal info
	 */
	private void savePersonalInfo() {
		// Values are read from the views, not from fields, so the saved data is exactly what is on
		// screen.
		String name = nameEdit.getText().toString().trim();
		String sex = sexText.getText().toString().trim();
		String placeProvince = provinceText.getText().toString().trim();
		String birthday = birthdayText.getText().toString().trim();
		String address = addressEdit.getText().toString().trim();
		
		// Checks run only when an address is typed: it needs a chosen area, and the sanitized
		// address must not be empty. The sanitized text is used only for this check, so the raw
		// address is what gets saved.
		if(!TextUtils.isEmpty(address)){
			if (TextUtils.isEmpty(placeProvince)) {
				CommonUtils.showMessage("请选择居住地");
				return;
			}
			
			String sanitized = CommonUtils.sanitizeText(address);
			if (TextUtils.isEmpty(sanitized)) {
				CommonUtils.showMessage("详细地址包含非法字符！");
				return;
			}
		}
		
		// The in-memory record changes before the request is sent; the local store is written only
		// when the reply's code is 200.
		personalInfo.name = name;
		// Any text other than "女" is saved as 1, mirroring showPersonalInfo, where 0 shows 女 and any other
		// value shows 男.
		personalInfo.sex = sex.equals("女") ? 0 : 1;
		personalInfo.birthday = birthday;
		// For example, "北京-朝阳" and "某路1号" give "北京-朝阳 某路1号", which showPersonalInfo splits back
		// into two parts.
		personalInfo.live_place = placeProvince + " " + address;
		
		if (nKit.updatePersonalInfo(personalInfo, this.className, this)) {
			showProgressDialog("", "", TypeKit.NETROID);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with non-null data is handled; a cancelled picker leaves everything as it
		// was.
		switch (resultCode) {
		case RESULT_OK:
			if(data!=null){
				switch (requestCode) {
				case 100:
					long longdate = data.getLongExtra("back_time", 0);
					// A time that is now or in the future is refused with a message, and the
					// previous birthday stays.
					if (longdate >= System.currentTimeMillis()) {
						CommonUtils.showMessage("时空穿越了哦");
					} else {
						birthday = DateUtils.formatDate(longdate);
						birthdayText.setText(birthday);
					}
					break;
				case 101:
					uploadAvatar(data, "pic");
					break;
				case 200:
					SearchComPlaceResult result = (SearchComPlaceResult) data.getSerializableExtra("place");
					// Special regions are keyed by province ID and others by area ID, padded to
					// six digits, so 1234 becomes "001234".
					if (CommonUtils.isSpecialRegion(result.getProvinceID())) {
						provinceCode = String.format("%06d", result.getProvinceID());
					} else {
						provinceCode = String.format("%06d", result.getAreaID());
					}
					if (!TextUtils.isEmpty(result.getProvinceName())) {
						showProvinceText(provinceCode);
					}
					break;
				}
			}
			break;
		}
	}	
	/**
	 * upload avatar
	 */
	private void uploadAvatar(Intent data, String key) {
		// Nothing happens, with no message, when the path is empty or the network is unavailable.
		String filePath = data.getStringExtra("intent_key_return_save_path");
		if (!TextUtils.isEmpty(filePath)) {
			Logger.error("TAG", "存储路径 " + filePath);
			avatarBitmap = BitmapFactory.decodeFile(filePath);
			if (CommonUtils.checkNetworkAvailable()) {
				HashMap<String,File> fileMap = new HashMap<String, File>();
				fileMap.put("file", new File(filePath));
				// The file goes under the form key "file"; the reply comes back as UPDATE_AVATAR.
				if (nKit.uploadAvatar(fileMap, key, avatarUpdateAction,this)) {
					showProgressDialog("", "", TypeKit.NETROID);
				}
			}
		}
	}
	
	/**
	 * Pre-selects the current choice, 女 at 0 and 男 at 1, the same order the item click maps back.
	 */
	private void showSexDialog() {
		ListDialog.ActionSheetBuilder actionSheet = new ListDialog.ActionSheetBuilder(this);
		String sex = sexText.getText().toString().trim();
		if (!TextUtils.isEmpty(sex)) {
			if ("女".equals(sex)) {
				actionSheet.setCheckedItem(0);
			}else if ("男".equals(sex)) {
				actionSheet.setCheckedItem(1);
			}
		}
		actionSheet.setItems(R.array.sex, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				sexText.setText(null);
				if (pos == 0) {
					sexText.setText("女");
				} else {
					sexText.setText("男");
				}
			}
		});
		actionSheet.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> resultBean,String extraInfo) {
		DriverBean driverInfo = null;
		switch (type) {
		case UPDATE_AVATAR:
			// A successful upload triggers a profile fetch so the new picture address arrives
			// through GET_PERSON_INFO. The server message is shown whatever the code.
			if (200 == resultBean.getCode()) {
				nKit.getCurrentDriverInfo(personInfoAction, this);
			} 
			CommonUtils.showMessage(resultBean.getMsg());
			break;
		case UPDATE_PERSONAL_INFO:
			if (200 == resultBean.getCode()) {
				// The local copy is saved only after the server accepts the update.
				infoManager.savePersonalInfo(personalInfo);
			} 
			CommonUtils.showMessage(resultBean.getMsg());
			break;
		case GET_CERTIFICATION_STATE:
			if(200 == resultBean.getCode() 
			&& resultBean.getResult() != null){
				CertStateAndPriceBean certState = (CertStateAndPriceBean) resultBean.getResult();	
				// The stored state is what updateCertButton reads on the next resume.
				AppState.prefsHelper.put("key.is.regi", certState.iscert);
				// State 0 opens the certification form; any other state opens the progress screen
				// with that state as an extra.
				if (certState.iscert == 0) {
					startActivity(new Intent(this, CertificationUserActivity.class));
				} else {
					startActivity(new Intent(this, CertificationingUserActivity.class).putExtra("state", certState.iscert));
				}
			}
			break;
		case GET_PERSON_INFO:
			if (200 == resultBean.getCode() && resultBean.getResult() != null) {
				driverInfo = (DriverBean) resultBean.getResult();
				// The server sends a relative path, joined to the base URL with a slash.
				personalInfo.setPic(UrlConfig.buildBaseUrl() + "/" + driverInfo.pic);
				personalInfo.setName(driverInfo.name);
				personalInfo.setLive_place(driverInfo.addr);
				personalInfo.setBirthday(driverInfo.age);
				// The sex arrives as text and is parsed to the same int code showPersonalInfo reads.
				personalInfo.setSex(Integer.parseInt(driverInfo.sex));
				infoManager.savePersonalInfo(personalInfo);
				// Recording the fetch time keeps fetchPersonalInfo from asking again for five
				// minutes.
				AppState.prefsHelper.put("key.last.get.personal.info.long", System.currentTimeMillis());
				showPersonalInfo();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onHttpSuccess(HttpApi.AType type, ResultBean<?> resultBean,Object extraInfo) {
		
	}
	/**
	 * Handles 70007 messages from PersonalInfoManager: arg1 200 means the profile is ready to
	 * show. Any other value resets the stored time to 0, so the next fetchPersonalInfo call
	 * requests again.
	 */
	private void handleFetchResult(Message msg){
		switch (msg.what) {
		case 70007:
			if(msg.arg1 == 200){
				// arg1 200 records the fetch time that fetchPersonalInfo compares against, as the
				// GET_PERSON_INFO reply does.
				AppState.prefsHelper.put("key.last.get.personal.info.long", System.currentTimeMillis());
				showPersonalInfo();
			}else {
				AppState.prefsHelper.put("key.last.get.personal.info.long", 0l);
			}
			break;
		}
	}
}
