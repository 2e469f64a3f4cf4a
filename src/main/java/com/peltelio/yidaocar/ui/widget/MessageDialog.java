/*
 * Builds a MessageDialog from values the ConfirmDialog builder collects. The setters only store
 * fields and return the builder for chaining, and nothing is inflated until create is called.
 * create inflates the com_message_dialog layout, shows either the custom content view or the
 * message text but never both, and wires each button through bindButton. Setters called after
 * create do not change a dialog that is already built.
 */
package com.peltelio.yidaocar.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peltelio.yidaocar.R;

/**
 * 提示对话框：标题、内容（文字或自定义视图）以及确定/取消按钮，由 ConfirmDialog 构建。
 */
public class MessageDialog extends Dialog {

    /**
     * Applies the MessageDialogStyle theme; the builder always creates dialogs through this
     * constructor.
     */
    public MessageDialog(Context context) {
        super(context, R.style.MessageDialogStyle);
    }

    /**
     * 构建器。按钮点击先回调监听器（可为 null），再关闭对话框。
     */
    public static class ConfirmDialog {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private View contentView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnCancelListener cancelListener;
        /**
         * Defaults to true, so the back key and outside taps can close the dialog unless
         * setCancelable(false) is called.
         */
        private boolean cancelable = true;

        public ConfirmDialog(Context context) {
            this.context = context;
        }

        public ConfirmDialog setTitle(String title) {
            this.title = title;
            return this;
        }

        public ConfirmDialog setTitle(int titleRes) {
            // Resource setters resolve their text immediately through the builder's context, so
            // that context must be non-null before any int overload is used.
            this.title = context.getText(titleRes);
            return this;
        }

        public ConfirmDialog setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public ConfirmDialog setMessage(int messageRes) {
            this.message = context.getText(messageRes);
            return this;
        }

        public ConfirmDialog setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            // Setting the text is what makes the button appear; with a null listener the button
            // still closes the dialog.
            this.positiveText = context.getText(textRes);
            this.positiveListener = listener;
            return this;
        }

        public ConfirmDialog setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getText(textRes);
            this.negativeListener = listener;
            return this;
        }

        public ConfirmDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /** 自定义内容视图，显示在内容文字的位置 */
        public ConfirmDialog setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public ConfirmDialog setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MessageDialog create() {
            // Same as create(true): outside taps cancel the dialog whenever it is cancelable.
            return create(true);
        }

        /**
         * @param cancelOnTouchOutside 点击对话框外部是否取消
         */
        public MessageDialog create(boolean cancelOnTouchOutside) {
            final MessageDialog dialog = new MessageDialog(context);
            // Inflated without a parent, so the layout only gets real layout params once
            // setContentView attaches it.
            View layout = LayoutInflater.from(context).inflate(R.layout.com_message_dialog, null);

            TextView titleView = (TextView) layout.findViewById(R.id.dialog_title);
            // TextUtils.isEmpty treats null and "" alike, so an unset title and an empty one both
            // hide the title view.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }

            TextView messageView = (TextView) layout.findViewById(R.id.dialog_message);
            FrameLayout contentLayout = (FrameLayout) layout.findViewById(R.id.dialog_content);
            // A custom view takes priority, and any message that was also set is ignored.
            if (contentView != null) {
                messageView.setVisibility(View.GONE);
                // Added full width and wrap height, whatever layout params the view already
                // carries.
                contentLayout.addView(contentView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                contentLayout.setVisibility(View.GONE);
                messageView.setText(message);
            }

            bindButton(dialog, (Button) layout.findViewById(R.id.dialog_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.dialog_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // With one button or none there is nothing to separate, so the divider is removed.
            if (positiveText == null || negativeText == null) {
                layout.findViewById(R.id.dialog_button_divider).setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            // Both flags are required; e.g. setCancelable(false) with create(true) gives false, so
            // only the buttons can close the dialog.
            dialog.setCanceledOnTouchOutside(cancelable && cancelOnTouchOutside);
            // Fires on cancel, such as the back key or an outside tap, not when a button dismisses
            // the dialog.
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            return dialog;
        }

        private void bindButton(final MessageDialog dialog, Button button, CharSequence text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // A null text means the setter for this button was never called, so the button is
            // hidden and gets no click handler.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first, with the dialog and BUTTON_POSITIVE or
                    // BUTTON_NEGATIVE, so it can still read the dialog before it closes.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Checked because the listener may already have dismissed the dialog.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
