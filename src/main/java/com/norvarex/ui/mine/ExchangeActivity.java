/*
 * Shows the user's exchange records as a paged list fetched from the server, with pull-to-refresh
 * and load-more. init binds the views, builds the adapter over mExchangeList and requests page 1
 * at once. Refresh resets page_num to 1 and empties the list before fetching again, while
 * load-more raises page_num and fetches the next page. getData appends each successful page to the
 * shared list, so the adapter shows every page loaded so far, and every response also replaces the
 * stored token.
 */
package com.norvarex.ui.mine;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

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
import com.norvarex.adapter.MyChangeAdapter;
import com.norvarex.base.BaseActivity;
import com.norvarex.bean.MyExchageBean;
import com.norvarex.sing.AppConfig;
import com.norvarex.utils.SafePreference;

import java.util.ArrayList;
import java.util.List;

public class ExchangeActivity extends BaseActivity
{
    private ImageView       back;
    private RecyclerView    mRclist;
    /**
     * Backing list shared with the adapter; it is only cleared or appended in place and never
     * reassigned, so the adapter sees changes once notifyDataSetChanged is called.
     */
    private List<MyExchageBean.DataBean.ListBean> mExchangeList;
    private MyChangeAdapter mAdapter;
    private String          token      = "";
    /**
     * 1-based page index sent as the "page" parameter; reset to 1 on refresh.
     */
    private int             page_num   = 1;
    /**
     * Page count reported by the last successful response; onLoadMore compares page_num against it
     * to decide whether to request again.
     */
    private int             totalPage  = 1;
    private ImageView       im_nodata; //无数据图片
    private SmartRefreshLayout refreshLayout;

    @Override
    public int getLayout() {
        return R.layout.activity_exchange;
    }

    @Override
    public void init() {
        back = (ImageView) findViewById(R.id.back);
        mRclist = (RecyclerView) findViewById(R.id.rv_exchangelist);
        mExchangeList = new ArrayList<>();
        token = SafePreference.getToken(getContext());
        im_nodata=(ImageView)findViewById(R.id.im_nodata);
        refreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
        mRclist.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the same list reference that getData later fills.
        mAdapter = new MyChangeAdapter(getContext(), R.layout.item_my_exchange, mExchangeList);
        mRclist.setAdapter(mAdapter);
        setOnclick();
        getData();
    }

    /**
     * 点击事件
     */
    private void setOnclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The refresh spinner is closed on a fixed one-second timer, independent of when
                // the request completes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        ExchangeActivity.this.refreshLayout.finishRefresh();
                    }
                }, 1000);
                // Page reset and list clear must come before getData, or the new page 1 would be
                // appended after the old items.
                page_num = 1;
                mExchangeList.clear();
                mAdapter.notifyDataSetChanged();
                getData();
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                // A new request is made only while page_num has not passed totalPage; otherwise
                // the gesture just ends the spinner.
                if (page_num <= totalPage) {
                    page_num = page_num + 1;
                    getData();
                }
                // finishLoadMore runs after one second whether or not a request was sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                    }
                }, 1000);
            }
        });

    }

    /**
     * 获取兑换列表
     */
    private void getData() {
        // Token is reread on every call because each response may have stored a new one.
        token = SafePreference.getToken(this);
        Request<String> request = NoHttp.createStringRequest(AppConfig.GET_EXCHANGE, RequestMethod.GET);
        request.add("token", token);
        request.add("page", page_num);
        // Pages are requested 10 items at a time.
        request.add("limit", 10);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // Only HTTP 200 is handled; other codes and onFailed leave the screen unchanged.
                if (response.getHeaders().getResponseCode() == 200) {
                    String str = response.get();
                    Gson gson = new Gson();
                    MyExchageBean mr = gson.fromJson(str, MyExchageBean.class);
                    // The token from the body is saved before the code check, so it is stored even
                    // when the server reports an error.
                    SafePreference.saveToken(ExchangeActivity.this, mr.getToken());
                    // Success is judged by a substring match on the raw JSON rather than by the
                    // parsed bean.
                    if (str.contains("code\":0")) {
                        if (mr.getData() != null) {
                            totalPage = mr.getData().getTotalPage();
                        }
                        if (mr.getData() != null && mr.getData().getList().size() != 0) {
                            im_nodata.setVisibility(View.GONE);
                            mRclist.setVisibility(View.VISIBLE);
                            mExchangeList.addAll(mr.getData().getList());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page after earlier pages loaded (for example, a load-more
                            // past the last page) keeps the existing list visible; the no-data
                            // image appears only when nothing has been loaded.
                            if (mExchangeList != null && mExchangeList.size() != 0) {
                                im_nodata.setVisibility(View.GONE);
                                mRclist.setVisibility(View.VISIBLE);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                im_nodata.setVisibility(View.VISIBLE);
                                mRclist.setVisibility(View.GONE);
                            }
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
