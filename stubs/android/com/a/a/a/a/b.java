/* Stand-in for BaseRecyclerViewAdapterHelper 1.9.x (com.github.CymChad:BaseRecyclerViewAdapterHelper, not served),
 * under the obfuscated names the code uses: b = BaseViewHolder, a row holder with a view cache.
 * Members: c(int) = getView; a(int, CharSequence) = setText; a(int, OnClickListener) = setOnClickListener. */
package com.a.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class b extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    public b(View itemView) {
        super(itemView);
    }

    public View c(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public b a(int viewId, CharSequence value) {
        ((TextView) c(viewId)).setText(value);
        return this;
    }

    public b a(int viewId, View.OnClickListener listener) {
        c(viewId).setOnClickListener(listener);
        return this;
    }
}
