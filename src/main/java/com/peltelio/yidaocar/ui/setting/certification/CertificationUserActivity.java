/*
 * Collects a real name, an ID-card number and photos of both card sides, then submits them as a
 * certification request. Tapping a card image opens PhotoActivity with request code 0 for the
 * front or 1 for the back. onActivityResult records that side in cardSide, and handlePhotoResult
 * decodes the returned file into cardBitmap and uploads it. When the upload reply arrives,
 * onNetroidSuccess uses cardSide to pick the view for the bitmap and to store the returned path in
 * driverBean. submitRegister requires both paths before sending, and a successful registration
 * opens CertificationingUserActivity and closes this screen.
 */
package com.peltelio.yidaocar.ui.setting.certification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.Constants;
import com.peltelio.yidaocar.entity.RegisterDriverBean;
import com.peltelio.yidaocar.entity.UpdateAvaBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.login.BroadcastBaseActivity;
import com.peltelio.yidaocar.ui.setting.PhotoActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.IdCardUtils;
import com.peltelio.yidaocar.utility.Logger;

import java.io.File;
import java.util.HashMap;

public class CertificationUserActivity extends BroadcastBaseActivity implements View.OnClickListener {
	// http请求方式标志
	private String registerTag = "certuser";
	/**
	 * Tag for image uploads, while registerTag labels the final submission and its progress
	 * dialog.
	 */
	private final String uploadTag = "uploadcartid";
	// 用户注册bean
	private RegisterDriverBean driverBean;
	// 当前上传的身份证正反标志
	private int cardSide;
	// 标志身份证的Bitmap
	private Bitmap cardBitmap;

	/* 个人信息填写 */
	// 真实姓名
	private EditText nameEdit;
	// 身份证号码
	private EditText idNumberEdit;
	// 提交按钮
	private Button submitButton;
	// 身份证正面
	private ImageView faceCardView;
	// 身份证反面
	private ImageView backCardView;


	/**
	 * When AppState.context is null the screen finishes before the bean or any view exists, so
	 * none of the later setup runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppState.context == null) {
			finish();
		} else {
			driverBean = new RegisterDriverBean();
			setContentView(R.layout.activity_certification_user);
			initViews();
			initData();
			setClickListeners();
		}
	}


	@Override
	protected void onDestroy() {
		// Drops pending messages of the inherited handler so none of them run against the
		// destroyed activity.
		if (mMsgHandler != null) {
			mMsgHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/*
	 * 初始化视图
	 */
	private void initViews() {

		ComTitleLayout title = (ComTitleLayout) findViewById(R.id.comTitleId);
		TextView mTitle = title.getMiddleText(); 
		mTitle.setText("实名认证");
	
		nameEdit = (EditText) findViewById(R.id.user_name);
		idNumberEdit = (EditText) findViewById(R.id.user_id_card);
		submitButton = (Button) findViewById(R.id.btn_submint);
		faceCardView = (ImageView) findViewById(R.id.iv_id_card_face);
		backCardView = (ImageView) findViewById(R.id.iv_id_card_back);
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
	}

	/*
	 * 设置点击事件监听器
	 */
	private void setClickListeners() {
		submitButton.setOnClickListener(this);
		faceCardView.setOnClickListener(this);
		backCardView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_id_card_face:
			// The request code doubles as the card side: 0 is the front and 1 is the back, and
			// onActivityResult reads it back.
			startPhotoPicker(Constants.TEMP_FACE_CARD_PATH, 0);
			break;
		case R.id.iv_id_card_back:
			startPhotoPicker(Constants.TEMP_BACK_CARD_PATH, 1);
			break;
		case R.id.btn_submint:
			submitRegister();
			break;
		default:
			break;
		}
	}

	/*
	 * 开始生成身份证照片
	 */
	private void startPhotoPicker(String saveDir, int requestCode) {
		// Asks PhotoActivity for a cropped, compressed photo saved under saveDir, with crop aspect
		// 1 to 1.1 and a max-pixel value of 600.
		Intent intent = new Intent(this, PhotoActivity.class);
		intent.putExtra("intent_key_photo_tmp_path_dir", saveDir);
		intent.putExtra("intent_key_can_cut_photo", true);
		intent.putExtra("intent_key_cut_photo_aspectX", 1);
		intent.putExtra("intent_key_cut_photo_aspectY", 1.1);
		intent.putExtra("intent_key_compress_photo", true);
		intent.putExtra("intent_key_enable_cuscompress", true);
		intent.putExtra("intent_key_compress_photo_maxpixel", 600);
		startActivityForResult(intent, requestCode);
	}

	/*
	 * 提交注册信息
	 */
	private void submitRegister() {

		// 名字
		String nameStr = nameEdit.getText().toString().trim();
		// 身份证号
		String idCardNum = idNumberEdit.getText().toString().trim();

		// 判断名字是否为空
		if (TextUtils.isEmpty(nameStr)
				|| TextUtils.isEmpty(CommonUtils.sanitizeText(nameStr))) {
			// Reached when the trimmed name is empty or becomes empty after
			// CommonUtils.sanitizeText; for example, a name of only spaces trims to "".
			CommonUtils.showMessage("请正确输入你的姓名");
			return;
		}
		// 判断身份证号是否合法且不为空
		if (!IdCardUtils.isValidIdCard(idCardNum) || TextUtils.isEmpty(idCardNum)) {
			CommonUtils.showMessage("请输入合法的身份证号码！");
			return;
		}
		// 判断身份证正面照片是否为空
		if (TextUtils.isEmpty(driverBean.getCardfontpic())) {
			// The photo paths are set only by showCardImage after a successful upload, so these
			// checks keep failing until both sides have uploaded.
			CommonUtils.showMessage("请上传你的身份证正面照片");
			return;
		}
		// 判断身份证背面照片是否为空
		if (TextUtils.isEmpty(driverBean.getCardbackpic())) {
			CommonUtils.showMessage("请上传你的身份证背面照片");
			return;
		}
		// 存入被传数据
		driverBean.setName(nameStr);
		driverBean.setCardid(idCardNum);
		// 提交注册信息
		boolean started = nKit.updateDriverInfo(driverBean, registerTag, this);
		// The progress dialog opens only when the request actually started, and it shares
		// registerTag with that request.
		if (started) {
			showProgressDialog("", registerTag, BaseNetActivity.TypeKit.NETROID);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks or a null data intent leave cardSide, cardBitmap and the bean unchanged.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 0:
				// 身份证正面
				cardSide = 0;
				break;
			case 1:
				// 身份证反面
				cardSide = 1;
				break;
			default:
				break;
			}
			// 处理请求数据
			handlePhotoResult(data, "card");
		}
	}

	/*
	 * 处理请求的返回数据
	 */
	private void handlePhotoResult(Intent data, String typeTag) {
		
		String storePath = data
				.getStringExtra("intent_key_return_save_path");
		if (!TextUtils.isEmpty(storePath)) {
			Logger.error("TAG", "存储路径 " + storePath);
			// Held until the upload reply arrives. Without network the file is decoded but not
			// uploaded, so the bean path for that side stays empty.
			cardBitmap = BitmapFactory.decodeFile(storePath);
			// 如果网络可用
			if (CommonUtils.checkNetworkAvailable()) {
				// 请求网络，上传证件照
				HashMap<String, File> paramsFiles = new HashMap<String, File>();
				// The file is sent under the part name "file", with typeTag "card" passed
				// alongside it.
				paramsFiles.put("file", new File(storePath));
				boolean started = nKit.uploadImage(paramsFiles, typeTag,
						uploadTag, this);
				if (started) {
					showProgressDialog("", "", BaseNetActivity.TypeKit.NETROID);
				}
			}
		}

	}

	@Override
	public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result, String tag) {
		switch (type) {
		case UPDATE_PICTURE:
			// The reply is matched to a side by cardSide, which holds the value set by the latest
			// onActivityResult; the request tag is not consulted.
			if (200 == result.getCode()) {
				UpdateAvaBean updateAvaBean = (UpdateAvaBean) result.getResult();
				if (updateAvaBean != null) {
					// 显示并设置上传后返回的路径
					switch (cardSide) {
					case 0:
						// 显示并设置图片信息
						showCardImage(faceCardView, cardBitmap, updateAvaBean);
						break;
					case 1:
						// 显示并设置图片信息
						showCardImage(backCardView, cardBitmap, updateAvaBean);
						break;
					default:
						break;
					}
				}
			} else {
				// 请求网络后的消息显示
				CommonUtils.showMessage(result.getMsg());
			}
			break;
		case REGISTER_USER:
			// 请求网络后的消息显示
			CommonUtils.showMessage(result.getMsg());
			// The server message is shown whatever the code. Only code 200 moves on to the review
			// screen, which is started without a "state" extra.
			if (200 == result.getCode()) {
				startActivity(new Intent(this, CertificationingUserActivity.class));
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object tag) {
		
	}

	/*
	 * 设置显示的证件照
	 */
	private void showCardImage(ImageView imageView, Bitmap bitmap,
			UpdateAvaBean updateAvaBean) {
		imageView.setImageBitmap(bitmap);
		// The bitmap is shown even when the save path is empty, but then the bean keeps its old
		// value, so submitRegister still asks for that side.
		if (!TextUtils.isEmpty(updateAvaBean.getSavepath())) {
			switch (cardSide) {
			case 0:
				// 设置正面照
				driverBean.setCardfontpic(updateAvaBean.getPath());
				break;
			case 1:
				// 设置反面照
				driverBean.setCardbackpic(updateAvaBean.getPath());
				break;
			default:
				break;
			}
		}
	}
}
