/* Stand-in for BaseRecyclerViewAdapterHelper 1.9.x (com.github.CymChad:BaseRecyclerViewAdapterHelper, not served),
 * under the obfuscated names the code uses: a_2 = BaseQuickAdapter, a RecyclerView adapter over one row layout and
 * a data list, with row clicks, paged load-more and an empty view.
 * Members: b(b, T) = convert; a(int, boolean) / a(boolean) = openLoadMore; a(c) = setOnLoadMoreListener;
 * a(a_3) = setOnRecyclerViewItemClickListener; b() = getData; a(List) = setNewData;
 * a(List, boolean) / b(boolean) = notifyDataChangedAfterLoadMore; a(View) = setEmptyView; h() = getEmptyView;
 * e() = notifyDataSetChanged. */
package com.a.a.a.a;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2<T> extends RecyclerView.Adapter<b> {

    /** Load-more listener (RequestLoadMoreListener); a() = onLoadMoreRequested. */
    public interface c {
        void a();
    }

    /** Row click listener (OnRecyclerViewItemClickListener); a(view, position) = onItemClick. */
    public interface a_3 {
        void a(View view, int position);
    }

    private static final int TYPE_ITEM = 0;
    /** The empty view's type; each new empty view gets a type of its own so no stale holder is reused. */
    private static final int TYPE_EMPTY_BASE = 0x0eee0000;

    protected final int layoutResId;
    private List<T> data;
    private View emptyView;
    private int emptyViewType = TYPE_EMPTY_BASE;

    private int pageSize = -1;
    private boolean nextLoadEnable;
    private boolean loadingMore;
    private c loadMoreListener;
    private a_3 itemClickListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public a_2(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /** Fills one row from its item. */
    protected abstract void b(b helper, T item);

    /** Pages of pageSize rows: when the last row of a full page is shown, the load-more listener is asked once. */
    public void a(int pageSize, boolean enable) {
        this.pageSize = pageSize;
        this.nextLoadEnable = enable;
    }

    public void a(boolean enable) {
        this.nextLoadEnable = enable;
    }

    public void a(c listener) {
        this.loadMoreListener = listener;
    }

    public void a(a_3 listener) {
        this.itemClickListener = listener;
    }

    /** The live data list (changes to it show after the next notify). */
    public List<T> b() {
        return data;
    }

    /** Replaces the data; paging starts over (load-more opens again if a listener is set). */
    public void a(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        loadingMore = false;
        if (loadMoreListener != null) {
            nextLoadEnable = true;
        }
        notifyDataSetChanged();
    }

    /** Appends a loaded page; isNextLoad says whether more pages may follow. */
    public void a(List<T> more, boolean isNextLoad) {
        if (more != null) {
            data.addAll(more);
        }
        nextLoadEnable = isNextLoad;
        loadingMore = false;
        notifyDataSetChanged();
    }

    /** A load ended with nothing to add; isNextLoad says whether more pages may follow. */
    public void b(boolean isNextLoad) {
        nextLoadEnable = isNextLoad;
        loadingMore = false;
        notifyDataSetChanged();
    }

    /** Shown as the only row while the data is empty. */
    public void a(View emptyView) {
        this.emptyView = emptyView;
        emptyViewType++;
        notifyDataSetChanged();
    }

    public View h() {
        return emptyView;
    }

    public void e() {
        notifyDataSetChanged();
    }

    private boolean showsEmptyView() {
        return emptyView != null && data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return showsEmptyView() ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmptyView() ? emptyViewType : TYPE_ITEM;
    }

    @Override
    public b onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_ITEM && emptyView != null) {
            ViewParent oldParent = emptyView.getParent();
            if (oldParent instanceof ViewGroup && oldParent != parent) {
                ((ViewGroup) oldParent).removeView(emptyView);
            }
            return new b(emptyView);
        }
        final b holder = new b(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION && position < data.size()) {
                    itemClickListener.a(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(b holder, int position) {
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        b(holder, data.get(position));
        if (position == data.size() - 1) {
            requestMoreIfDue();
        }
    }

    private void requestMoreIfDue() {
        if (!nextLoadEnable || loadingMore || loadMoreListener == null || data.size() < pageSize) {
            return;
        }
        loadingMore = true;
        // Asked after the current layout pass, so the listener may change the data right away.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!nextLoadEnable || loadMoreListener == null) {
                    loadingMore = false;
                    return;
                }
                loadMoreListener.a();
            }
        });
    }
}
