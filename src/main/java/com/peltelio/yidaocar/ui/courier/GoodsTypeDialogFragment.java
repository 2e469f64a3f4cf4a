/*
 * Dialog that lets the user pick a goods type, either one of five preset labels or a custom name
 * typed after tapping the sixth option, and reports it to the host activity through
 * GoodsTypeListener. The host is captured in onAttach, so it must implement that interface. A
 * preset tap reports its label and closes the dialog at once; the custom path reports only on
 * confirm, and only when the name is not empty.
 */
package com.peltelio.yidaocar.ui.courier;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.ScreenUtil;

public class GoodsTypeDialogFragment extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    private GoodsTypeListener listener;
    private Activity activity;
    private LinearLayout customTypeLayout;
    private TextView goodsType1Text, goodsType2Text, goodsType3Text, goodsType4Text, goodsType5Text, goodsType6Text;
    private EditText goodsTypeEdit;
    private TextView confirmText;
    private String selectedType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The cast throws ClassCastException if the host does not implement GoodsTypeListener;
        // CourierActivity does.
        listener = (GoodsTypeListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goods_info_layout, container);
        bindViews(view);
        getDialog().setTitle(null);
        // A transparent window background and no title leave only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    private void bindViews(View view) {
        customTypeLayout = (LinearLayout) view.findViewById(R.id.ll_goods_type);
        goodsType1Text = (TextView) view.findViewById(R.id.tv_goods_type1);
        goodsType2Text = (TextView) view.findViewById(R.id.tv_goods_type2);
        goodsType3Text = (TextView) view.findViewById(R.id.tv_goods_type3);
        goodsType4Text = (TextView) view.findViewById(R.id.tv_goods_type4);
        goodsType5Text = (TextView) view.findViewById(R.id.tv_goods_type5);
        goodsType6Text = (TextView) view.findViewById(R.id.tv_goods_type6);
        goodsTypeEdit = (EditText) view.findViewById(R.id.et_goods_type7);
        confirmText = (TextView) view.findViewById(R.id.tv_goods_confirm);

        goodsType1Text.setOnClickListener(this);
        goodsType2Text.setOnClickListener(this);
        goodsType3Text.setOnClickListener(this);
        goodsType4Text.setOnClickListener(this);
        goodsType5Text.setOnClickListener(this);
        goodsType6Text.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves editor actions to default handling.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Preset cases break to the shared notify-and-dismiss at the end of the method.
        switch (v.getId()) {
            case R.id.tv_goods_type1:
                selectedType = goodsType1Text.getText().toString().trim();
                break;
            case R.id.tv_goods_type2:
                selectedType = goodsType2Text.getText().toString().trim();
                break;
            case R.id.tv_goods_type3:
                selectedType = goodsType3Text.getText().toString().trim();
                break;
            case R.id.tv_goods_type4:
                selectedType = goodsType4Text.getText().toString().trim();
                break;
            case R.id.tv_goods_type5:
                selectedType = goodsType5Text.getText().toString().trim();
                break;
            case R.id.tv_goods_type6:
                // The sixth option only reveals the custom name field and restyles itself;
                // returning here keeps the dialog open and reports nothing.
                customTypeLayout.setVisibility(View.VISIBLE);
                goodsType6Text.setTextColor(Color.WHITE);
                goodsType6Text.setBackground(ScreenUtil.getDrawable(R.drawable.txt_bg_goods_default));
                return;
            case R.id.tv_goods_confirm:
                selectedType = goodsTypeEdit.getText().toString().trim();
                // An empty custom name keeps the dialog open with a prompt.
                if (TextUtils.isEmpty(selectedType)) {
                    CommonUtils.showMessage("请输入物品名称");
                    return;
                }
                break;
        }
        listener.onTypeSelected(selectedType);
        dismiss();
    }

    /**
     * Implemented by the hosting activity; it receives the trimmed type name.
     */
    public interface GoodsTypeListener {
        void onTypeSelected(String goodsType);
    }
}
