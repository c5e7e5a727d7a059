/*
 * Lists the user's score records page by page, ten per request, beneath a total score read from
 * preferences. init builds the list and adapter, then fetches page 1. Pull-to-refresh resets to
 * page 1 and clears the rows before fetching again, and load-more advances page_num and fetches
 * the next page. Each successful reply is appended to the same row list, and its token is written
 * back to preferences, which is why getData reads the token again before every request.
 */
package com.norvarex.ui.mine;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.norvarex.adapter.MyjifenAdapter;
import com.norvarex.base.BaseActivity;
import com.norvarex.bean.Myfen;
import com.norvarex.sing.AppConfig;
import com.norvarex.utils.SafePreference;

import java.util.ArrayList;
import java.util.List;

public class MyfenActivity extends BaseActivity {

    private ImageView back;
    /**
     * Rows shown by the adapter; the list is created once in init and afterwards only cleared or
     * appended to, and each change is followed by notifyDataSetChanged.
     */
    private List<Myfen.DataBean.ListBean> mScoreList;
    private RecyclerView mRclist;
    private MyjifenAdapter mAdapter;
    private TextView tv_allScore;
    private String token = "";
    /**
     * Page sent on the next getData call; it starts at 1, is reset to 1 by a refresh and is raised
     * by one on each accepted load-more.
     */
    private int page_num = 1;
    /**
     * Page count last reported by the server; it stays 1 until the first successful reply arrives.
     */
    private int totalPage = 1;
    private SmartRefreshLayout refreshLayout;

    @Override
    public int getLayout() {
        return R.layout.activity_myfen;
    }

    @Override
    public void init() {
        back = (ImageView) findViewById(R.id.back);
        mRclist = (RecyclerView) findViewById(R.id.rv_jifenlist);
        mScoreList = new ArrayList<>();
        token = SafePreference.getToken(getContext());
        tv_allScore = (TextView) findViewById(R.id.tv_allScore);
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        mRclist.setLayoutManager(new LinearLayoutManager(getContext()));
        // The stored score is turned into a String by concatenation because setText(int) would
        // treat the number as a resource id.
        tv_allScore.setText(SafePreference.getInteger(this, "score")+"");
        mAdapter = new MyjifenAdapter(getContext(), R.layout.item_my_jifen, mScoreList);
        mRclist.setAdapter(mAdapter);
        setOnclick();
        getData();
    }

    private void setOnclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 刷新数据
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The spinner is closed after a fixed 1000 ms whatever the request does, so it
                // does not wait for the page to arrive.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 拿到当前操作的刷新对象
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
                // The page counter and rows are reset before fetching, so the new page 1 replaces
                // the old rows instead of being appended after them.
                page_num = 1;
                mScoreList.clear();
                mAdapter.notifyDataSetChanged();
                getData();
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: with totalPage 3 and page_num 1, page_num becomes 2 and page 2 is
                // requested. When the check fails, no request is sent, but the footer is still
                // closed after 1 s.
                if (page_num <= totalPage) {
                    page_num = page_num + 1;
                    getData();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 拿到当前操作的刷新对象
                        refreshLayout.finishLoadMore();
                    }
                }, 1000);
            }
        });
    }

    private void getData() {
        // The token is read again on every call because each successful reply overwrites it in
        // preferences.
        token = SafePreference.getToken(this);
        Request<String> request = NoHttp.createStringRequest(AppConfig.GET_SCORE, RequestMethod.GET);
        request.add("token", token);
        request.add("page", page_num);
        request.add("limit", 10);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                int responseCode = response.getHeaders().getResponseCode();
                if (responseCode == 200) {
                    String json = response.get();
                    // The body is parsed and its token saved before the success test, so a token
                    // is stored even when the server reports another code. Success is judged by
                    // finding the text code":0 in the raw body, not by a parsed field.
                    Myfen mEntity = new Gson().fromJson(json, Myfen.class);
                    SafePreference.saveToken(MyfenActivity.this,mEntity.getToken());
                    if (json.contains("code\":0")) {
                        if (mEntity.getData() != null) {
                            totalPage = mEntity.getData().getTotalPage();
                            // An empty page leaves the rows untouched; a non-empty page is
                            // appended after the rows already shown.
                            if (mEntity.getData().getList().size() != 0) {
                                mScoreList.addAll(mEntity.getData().getList());
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            // Failures, and replies other than HTTP 200, change nothing on screen; the rows stay
            // as they were.
            @Override
            public void onFailed(int what, Response<String> response) {

            }

            @Override
            public void onFinish(int what) {

            }
        });
    }
}
