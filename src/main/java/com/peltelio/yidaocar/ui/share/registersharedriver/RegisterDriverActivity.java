/*
 * Collects a carpool driver's real name, ID number, licence plate and car model, plus six
 * certificate photos, and submits them as one registration request. Tapping a photo slot opens
 * PhotoActivity with a request code from 0 to 5. The result is uploaded at once, and
 * currentPhotoType and photoBitmap carry the slot and the preview across to the upload callback.
 * That callback writes the server path into the matching driverBean field, and submitRegister
 * later checks those fields before sending. A successful registration opens the status screen and
 * closes this one.
 */
package com.peltelio.yidaocar.ui.share.registersharedriver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.peltelio.yidaocar.ui.widget.ListDialog;
import com.peltelio.yidaocar.utility.IdCardUtils;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 拼车司机注册
 */
public class RegisterDriverActivity extends BroadcastBaseActivity implements View.OnClickListener {

    private EditText userNameEdit;
    private EditText userCardEdit;
    private TextView cityView;
    private Button registerButton;
    private ImageView idCardFaceView, idCardBackView;
    private ImageView jiazhaoFaceView, jiazhaoBackView, driveFaceView, driveBackView;
    private EditText carNumEdit;
    private EditText carNameEdit;
    private TextView carShortView;

    private RegisterDriverBean driverBean;

    private String name, password, inviteCode;

    private Bitmap photoBitmap;
    private int currentPhotoType;

    private String registerType = "registerdrive";
    private final String uploadType = "uploadcertificate";

    /**
     * Plate region characters offered in the picker; the chosen entry becomes the text of
     * carShortView and later the bean's carShort.
     */
    private String[] provinces = new String[]{"京", "沪", "津", "渝", "黑", "吉", "辽", "蒙", "冀", "新", "甘", "青", "陕", "宁", "豫", "鲁", "晋", "皖", "鄂", "湘", "苏", "川", "黔", "滇", "桂", "藏", "浙", "赣", "粤", "闽", "台", "琼", "港", "澳",};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the application-wide context the screen closes before any layout is inflated or
        // any field is read.
        if (AppState.context == null ) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            name = intent.getStringExtra("name");
            password = intent.getStringExtra("pwd");
            inviteCode = intent.getStringExtra("code");
        }

        // The bean accumulates uploaded photo paths across many round trips, so it is created once
        // here and never replaced while the screen lives.
        driverBean = new RegisterDriverBean();
        setContentView(R.layout.activity_register_driver);

        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Clears pending messages on the inherited handler so none of them run against a destroyed
        // activity.
        if (mMsgHandler != null) {
            mMsgHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void initViews() {
        // 先初始化上层通用的标头信息
        ComTitleLayout comTitleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        TextView textView = comTitleLayout.getMiddleText();
        textView.setText(R.string.register_title);
        cityView = findViewById(R.id.tv_city);
        userNameEdit = findViewById(R.id.et_user_name);
        userCardEdit = findViewById(R.id.et_user_card);
        registerButton = findViewById(R.id.btn_register);
        idCardFaceView = findViewById(R.id.iv_id_card_face);
        idCardBackView = findViewById(R.id.iv_id_card_back);
        jiazhaoFaceView = findViewById(R.id.iv_jiazhao_card_face);
        jiazhaoBackView = findViewById(R.id.iv_jiazhao_card_back);
        driveFaceView = findViewById(R.id.iv_drive_card_face);
        driveBackView = findViewById(R.id.iv_drive_card_back);
        carNumEdit = findViewById(R.id.et_car_num);
        carNameEdit = findViewById(R.id.tv_car_name);
        carShortView = findViewById(R.id.tv_car_short);
    }

    private void initData() {
    }

    private void initListeners() {
        cityView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        idCardFaceView.setOnClickListener(this);
        idCardBackView.setOnClickListener(this);
        jiazhaoFaceView.setOnClickListener(this);
        jiazhaoBackView.setOnClickListener(this);
        driveFaceView.setOnClickListener(this);
        driveBackView.setOnClickListener(this);
        carShortView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The second argument is the request code that onActivityResult maps to a photo slot: 0/1
        // driving licence face/back, 2/3 vehicle licence face/back, 4/5 ID card face/back.
        switch (v.getId()) {
            case R.id.iv_id_card_face:
                startPhotoPicker(Constants.TEMP_FACE_CARD_PATH, 4);
                break;
            case R.id.iv_id_card_back:
                startPhotoPicker(Constants.TEMP_BACK_CARD_PATH, 5);
                break;
            case R.id.iv_jiazhao_card_face:
                startPhotoPicker(Constants.TEMP_JIAZHAO_FACE_PATH, 0);
                break;
            case R.id.iv_jiazhao_card_back:
                startPhotoPicker(Constants.TEMP_JIAZHAO_BACK_PATH, 1);
                break;
            case R.id.tv_car_short:
                showCarShortDialog();
                break;
            case R.id.iv_drive_card_face:
                startPhotoPicker(Constants.TEMP_DRIVE_CARD_FACE_PATH, 2);
                break;
            case R.id.iv_drive_card_back:
                startPhotoPicker(Constants.TEMP_DRIVE_CARD_BACK_PATH, 3);
                break;
            case R.id.btn_register:
                submitRegister();
                break;
        }
    }

    private void showCarShortDialog() {
        // Pre-selects the current plate character in the sheet; indexOf compares whole strings, so
        // only an exact single entry from provinces is found.
        String carShort = carShortView.getText().toString().trim();
        ListDialog.ActionSheetBuilder builder = new ListDialog.ActionSheetBuilder(this);
        if (!TextUtils.isEmpty(carShort)) {
            int selected = Arrays.asList(provinces).indexOf(carShort);
            builder.setCheckedItem(selected);
        }
        builder.setItems(provinces, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                carShortView.setText(provinces[position]);
            }
        });
        builder.create().show();
    }

    /**
     * 开启照片裁剪功能
     *
     * @param filePath
     */
    private void startPhotoPicker(String filePath, int requestCode) {
        // Asks the photo screen to crop at a 1:1.1 aspect and compress to a 600 pixel limit,
        // writing into the temp directory given for this slot.
        Intent toPhotoActivity = new Intent(RegisterDriverActivity.this, PhotoActivity.class);
        toPhotoActivity.putExtra("intent_key_photo_tmp_path_dir", filePath);
        toPhotoActivity.putExtra("intent_key_can_cut_photo", true);
        toPhotoActivity.putExtra("intent_key_cut_photo_aspectX", 1);
        toPhotoActivity.putExtra("intent_key_cut_photo_aspectY", 1.1);
        toPhotoActivity.putExtra("intent_key_compress_photo", true);
        toPhotoActivity.putExtra("intent_key_enable_cuscompress", true);
        toPhotoActivity.putExtra("intent_key_compress_photo_maxpixel", 600);
        startActivityForResult(toPhotoActivity, requestCode);
    }

    private void submitRegister() {
        String realName = userNameEdit.getText().toString().trim();
        String cardId = userCardEdit.getText().toString().trim();
        String carShort = carShortView.getText().toString().trim();
        String carNum = carNumEdit.getText().toString().trim();
        String carName = carNameEdit.getText().toString().trim();

        // The typed values go into the bean before validation, so the bean holds the latest input
        // even when a check below rejects the submission.
        driverBean.setName(realName);
        driverBean.setCardid(cardId);
        driverBean.setCarName(carName);
        driverBean.setCarNum(carNum);
        driverBean.setCarShort(carShort);
        // Checks run in a fixed order and only the first failure is shown: name, ID number, ID
        // photos, driving licence photos, plate, car model, vehicle licence photos. A name that
        // sanitizeText reduces to empty is rejected like an empty one.
        if ((TextUtils.isEmpty(realName) || TextUtils.isEmpty(CommonUtils.sanitizeText(realName)))) {
            CommonUtils.showMessage("请正确输入你的姓名");
        } else if (!IdCardUtils.isValidIdCard(cardId) || TextUtils.isEmpty(cardId)) {
            CommonUtils.showMessage("请输入合法的身份证号码！");
        } else if (TextUtils.isEmpty(driverBean.getCardfontpic()) || TextUtils.isEmpty(driverBean.getCardbackpic())) {
            CommonUtils.showMessage("请上传你的身份证照片");
        } else if (TextUtils.isEmpty(driverBean.getJia_back()) || TextUtils.isEmpty(driverBean.getJia_face())) {
            CommonUtils.showMessage("请上传你的驾驶证照片");
        } else if ((TextUtils.isEmpty(carNum) || carNum.length() != 6)) {
            CommonUtils.showMessage("请输入合法的车牌号");
        } else if (TextUtils.isEmpty(carName)) {
            CommonUtils.showMessage("请输入你的车型");
        } else if (TextUtils.isEmpty(driverBean.getDriver_back()) || TextUtils.isEmpty(driverBean.getDriver_face())) {
            CommonUtils.showMessage("请上传你的行驶证照片");
        } else {
            // Each pair of uploaded paths is joined face first with a comma, e.g. face "p1" and
            // back "p2" give "p1,p2".
            driverBean.setDrivercard(driverBean.getJia_face() + "," + driverBean.getJia_back());
            driverBean.setDriverlicense(driverBean.getDriver_face() + "," + driverBean.getDriver_back());
            // The progress dialog appears only if the request was actually dispatched; its tag is
            // registerType.
            if (nKit.registerDriver(driverBean, registerType, this)) {
                showProgressDialog("", registerType, BaseNetActivity.TypeKit.NETROID);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result Intent leaves the slot and the bean unchanged.
        if (resultCode == RESULT_OK && data != null) {
            // The request code is stored because the upload finishes asynchronously, and
            // onNetroidSuccess needs to know which slot the returned path belongs to.
            switch (requestCode) {
                case 0:
                    currentPhotoType = 0;
                    break;
                case 1:
                    currentPhotoType = 1;
                    break;
                case 2:
                    currentPhotoType = 2;
                    break;
                case 3:
                    currentPhotoType = 3;
                    break;
                case 4:
                    currentPhotoType = 4;
                    break;
                case 5:
                    currentPhotoType = 5;
                    break;
            }
            // Every slot uploads under the same name "card"; only currentPhotoType tells the slots
            // apart.
            handlePhotoResult(data, "card");
        }
    }

    private void handlePhotoResult(Intent data, String imName) {
        String savePath = data.getStringExtra("intent_key_return_save_path");
        if (!TextUtils.isEmpty(savePath)) {
            Logger.error("TAG", "存储路径 " + savePath);
            // The decoded bitmap is kept for the preview and shown only once the upload succeeds.
            photoBitmap = BitmapFactory.decodeFile(savePath);

            // When no network is available nothing is uploaded and no message is shown, so the
            // slot stays empty and submitRegister will later ask for the photo.
            if (CommonUtils.checkNetworkAvailable()) {
                HashMap<String, File> fileImageMap = new HashMap<>();
                fileImageMap.put("file", new File(savePath));

                if (nKit.uploadImage(fileImageMap, imName, uploadType, this)) {
                    showProgressDialog("", "", BaseNetActivity.TypeKit.NETROID);
                }
            }
        }
    }

    /**
     * 网络请求成功的回调接口
     */
    @Override
    public void onNetroidSuccess(HttpApi.AType aType, ResultBean<?> result, String tag) {
        // Only the photo upload and driver registration responses are handled; the slot comes from
        // currentPhotoType, not from the response.
        switch (aType) {
            case UPDATE_PICTURE: //上传照片
                // A bean of null with code 200 is dropped without a message, while a code other
                // than 200 shows the server message.
                if (200 == result.getCode()) {
                    UpdateAvaBean bean = (UpdateAvaBean) result.getResult();
                    if (bean == null) {
                        break;
                    }
                    switch (currentPhotoType) {
                        case 0:
                            applyUploadResult(jiazhaoFaceView, photoBitmap, bean);
                            break;
                        case 1:
                            applyUploadResult(jiazhaoBackView, photoBitmap, bean);
                            break;
                        case 2:
                            applyUploadResult(driveFaceView, photoBitmap, bean);
                            break;
                        case 3:
                            applyUploadResult(driveBackView, photoBitmap, bean);
                            break;
                        case 4:
                            applyUploadResult(idCardFaceView, photoBitmap, bean);
                            break;
                        case 5:
                            applyUploadResult(idCardBackView, photoBitmap, bean);
                            break;
                    }
                } else {
                    CommonUtils.showMessage(result.getMsg());
                }
                break;
            case REGISTER_DRIVER:
                CommonUtils.showMessage(result.getMsg());
                // The server message is shown whether or not registration succeeded; only code 200
                // moves on to the status screen, and it passes no state extra.
                if(200 == result.getCode()){
                    Intent toRegIngActivity = new Intent(this,RegistingDriverActivity.class);
                    startActivity(toRegIngActivity);
                    finish();
                }
                break;

        }
    }


    @Override
    public void onHttpSuccess(HttpApi.AType aType, ResultBean<?> result, Object tag) {
        //没有http请求
    }

    /**
     * Sets the preview even if no path is stored. The bean field for the slot is filled only when
     * the save path is non-empty, and it takes getPath, not getSavepath.
     */
    private void applyUploadResult(ImageView imageView, Bitmap photoBitmap, UpdateAvaBean bean) {
        imageView.setImageBitmap(photoBitmap);
        if (!TextUtils.isEmpty(bean.getSavepath())) {
            Logger.error("TAG", "上惨数aaaa  " + currentPhotoType);
            switch (currentPhotoType) {
                case 0:
                    driverBean.setJia_face(bean.getPath());
                    break;
                case 1:
                    driverBean.setJia_back(bean.getPath());
                    break;
                case 2:
                    driverBean.setDriver_face(bean.getPath());
                    break;
                case 3:
                    driverBean.setDriver_back(bean.getPath());
                    break;
                case 4:
                    driverBean.setCardfontpic(bean.getPath());
                    break;
                case 5:
                    driverBean.setCardbackpic(bean.getPath());
                    break;
            }
        }
    }

}
