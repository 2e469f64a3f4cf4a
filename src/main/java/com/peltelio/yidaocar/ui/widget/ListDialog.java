/*
 * Builds a bottom action sheet entirely in code. ActionSheetBuilder collects a title, items, an
 * optional checked index and one click listener. create assembles a header, a list and a cancel
 * row into a ListDialog pinned full width to the bottom. Choosing an item dismisses the dialog
 * first and then calls the listener with its position. Cancel or a touch outside only dismisses.
 * Each create call builds a new dialog from the builder's current values.
 */
package com.peltelio.yidaocar.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 底部弹出的列表选择框（ActionSheet）：可带标题、标出当前选中项，点选一项后关闭并回调
 */
public class ListDialog extends Dialog {

    public ListDialog(Context context) {
        super(context);
        // Must run before any content view is set, which create does only after construction.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class ActionSheetBuilder {

        private Context context;
        private String title;
        /**
         * Starts empty, so a sheet without items shows just the title and the cancel row.
         */
        private List<String> items = new ArrayList<String>();
        private int checkedItem = -1;
        private AdapterView.OnItemClickListener listener;

        public ActionSheetBuilder(Context context) {
            this.context = context;
        }

        public ActionSheetBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ActionSheetBuilder setItems(String[] items, AdapterView.OnItemClickListener listener) {
            // Arrays.asList wraps the array and the List overload then copies it, so later changes
            // to the array do not reach the dialog.
            return setItems(Arrays.asList(items), listener);
        }

        public ActionSheetBuilder setItems(int arrayRes, AdapterView.OnItemClickListener listener) {
            return setItems(context.getResources().getStringArray(arrayRes), listener);
        }

        public ActionSheetBuilder setItems(List<String> items, AdapterView.OnItemClickListener listener) {
            // Copied, so the caller's later changes to its list do not show in the sheet. items
            // must not be null here.
            this.items = new ArrayList<String>(items);
            this.listener = listener;
            return this;
        }

        /** 当前选中项的下标，-1 表示无 */
        public ActionSheetBuilder setCheckedItem(int index) {
            this.checkedItem = index;
            return this;
        }

        public ListDialog create() {
            final ListDialog dialog = new ListDialog(context);
            int pad = dp(12);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            // A null title leaves out the header view entirely, while an empty string still adds
            // an empty header.
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextColor(Color.parseColor("#666666"));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(pad, pad, pad, pad);
                root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // An index outside 0..size-1 falls back to the plain layout with no radio marks. With
            // 3 items, both 3 and -1 show none.
            boolean showCheck = checkedItem >= 0 && checkedItem < items.size();
            ListView listView = new ListView(context);
            listView.setAdapter(new ArrayAdapter<String>(context, showCheck
                    ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, items));
            if (showCheck) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setItemChecked(checkedItem, true);
                // Scrolls so that the checked item is in view in a long list.
                listView.setSelection(checkedItem);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismisses before the listener runs. position indexes the items list as given
                    // to setItems.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(parent, view, position, id);
                    }
                }
            });
            // Height 0 with weight 1 lets the list take the space left between the header and the
            // cancel row.
            root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

            TextView cancelView = new TextView(context);
            cancelView.setText("取消");
            cancelView.setTextColor(Color.parseColor("#333333"));
            cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            cancelView.setGravity(Gravity.CENTER);
            cancelView.setPadding(pad, pad, pad, pad);
            cancelView.setBackgroundColor(Color.parseColor("#EEEEEE"));
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            root.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                // Bottom gravity and full width make the dialog sit as a sheet along the lower
                // edge.
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        /**
         * Converts dp to whole pixels by truncating: 12dp at density 2 gives 24.
         */
        private int dp(float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
