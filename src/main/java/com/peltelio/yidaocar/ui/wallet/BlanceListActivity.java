/*
 * Lists the user's balance bill entries page by page. initList creates an empty
 * BillDetailsListBean as the adapter's backing data, requests the first page and turns on the
 * adapter's load-more, which asks for the current pageIndex each time the list nears its end.
 * onNetroidSuccess handles each GET_USER_BALANCE_LIST reply: it advances pageIndex, adds the rows
 * through the adapter, and shows an empty view when there are no rows at all. BillDetailsAdapter
 * maps each BillDetailsBean to one row of blance_billdetails_listitem.
 */
package com.peltelio.yidaocar.ui.wallet;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.BillDetailsBean;
import com.peltelio.yidaocar.entity.BillDetailsListBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

public class BlanceListActivity extends BaseNetActivity {
    private ComTitleLayout titleLayout;
    private RecyclerView recyclerView;
    private BillDetailsAdapter adapter;
    private BillDetailsListBean billDetails;

    /**
     * The same tag goes with each bill request and with the progress dialog.
     */
    private String requestTag = "TAG_GET_USER_BALANCE_LIST"; //请求使用
    /**
     * The next page to ask for. It starts at 1 and moves forward only after a successful reply, so
     * a page whose request fails is requested again on the next load-more.
     */
    private int pageIndex = 1;
    private int pageSize = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listactivity_blance);
        initTitle();
        initList();
    }

    private void initTitle() {
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleLayout.getMiddleText().setText("账单明细");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

    private void initList() {
        billDetails = new BillDetailsListBean();
        // The dialog is shown only when getBillDetails reports that the request went out.
        if (nKit.getBillDetails(pageIndex, requestTag, this)) {
            showProgressDialog("", requestTag, TypeKit.NETROID);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BillDetailsAdapter(R.layout.blance_billdetails_listitem, billDetails);
        recyclerView.setAdapter(adapter);
        // Load-more works in pages of pageSize rows. The listener below reuses pageIndex, which
        // the success callback has already moved to the following page.
        adapter.openLoadMore(pageSize, true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                nKit.getBillDetails(pageIndex, requestTag, BlanceListActivity.this);
            }
        });
    }

    @Override
    public void onHttpSuccess(HttpApi.AType aType, ResultBean<?> result, Object tag) {

    }

    /**
     * 获取用户余额明细
     */
    @Override
    public void onNetroidSuccess(HttpApi.AType aType, ResultBean<?> result, String tag) {
        switch (aType) {
            case GET_USER_BALANCE_LIST:
                if (result != null) {
                    if (result.getCode() == 200 && result.getResult() != null) {
                        BillDetailsListBean billDetailsList = (BillDetailsListBean) result.getResult();
                        // pageIndex is advanced before the rows are added, so the next load-more
                        // asks for the following page: after page 1 returns, load-more requests
                        // page 2.
                        pageIndex += 1;
                        // Each page is added to the rows shown; a short page ends the paging.
                        adapter.notifyDataChangedAfterLoadMore(billDetailsList, billDetailsList.size() >= pageSize);
                        // Any empty view left from an earlier empty reply is hidden first. A new
                        // one is set below only if the total row count is still zero.
                        if (adapter.getEmptyView() != null) {
                            adapter.getEmptyView().setVisibility(View.GONE);
                        }
                        //数据为空添加
                        if (adapter.getData().size() == 0) {
                            View emptyView = LayoutInflater.from(this).inflate(R.layout.com_empty_view,
                                    (ViewGroup) recyclerView.getParent(), false);
                            adapter.setEmptyView(emptyView);
                        }
                    } else {
                        // A code other than 200, or a 200 without a result, shows the server
                        // message. A null result is ignored.
                        CommonUtils.showMessage(result.getMsg());
                    }
                }
                break;
        }

    }

    class BillDetailsAdapter extends BaseQuickAdapter {
        public BillDetailsAdapter(int layoutResId, BillDetailsListBean data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            // Items arrive untyped through the raw adapter, so each one is cast to BillDetailsBean
            // before binding.
            bindItem(helper, (BillDetailsBean) item);
        }

        protected void bindItem(BaseViewHolder helper, BillDetailsBean item) {
            helper.setText(R.id.order_id, item.getId())
                    .setText(R.id.pay_describe, item.getContent())
                    .setText(R.id.payment_by, "支付方式：" + item.getType())
                    .setText(R.id.time, item.getTime()).setText(R.id.amount, item.getAmount());
        }
    }
}
