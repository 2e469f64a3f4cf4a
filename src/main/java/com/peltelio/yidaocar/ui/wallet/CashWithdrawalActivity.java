/*
 * Collects a withdrawal request (payee account, real name, amount and note) and submits it through
 * nKit.withdraw. The two radio buttons act as a pair in onClick. Each one checks itself, unchecks
 * the other and shows only its own account field. A TextWatcher on the amount field keeps it a
 * plain decimal with at most two places. On submit, the account comes from whichever type is
 * checked and has a non-empty field, and a GET_MY_CASH reply with code 200 shows a success
 * message.
 */
package com.peltelio.yidaocar.ui.wallet;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

/**
 * 提现
 */
public class CashWithdrawalActivity extends BaseNetActivity implements View.OnClickListener {
    private ComTitleLayout titleLayout;

    private Button submitButton;
    private RadioButton alipayRadio;
    private RadioButton weixinRadio;
    private EditText weixinNumInput;
    private EditText alipayNumInput;
    private EditText realNameInput;
    private EditText moneyInput;
    private EditText markInput;
    /**
     * These layouts wrap the WeChat and Alipay account fields. onClick keeps only one of them
     * visible at a time.
     */
    private LinearLayout weixinLayout;
    private LinearLayout alipayLayout;
    /**
     * The same tag goes with the withdraw request and with its progress dialog.
     */
    private String requestTag = "getmycash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_withdrawl);
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleLayout.getMiddleText().setText("提现");
        titleLayout.getReturnBtn().setVisibility(View.VISIBLE);
        submitButton = (Button) findViewById(R.id.btn_submit);
        alipayRadio = (RadioButton) findViewById(R.id.img_ailpay_selector);
        weixinRadio = (RadioButton) findViewById(R.id.img_weixin_selector);
        weixinLayout = (LinearLayout) findViewById(R.id.ll_weixin_num_layout);
        alipayLayout = (LinearLayout) findViewById(R.id.ll_alipay_num_layout);

        weixinNumInput = (EditText) findViewById(R.id.etxt_weixin_num);
        alipayNumInput = (EditText) findViewById(R.id.etxt_ailpay_num);
        realNameInput = (EditText) findViewById(R.id.etxt_real_name);
        moneyInput = (EditText) findViewById(R.id.etxt_money);
        markInput = (EditText) findViewById(R.id.etxt_mark);
    }

    private void initData() {

    }

    /**
     * The radios and the submit button share this activity's onClick, which tells them apart by
     * view id.
     */
    private void setListeners() {
        alipayRadio.setOnClickListener(this);
        weixinRadio.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's current, trimmed text rather than s. Every setText below fires
                // this method again, and the nested call may cut the decimals of the fixed text.
                String beforeText = moneyInput.getText().toString().trim();
                // Once the field is cleared, nothing is adjusted.
                if (s.length() > 0) {

                    // When the text holds a dot, the field switches to plain number input, which
                    // takes no further dot. Without a dot, the key listener accepts digits and
                    // dots again.
                    if (beforeText.contains(".")) {
                        moneyInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        moneyInput.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
                    }

                    // A leading "." gets a zero in front, e.g. ".5" becomes "0.5". The cursor goes
                    // to the end of the text the nested call leaves.
                    if (beforeText.startsWith(".")) {
                        moneyInput.setText("0" + beforeText);
                        moneyInput.setSelection(moneyInput.length());
                    } else if (beforeText.contains(".") && beforeText.indexOf(".") == beforeText.lastIndexOf
                            (".") && (beforeText.length() - 1 - beforeText.indexOf(".")) > 2) {
                        // Text with exactly one dot and more than two digits after it is cut to
                        // two decimals. In "12.345" the dot sits at index 2 and 6 - 1 - 2 = 3
                        // digits follow it, so subSequence(0, 5) keeps "12.34".
                        CharSequence charSequence = beforeText.subSequence(0, beforeText.indexOf(".") + 3);
                        moneyInput.setText(charSequence);
                        moneyInput.setSelection(charSequence.length());
                    } else {
                        // Otherwise the text is kept as it is and only the cursor moves to its
                        // end.
                        moneyInput.setSelection(beforeText.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onNetroidSuccess(HttpApi.AType aType, ResultBean<?> result, String tag) {
        switch (aType) {
            case GET_MY_CASH:
                // Only a 200 code gets feedback here; other codes show nothing.
                if (result.getCode() == 200) {
                    CommonUtils.showMessage("提交成功，请关注支付宝账户");
                }


                break;
        }

    }

    @Override
    public void onHttpSuccess(HttpApi.AType aType, ResultBean<?> result, Object tag) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_ailpay_selector:
                // Each radio handles its own click and clears the other, which keeps one checked
                // with only its account field visible.
                alipayRadio.setChecked(true);
                weixinRadio.setChecked(false);
                alipayLayout.setVisibility(View.VISIBLE);
                weixinLayout.setVisibility(View.GONE);
                break;
            case R.id.img_weixin_selector:
                alipayRadio.setChecked(false);
                weixinRadio.setChecked(true);
                alipayLayout.setVisibility(View.GONE);
                weixinLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_submit:
                String account;
                // A checked type whose account field is empty counts as no choice. The same prompt
                // then appears and the method returns before any request or dialog.
                if (alipayRadio.isChecked() && alipayNumInput.length() > 0) {
                    account = alipayNumInput.getText().toString().trim();
                } else if (weixinRadio.isChecked() && weixinNumInput.length() > 0) {
                    account = weixinNumInput.getText().toString().trim();
                } else {
                    CommonUtils.showMessage("请选择账户类型");
                    return;
                }
                // Name, amount and note are sent as trimmed text.
                String realName = realNameInput.getText().toString().trim();
                String money = moneyInput.getText().toString().trim();
                String mark = markInput.getText().toString().trim();
                // The progress dialog shows only when the request was actually issued. The account
                // kind goes as ptype, "2" Alipay or "1" WeChat, as for an order payment.
                if (nKit.withdraw(account, alipayRadio.isChecked() ? "2" : "1", realName, money, mark,
                        requestTag, this)) {
                    showProgressDialog("", requestTag, TypeKit.NETROID);
                }
                break;
        }
    }
}
