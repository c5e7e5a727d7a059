/*
 * Shows the user's messages as a pull-to-refresh, paged list and tells the server they were read.
 * init finds the views, builds the adapter over mMessageList and fetches page 1. The refresh and
 * load-more listeners change page_num and call getMessage. getMessage appends each returned page
 * to that list and switches between the list and a no-data image. Whenever a page with items
 * arrives, postRead sends a second request. Every response may carry a new token, which is saved
 * to SafePreference, so each request reads the stored token first.
 */
package com.norvarex.ui.home;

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
import com.norvarex.adapter.MyMessageAdapter;
import com.norvarex.base.BaseActivity;
import com.norvarex.bean.MessageBean;
import com.norvarex.sing.AppConfig;
import com.norvarex.utils.SafePreference;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

    private ImageView back;
    private RecyclerView mRclist;
    private List<MessageBean.DataBean.ListBean> mMessageList;
    private MyMessageAdapter myAdapter;
    private ImageView im_nodata;

    @Override
    public void init() {
        back = (ImageView) findViewById(R.id.back);
        mRclist = (RecyclerView) findViewById(R.id.rv_messagelist);

        mMessageList = new ArrayList<MessageBean.DataBean.ListBean>();
        token = SafePreference.getToken(getContext());
        im_nodata = (ImageView) findViewById(R.id.im_nodata);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        mRclist.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives mMessageList; getMessage later adds to that same list and then
        // calls notifyDataSetChanged on this adapter.
        myAdapter = new MyMessageAdapter(getContext(), R.layout.item_my_message, mMessageList);
        mRclist.setAdapter(myAdapter);

        // Fetches page 1 before the listeners are attached; page_num already holds 1 from its
        // field initializer.
        getMessage();
        setOnclick();

    }

    private void setOnclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The refresh spinner closes on a fixed one-second timer, whether or not the
                // request below has answered.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //模拟一秒等待结束
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
                page_num = 1;
                // The list is cleared before the fetch so that page 1 replaces what was shown
                // instead of duplicating it; if page 1 comes back empty, the no-data image
                // appears.
                mMessageList.clear();
                getMessage();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                // Each load-more asks for the next page: starting from 1, two load-mores request
                // page 2 and then page 3, and a refresh sets it back to 1.
                page_num++;
                getMessage();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                    }
                }, 1000);
            }
        });
    }

    private SmartRefreshLayout refreshLayout;

    private String token = "";
    private int page_num = 1;

    private void getMessage() {
        // Read again on every call because each earlier response may have replaced the stored
        // token.
        token = SafePreference.getToken(this);
        final Request<String> request = NoHttp.createStringRequest(AppConfig.MESSAGE, RequestMethod.GET);
        request.add("token", token);
        request.add("page", page_num);
        request.add("limit", 10);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // Only HTTP 200 is handled; any other status code leaves the list and the views as
                // they were.
                int code = response.getHeaders().getResponseCode();
                if (code == 200) {
                    String json = response.get();
                    MessageBean messageBean = new Gson().fromJson(json, MessageBean.class);
                    // The token from the body is stored before the success check, so an error
                    // reply also updates the saved token.
                    SafePreference.saveToken(MessageActivity.this, messageBean.getToken());
                    // Success is detected by the raw substring code":0 in the body, not by a
                    // parsed field; any other body shows the server's msg in a toast.
                    if (json.contains("code\":0")) {
                        if (messageBean.getData() != null && messageBean.getData().getList().size() != 0) {
                            im_nodata.setVisibility(View.GONE);
                            mRclist.setVisibility(View.VISIBLE);
                            // A non-empty page is appended after the items already shown, and then
                            // the server is told the messages were read.
                            mMessageList.addAll(messageBean.getData().getList());
                            myAdapter.notifyDataSetChanged();
                            postRead();
                        } else {
                            // An empty page after earlier pages, as when load-more goes past the
                            // end, keeps the existing list visible; the no-data image appears only
                            // when no items have been loaded at all.
                            if (mMessageList != null && mMessageList.size() != 0) {
                                im_nodata.setVisibility(View.GONE);
                                mRclist.setVisibility(View.VISIBLE);
                                myAdapter.notifyDataSetChanged();
                            } else {
                                im_nodata.setVisibility(View.VISIBLE);
                                mRclist.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Toast.makeText(MessageActivity.this, messageBean.getMsg(), Toast.LENGTH_LONG).show();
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

    /**
     * Called only after getMessage has appended a non-empty page. Sends the token field to the
     * SET_READ endpoint and saves whatever token the reply carries.
     */
    private void postRead() {
        final Request<String> request = NoHttp.createStringRequest(AppConfig.SET_READ, RequestMethod.GET);
        request.add("token", token);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                int code = response.getHeaders().getResponseCode();
                if (code == 200) {
                    String json = response.get();
                    MessageBean messageBean = new Gson().fromJson(json, MessageBean.class);
                    SafePreference.saveToken(MessageActivity.this, messageBean.getToken());
                    if (json.contains("code\":0")) {

                    } else {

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

    @Override
    public int getLayout() {
        return R.layout.activity_message;
    }

}
