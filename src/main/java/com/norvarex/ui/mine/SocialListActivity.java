/*
 * Paged order list. mList is the single list the adapter reads; page_num and totalPage track
 * paging, and getData appends the requested page to mList. Refresh resets page_num to 1 and clears
 * mList before fetching, while load-more advances page_num only while it is below totalPage. Each
 * reply may carry a new token, which is saved before the success check. The empty-state image and
 * the list swap visibility depending on whether mList has rows.
 */
package com.norvarex.ui.mine;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.norvarex.R;
import com.norvarex.adapter.BaseRecyclerAdapter;
import com.norvarex.base.BaseActivity;
import com.norvarex.sing.AppConfig;
import com.norvarex.utils.SafePreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Insurance orders (GET_ORDER), ten per page, with refresh and load-more; a tap opens the order.
 */
public class SocialListActivity extends BaseActivity {
    private RecyclerView mRclist;
    private ImageView im_nodata;
    private SmartRefreshLayout refreshLayout;
    /**
     * final because the adapter was built around this instance, so rows are cleared and added in
     * place rather than replaced.
     */
    private final List<OrderBean> mList = new ArrayList<>();
    private BaseRecyclerAdapter<OrderBean> myAdapter;
    /**
     * 1-based page number sent as page; limit is fixed at 10.
     */
    private int page_num = 1;
    /**
     * Starts at 1, so load-more fetches nothing until the first reply sets the real count.
     */
    private int totalPage = 1;

    @Override
    public int getLayout() {
        return R.layout.activity_social_list;
    }

    @Override
    public void init() {
        ImageView back = (ImageView) findViewById(R.id.back);
        mRclist = (RecyclerView) findViewById(R.id.rv_orderlist);
        im_nodata = (ImageView) findViewById(R.id.im_nodata);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mRclist.setLayoutManager(new LinearLayoutManager(getContext()));
        myAdapter = new BaseRecyclerAdapter<OrderBean>(getContext(), R.layout.item_social_order, mList) {
            @Override
            protected void convert(ViewHolder h, final OrderBean o) {
                // Fields are read directly: the nested classes are members of this class, so their
                // private fields are reachable here.
                h.text(R.id.tv_order_no).setText("订单编号：" + o.order_no);
                h.text(R.id.tv_total).setText("金额：" + o.total);
                h.text(R.id.tv_time).setText(o.create_time);
                h.text(R.id.tv_state).setText(o.state_name);
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SocialListActivity.this, OrderDetailActivity.class);
                        intent.putExtra("id", o.id);
                        startActivity(intent);
                    }
                });
            }
        };
        mRclist.setAdapter(myAdapter);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // The refresh spinner closes on a fixed one-second timer, not when the reply
                // arrives, so it can stop before or after the data lands.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
                page_num = 1;
                // Clearing before the fetch keeps page 1 from being appended to old rows. The
                // adapter is only notified in onSucceed, after the new rows are added.
                mList.clear();
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                // With totalPage 3, load-more fetches pages 2 and 3; further pulls only close the
                // footer.
                if (page_num < totalPage) {
                    page_num++;
                    getData();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                    }
                }, 1000);
            }
        });
        getData();
    }

    private void getData() {
        Request<String> request = NoHttp.createStringRequest(AppConfig.GET_ORDER, RequestMethod.GET);
        request.add("token", SafePreference.getToken(this));
        request.add("page", page_num);
        request.add("limit", 10);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    String json = response.get();
                    OrderListBean bean = new Gson().fromJson(json, OrderListBean.class);
                    // A token in the reply replaces the stored one even when the code check below
                    // fails.
                    if (bean.token != null) {
                        SafePreference.saveToken(SocialListActivity.this, bean.token);
                    }
                    // Success is the raw text containing code":0. Null checks on data and list let
                    // a reply without them still redraw the current rows.
                    if (json.contains("code\":0")) {
                        if (bean.data != null) {
                            // totalPage is refreshed on every successful page, so a changed page
                            // count takes effect on the next load-more.
                            totalPage = bean.data.totalPage;
                            if (bean.data.list != null) {
                                mList.addAll(bean.data.list);
                            }
                        }
                        myAdapter.notifyDataSetChanged();
                        // When no rows remain after a reply, the placeholder image shows in place
                        // of the list.
                        im_nodata.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                        mRclist.setVisibility(mList.isEmpty() ? View.GONE : View.VISIBLE);
                    } else {
                        Toast.makeText(SocialListActivity.this, bean.msg, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /** GET_ORDER response: {code, msg, token, data: {totalPage, list: [order]}}. */
    static class OrderListBean {
        private String msg;
        private String token;
        private Data data;
    }

    /**
     * Page wrapper: totalPage bounds load-more, and list may be null or empty.
     */
    static class Data {
        private int totalPage;
        private List<OrderBean> list;
    }

    /**
     * One order row. total and create_time are shown as received strings, and id is passed to the
     * detail screen.
     */
    static class OrderBean {
        private int id;
        private String order_no;
        private String total;
        private String create_time;
        private String state_name;
    }
}
