/*
 * Lets the user type or pick a contact's name and phone number, then returns them to the caller
 * with RESULT_OK. onCreate reads any existing "phone" and "name" extras, hides the address rows of
 * the reused layout, and turns the title's right-hand text into the submit button. The picker icon
 * first asks for READ_CONTACTS through Acp and then opens the system contact picker.
 * onActivityResult copies the picked contact's name and a phone number into the two fields. submit
 * validates both fields and sets the result and finishes only when they pass.
 */
package com.peltelio.yidaocar.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

import java.util.List;

/**
 * 添加联系人页面，复用地址信息布局并隐藏地址栏；
 */
public class ContactPhoneActivity extends BaseNetActivity implements View.OnClickListener{

    private ComTitleLayout comTitle;

    /**
     * These two fields are read by submit and overwritten by onActivityResult when a contact is
     * picked.
     */
    private EditText nameText = null; // 名字
    private EditText phoneText = null; // 联系电话

    private String contractName; // 联系人名字
    private String contractPhone; // 联系人电话

    private ImageView iv_contract_select; // 联系人选择


    /**
     * Values passed in by the caller. They are null when the extras are absent, and the fields
     * then start empty.
     */
    private String initPhone;
    private String initName;

    private LinearLayout ll_detail_address;
    private LinearLayout ll_address;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.personal_address_info);
        // Extras are read before the views exist; initData runs last and copies them into the
        // fields.
        Intent intent = getIntent();
        if (intent!=null){
            initPhone = intent.getStringExtra("phone");
            initName = intent.getStringExtra("name");
        }
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {

        comTitle = (ComTitleLayout) findViewById(R.id.comTitleId);
        // The right-hand title text is made visible here; initData gives it the confirm label and
        // initListeners makes it call submit.
        comTitle.getRighterTv().setVisibility(View.VISIBLE);
        nameText = (EditText) findViewById(R.id.user_name);
        phoneText = (EditText) findViewById(R.id.user_phone);
        iv_contract_select = (ImageView) findViewById(R.id.iv_contract_select);
        //隐藏详细地址
        ll_detail_address = (LinearLayout) findViewById(R.id.ll_detail_address);
        ll_detail_address.setVisibility(View.GONE);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_address.setVisibility(View.GONE);
    }

    private void initData() {
        comTitle.getMiddleText().setText("添加联系人");
        comTitle.getRighterTv().setText("确定");
        nameText.setText(initName !=null ? initName : "");
        phoneText.setText(initPhone!=null ? initPhone : "");
    }

    private void initListeners() {
        iv_contract_select.setOnClickListener(this);//选择联系人
        comTitle.getRighterTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_contract_select:
                // The picker opens only after the permission is granted. On denial nothing happens
                // and the fields keep their values.
                Acp.getInstance(this).request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.READ_CONTACTS)
                                .build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                // Request code 0 is the value that onActivityResult switches on.
                                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                // 启动系统的联系人管理
                                startActivityForResult(intent, 0);
                            }

                            @Override
                            public void onDenied(List<String> list) {

                            }
                        });

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // A cancelled pick or a missing intent leaves both fields untouched.
                if (resultCode == RESULT_OK && data != null) {
                    ContentResolver resolver = getContentResolver();
                    // 获得该联系人
                    Cursor cursor = managedQuery(data.getData(), null, null, null, null);
                    // managedQuery leaves the cursor's lifecycle to the Activity, so only the
                    // phone cursor is closed below. The picked URI names one contact, so the first
                    // row is that contact.
                    cursor.moveToFirst();
                    // 获取联系人的名字
                    contractName = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // 获取联系人的ID
                    String contactId = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID));
                    // 使用ContentResolver查找联系人的电话号码
                    Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{String.valueOf(contactId)}, null);

                    // When the contact has several numbers, the loop keeps the last one. When it
                    // has none, contractPhone stays null and the phone field is emptied.
                    contractPhone = null;
                    while (phone.moveToNext()) {
                        contractPhone = phone
                                .getString(phone
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    // The phone cursor comes from a plain query and is closed by hand once the
                    // number has been read.
                    phone.close();
                    //填充至输入框
                    nameText.setText(contractName);
                    // Both fields are overwritten, so any text typed earlier is replaced by the
                    // picked contact's values.
                    phoneText.setText(contractPhone);
                }
                break;
        }
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result, String taskKey) {

    }

    @Override
    public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object object) {

    }

    /**
     * Checks run in order; the first failure shows its message and returns without setting a
     * result. Example: a trimmed name of 7 characters is rejected, while an empty name passes and
     * is returned as an empty string. An empty phone is rejected before CommonUtils.isPhoneNumber
     * checks its format.
     */
    private void submit(){
        String username = nameText.getText().toString().trim();
        String phone = phoneText.getText().toString().trim();
        // 判断用户名
        if (!TextUtils.isEmpty(username)&&username.length()>6) {
            CommonUtils.showMessage("用户名不能大于6个字符！");
            return;
        }
        // 判断手机号码是否为空
        if (TextUtils.isEmpty(phone)) {
            CommonUtils.showMessage(getString(R.string.login_prompt_name_empty));
            return;
        }
        // 判断手机号码格式是否符合要求
        if (!CommonUtils.isPhoneNumber(phone)) {
            CommonUtils.showMessage(getString(R.string.login_prompt_name_format_error));
            return;
        }
        // The returned values are the trimmed strings, under the same "phone" and "name" keys this
        // screen reads on entry.
        Intent intent = new Intent();
        intent.putExtra("phone",phone);
        intent.putExtra("name",username);
        setResult(RESULT_OK,intent);
        finish();
    }
}
