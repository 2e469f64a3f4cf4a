/*
 * Shows a title-less dialog where the user types a remark. Confirming trims the text, hands it to
 * the host activity through OnRemarkListener, and dismisses the dialog.
 */
package com.peltelio.yidaocar.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.peltelio.yidaocar.R;

public class RemarkDialogFragment extends DialogFragment implements
		View.OnClickListener, TextView.OnEditorActionListener {

	public static interface OnRemarkListener {
		public void onRemarkConfirmed(String remark);
	}
	
	private Activity mActivity;
	private OnRemarkListener listener;

	// views

	private TextView confirmText;
	private EditText remarkEdit;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// The host activity must implement OnRemarkListener. Otherwise this cast throws
		// ClassCastException when the dialog attaches.
		listener = (OnRemarkListener) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Holo_Light_Dialog_MinWidth);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_remark_layout, container);

		initViews(v);

		getDialog().setTitle(null);
		// The transparent window background leaves only the layout's own background visible around
		// the content.
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		return v;
	}

	private void initViews(View v) {

		remarkEdit = (EditText) v.findViewById(R.id.et_user_remark);
		confirmText = (TextView) v.findViewById(R.id.tv_goods_confirm);
		confirmText.setOnClickListener(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves editor actions to the default handling.
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_goods_confirm:
			// The trimmed text is passed even when empty, so the listener must handle an empty
			// remark.
			String remark = remarkEdit.getText().toString().trim();
			listener.onRemarkConfirmed(remark);
			dismiss();
			break;
		}
	}
}
