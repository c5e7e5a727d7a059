/*
 * Loads a paged list of goods from the server into a grid and opens a detail screen when an item
 * is tapped. The grid's adapter is built over the same hotInfoList that getHotgoods fills, so each
 * reply updates the list in place and then notifies the adapter. Pull-to-refresh resets to page 1,
 * load-more advances page_num while it is below totalPage, and both call getHotgoods. totalPage
 * comes from the last successful reply. The host activity must be a BaseActivity, because requests
 * are sent through it.
 */
package com.norvarex.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.norvarex.R;
import com.norvarex.adapter.HotGoodsAdapter;
import com.norvarex.base.BaseActivity;
import com.norvarex.base.BaseFragment;
import com.norvarex.bean.GoodsListBean;
import com.norvarex.sing.AppConfig;
import com.norvarex.ui.goods.GoodsDetailActivity;
import com.norvarex.utils.SafePreference;
import com.norvarex.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class GoodsFragment extends BaseFragment {

    private Context context;
    private String token = "";
    private NoScrollGridView gridview;
    /**
     * Shared with the adapter as the same instance, so it is only ever cleared or appended to and
     * never reassigned; a new list would leave the grid showing stale rows.
     */
    private List<GoodsListBean.DataBean.ListBean> hotInfoList;
    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter layput_class;
    /**
     * One-based page number sent as the "page" parameter; each request asks for 10 items.
     */
    private int page_num = 1;
    private HotGoodsAdapter adapter;
    private GoodsListBean goodsListBean;
    private int totalPage = 1;

    @Override
    public void init(View view) {
        // Kept because getHotgoods casts it to BaseActivity to send requests, and the item click
        // uses it to build the Intent.
        context = getActivity();
        token = SafePreference.getToken(getContext());
        gridview = view.findViewById(R.id.gridview);
        hotInfoList = new ArrayList<>();
        refreshLayout = view.findViewById(R.id.refreshLayout);
        layput_class = view.findViewById(R.id.layput_class);
        adapter = new HotGoodsAdapter(getContext(), hotInfoList);
        gridview.setAdapter(adapter);
        setOnclick();
        getHotgoods();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and reloads from page 1 (the reply replaces the list).
        page_num = 1;
        getHotgoods();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_goods;
    }

    private void setOnclick() {
        layput_class.setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // The spinner is stopped after a fixed one second, whether or not the reply has
                // arrived.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
                page_num = 1;
                // The grid is emptied at once rather than when the reply arrives.
                hotInfoList.clear();
                adapter.notifyDataSetChanged();
                getHotgoods();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // totalPage starts at 1 and is only updated from a successful response, so before
                // the first reply no further page is requested.
                if (page_num < totalPage) {
                    page_num++;
                    getHotgoods();
                }
                // Scheduled even when no page was requested, so the load-more footer always closes
                // after one second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                    }
                }, 1000);
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                // position indexes hotInfoList directly, which holds because the adapter renders
                // that same list.
                intent.putExtra("id", hotInfoList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 获取热门商品
     */
    private void getHotgoods() {
        Request<String> request = NoHttp.createStringRequest(AppConfig.GOODS_LIST, RequestMethod.GET);
        request.add("page", page_num);
        request.add("limit", 10);
        ((BaseActivity) context).request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                int responseCode = response.getHeaders().getResponseCode();
                // Non-200 replies and failures leave the list and totalPage untouched.
                if (responseCode == 200) {
                    String json = response.get();
                    Gson gson = new Gson();
                    goodsListBean = gson.fromJson(json, GoodsListBean.class);
                    // Success is detected by a substring test on the raw JSON, not by the parsed
                    // bean.
                    if (json.contains("code\":0")) {
                        // Page 1 replaces the list; later pages append to it.
                        if (page_num == 1) {
                            hotInfoList.clear();
                        }
                        if (goodsListBean.getData() != null) {
                            // Example: totalPage 3 and page_num 1; load-more requests page 2, then
                            // page 3, and after that the page_num < totalPage check stops further
                            // requests.
                            totalPage = goodsListBean.getData().getTotalPage();
                        }
                        // An empty page adds nothing and skips the adapter notification.
                        if (goodsListBean.getData() != null && goodsListBean.getData().getList().size() != 0) {
                            hotInfoList.addAll(goodsListBean.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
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
}
