/*
 * Builds a personal address record from a name, phone, address and detail line, then returns it as
 * "personaddressbean". The name and phone can be filled from a picked contact (request 0). The
 * address comes from `SearchActivity` (1) or `MapSelectActivity` (2), and request 10 maps an area
 * code to a display name through the local area database. Picker results collect into
 * `addressBean`, and saving runs a fixed chain of checks that stops at the first failure with a
 * message.
 */
package com.peltelio.yidaocar.ui.courier;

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
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.db.helper.AreaDbHelper;
import com.peltelio.yidaocar.entity.PersonAddressBean;
import com.peltelio.yidaocar.entity.SearchComPlaceResult;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.SearchActivity;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

public class PersonAddress extends BaseNetActivity implements View.OnClickListener {
    private ComTitleLayout titleLayout;
    private TextView addressText;
    private AreaDbHelper areaHelper = null;
    private String provinceCode;
    private String phoneNumber;
    private String contactName;
    private EditText nameEdit = null;
    private EditText detailEdit = null;
    private EditText phoneEdit = null;
    /**
     * Collects coordinates, city and address from the picker results before `submitAddress` adds
     * the typed fields.
     */
    private PersonAddressBean addressBean;
    private ImageView mapSelectIcon;
    private ImageView contractIcon;
    /**
     * Whether this layout is visible decides whether a detail address is required on save.
     */
    private LinearLayout detailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_address_info);
        initViews();
        // Listeners and data setup use the views found in `initViews`, so that call comes first.
        initListeners();
        initData();
    }

    private void initViews() {
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleLayout.getRighterTv().setVisibility(View.VISIBLE);
        nameEdit = (EditText) findViewById(R.id.user_name);
        phoneEdit = (EditText) findViewById(R.id.user_phone);
        detailEdit = (EditText) findViewById(R.id.et_details_address);
        addressText = (TextView) findViewById(R.id.user_address);
        mapSelectIcon = (ImageView) findViewById(R.id.iv_map_select);
        contractIcon = (ImageView) findViewById(R.id.iv_contract_select);
        detailLayout = (LinearLayout) findViewById(R.id.ll_detail_address);
    }

    private void initData(){
        titleLayout.getMiddleText().setText("个人地址信息");
        titleLayout.getRighterTv().setText("保存");
        // Used only by `showAreaName` to look up an area by its six-digit code.
        areaHelper = new AreaDbHelper(this);
        addressBean = new PersonAddressBean();
        mapSelectIcon.setVisibility(View.VISIBLE);
    }

    private void initListeners() {
        addressText.setOnClickListener(this);
        mapSelectIcon.setOnClickListener(this);
        contractIcon.setOnClickListener(this);
        // The right-hand title text, labelled "保存" in `initData`, triggers validation and return.
        titleLayout.getRighterTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAddress();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_contract_select:
                // Opens the system contact picker; the chosen contact's URI returns under request
                // code 0.
                Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactIntent, 0);
                break;
            case R.id.user_address:
                Intent intent = new Intent(PersonAddress.this, SearchActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_map_select:
                Intent mapIntent = new Intent(PersonAddress.this, MapSelectActivity.class);
                // Copies this activity's own extras into the map picker intent, so a "line_latlng"
                // value given here reaches `MapSelectActivity`.
                startActivityForResult(mapIntent.putExtras(getIntent()), 2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK && data != null) {
                    ContentResolver contentResolver = getContentResolver();
                    // Reads the picked contact's row for its display name and `_ID`, which keys
                    // the phone lookup below.
                    Cursor cursor = managedQuery(data.getData(), null, null, null, null);
                    cursor.moveToFirst();
                    contactName = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactId = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    // Looks up phone rows whose `CONTACT_ID` equals the picked contact's id, which
                    // is concatenated into the selection.
                    Cursor phoneCursor = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                            null, null);
                    // The loop keeps the last number found. A contact with no phone leaves
                    // phoneNumber empty.
                    phoneNumber = null;
                    while (phoneCursor.moveToNext()) {
                        phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    phoneCursor.close();
                    nameEdit.setText(contactName);
                    phoneEdit.setText(phoneNumber);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    // The search screen returns the address under "location", while the map picker
                    // uses "address", so each case reads its own key.
                    String address = data.getStringExtra("location");
                    LatLonPoint poi = data.getParcelableExtra("latlng");
                    String city = data.getStringExtra("city");
                    // The coordinates are stored as the `LatLonPoint` string form, not as numbers.
                    addressBean.setLatLng(poi.toString());
                    addressBean.setCity(city);
                    addressBean.setAddress(address);
                    addressText.setText(address);
                }
                break;
            case 2:
                if(resultCode==RESULT_OK && data!=null){
                    String address=data.getStringExtra("address");
                    String city=data.getStringExtra("city");
                    LatLonPoint poi = data.getParcelableExtra("latlng");
                    addressBean.setLatLng(poi.toString());
                    addressBean.setCity(city);
                    addressBean.setAddress(address);
                    addressText.setText(address);
                }
                break;
            case 10:
                if (resultCode == RESULT_OK && data != null) {
                    SearchComPlaceResult result = (SearchComPlaceResult) data.getSerializableExtra("place");
                    if (CommonUtils.isSpecialRegion(result.getProvinceID())) {
                        // Special regions are keyed by province id and all others by area id,
                        // zero-padded to six digits; for example, 11 becomes "000011".
                        provinceCode = String.format("%06d", result.getProvinceID());
                    } else {
                        provinceCode = String.format("%06d", result.getAreaID());
                    }
                    if (!TextUtils.isEmpty(result.getProvinceName())) {
                        showAreaName(provinceCode);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the province only for special regions, "province-area" for municipalities, and
     * "province-city-area" for everything else.
     */
    private void showAreaName(String areaCode) {
        SearchComPlaceResult place = areaHelper.getPlaceByCode(areaCode);
        int provinceId = place.getProvinceID();
        if (CommonUtils.isSpecialRegion(provinceId)) {
            addressText.setText(place.getProvinceName());
        } else if (CommonUtils.isMunicipality(provinceId)) {
            addressText.setText(place.getProvinceName() + "-" + place.getAreaName());
        } else {
            addressText.setText(place.getProvinceName() + "-" + place.getCityName() + "-" + place.getAreaName());
        }
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result, String tag) {

    }

    @Override
    public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object tag) {

    }

    /**
     * Copies the form into `addressBean` before validating, then checks name, phone, address and
     * details in that order. Only the first failed check's message is shown, and the activity
     * returns a result only when every check passes.
     */
    private void submitAddress() {
        String username = nameEdit.getText().toString().trim();
        addressBean.setName(username);
        String phoneNumber = phoneEdit.getText().toString().trim();
        addressBean.setPhone(phoneNumber);
        // The address comes from the label text, so it overwrites whatever address a picker stored
        // in the bean.
        String address = addressText.getText().toString().trim();
        addressBean.setAddress(address);
        String details = detailEdit.getText().toString().trim();
        if (details != null) {
            addressBean.setDetailaddresss(details);
        }

        if (TextUtils.isEmpty(username)) {
            CommonUtils.showMessage("请输入姓名");
        } else if (username.length() > 6) {
            CommonUtils.showMessage("用户名不能大于6个字符！");
        } else if (TextUtils.isEmpty(CommonUtils.sanitizeText(username))) {
            CommonUtils.showMessage("用户名包含非法字符！");
        } else if (TextUtils.isEmpty(phoneNumber)) {
            CommonUtils.showMessage(getString(R.string.login_prompt_name_empty));
        } else if (!CommonUtils.isPhoneNumber(phoneNumber)) {
            CommonUtils.showMessage(getString(R.string.login_prompt_name_format_error));

        } else if (TextUtils.isEmpty(address)) {
            CommonUtils.showMessage("请选择地址");
        } else if (detailLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(details)) {
            CommonUtils.showMessage("请输入详细地址");
        } else if (!TextUtils.isEmpty(details)
                && TextUtils.isEmpty(CommonUtils.sanitizeText(details))) {
            CommonUtils.showMessage("详细地址包含非法字符！");
        } else {
            Intent intent = new Intent();
            // The caller receives the bean under "personaddressbean", with `RESULT_OK`.
            intent.putExtra("personaddressbean", addressBean);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
