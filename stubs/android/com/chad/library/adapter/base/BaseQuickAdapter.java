/* Stand-in for BaseRecyclerViewAdapterHelper 1.9.x (com.github.CymChad:BaseRecyclerViewAdapterHelper, not served):
 * BaseQuickAdapter, a RecyclerView adapter over one row layout and a data list, with row clicks, paged load-more
 * and an empty view. */
package com.chad.library.adapter.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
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
    private RequestLoadMoreListener loadMoreListener;
    private OnRecyclerViewItemClickListener itemClickListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /** Fills one row from its item. */
    protected abstract void convert(BaseViewHolder helper, T item);

    /** Pages of pageSize rows: when the last row of a full page is shown, the load-more listener is asked once. */
    public void openLoadMore(int pageSize, boolean enable) {
        this.pageSize = pageSize;
        this.nextLoadEnable = enable;
    }

    public void openLoadMore(boolean enable) {
        this.nextLoadEnable = enable;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** The live data list (changes to it show after the next notify). */
    public List<T> getData() {
        return data;
    }

    /** Replaces the data; paging starts over (load-more opens again if a listener is set). */
    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        loadingMore = false;
        if (loadMoreListener != null) {
            nextLoadEnable = true;
        }
        notifyDataSetChanged();
    }

    /** Appends a loaded page; isNextLoad says whether more pages may follow. */
    public void notifyDataChangedAfterLoadMore(List<T> more, boolean isNextLoad) {
        if (more != null) {
            data.addAll(more);
        }
        nextLoadEnable = isNextLoad;
        loadingMore = false;
        notifyDataSetChanged();
    }

    /** A load ended with nothing to add; isNextLoad says whether more pages may follow. */
    public void notifyDataChangedAfterLoadMore(boolean isNextLoad) {
        nextLoadEnable = isNextLoad;
        loadingMore = false;
        notifyDataSetChanged();
    }

    /** Shown as the only row while the data is empty. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        emptyViewType++;
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyView;
    }

    private boolean showsEmptyView() {
        return emptyView != null && data.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Netroid's adapter adds a loading row after the data while load-more is open, and counts
        // header and footer views. Here the count is only the data, or 1 for the empty view, and
        // load-more is asked from the last data row instead.
        return showsEmptyView() ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmptyView() ? emptyViewType : TYPE_ITEM;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_ITEM && emptyView != null) {
            ViewParent oldParent = emptyView.getParent();
            if (oldParent instanceof ViewGroup && oldParent != parent) {
                ((ViewGroup) oldParent).removeView(emptyView);
            }
            return new BaseViewHolder(emptyView);
        }
        final BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION && position < data.size()) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        convert(holder, data.get(position));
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
                loadMoreListener.onLoadMoreRequested();
            }
        });
    }
}
