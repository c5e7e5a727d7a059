/*
 * Shows the user's addresses as a paged list: getData requests one page of 10 and appends its
 * items to mAddressList, which the adapter displays. Pull-to-refresh and onRestart reset to page
 * 1, clear the list and load again, while load-more advances page_num as long as it has not passed
 * totalPage. Each successful response updates totalPage and chooses between the list and the
 * empty-state image. Only HTTP 200 responses whose raw JSON contains code":0 change the list.
 */
package com.norvarex.ui.mine;

import android.content.Intent;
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
import com.norvarex.adapter.MyaddressAdapter;
import com.norvarex.base.BaseActivity;
import com.norvarex.bean.MyAddressBean;
import com.norvarex.sing.AppConfig;
import com.norvarex.utils.SafePreference;

import java.util.ArrayList;
import java.util.List;

public class MyAddressActivity extends BaseActivity{

    private ImageView back;
    private RecyclerView mRclist;
    private TextView add_address;
    private List<MyAddressBean.DataBean.ListBean> mAddressList;
    private MyaddressAdapter myAdapter;

    private String token="";
    private ImageView im_nodata;
    /**
     * Page to request next; it starts at 1 and returns to 1 on every reload.
     */
    private int page_num = 1;
    /**
     * Starts at 1 and is replaced by the server's page count after each successful response.
     */
    private int totalPage = 1;
    private SmartRefreshLayout refreshLayout;

    @Override
    public void init() {
        back= (ImageView) findViewById(R.id.back);
        mRclist= (RecyclerView) findViewById(R.id.rv_addresslist);
        add_address= (TextView) findViewById(R.id.add_address);
        mAddressList=new ArrayList<>();
        token= SafePreference.getToken(getContext());

        im_nodata=  (ImageView) findViewById(R.id.im_nodata);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        mRclist.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is given the same list object, so clearing or adding to mAddressList and
        // then calling notifyDataSetChanged is how the view is updated.
        myAdapter = new MyaddressAdapter(getContext(), R.layout.item_my_address, mAddressList,token);
        mRclist.setAdapter(myAdapter);
        setOnclick();
        getData();
    }
    /**
     * Runs when the user returns to this screen, for example from AddAddressActivity, so the list
     * is rebuilt from page 1 and shows any change.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        page_num = 1;
        mAddressList.clear();
        myAdapter.notifyDataSetChanged();
        getData();
    }
    private void setOnclick(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyAddressActivity.this.finish();
            }
        });
        add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MyAddressActivity.this,AddAddressActivity.class);
                // The type extra is 1 for the add-address path started from this button.
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh indicator is closed after a fixed 1000 ms, whether or not the
                // request has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1000);

                page_num = 1;
                mAddressList.clear();
                myAdapter.notifyDataSetChanged();

                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The check is made before incrementing: with totalPage 3, a load at page_num 3
                // moves to 4 and requests page 4, after which no more pages are requested.
                if (page_num <= totalPage) {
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
    }

    private void getData(){
        // Read again on each call because every 200 response saves the token it carries.
        token= SafePreference.getToken(this);
        Request<String> getStringRequest = NoHttp.createStringRequest(AppConfig.MY_ADDRESS, RequestMethod.GET);
        getStringRequest.add("token",token);
        getStringRequest.add("page",page_num);
        getStringRequest.add("limit",10);
        request(0, getStringRequest, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    String json = response.get();
                    Gson gson = new Gson();
                    MyAddressBean addressBean = gson.fromJson(json, MyAddressBean.class);
                    // Saved before the code check, on every HTTP 200 response that has a body.
                    if (addressBean != null) {
                        SafePreference.saveToken(MyAddressActivity.this,addressBean.getToken());
                    }
                    if (json.contains("code\":0")) {
                        if (addressBean.getData() != null) {
                            // totalPage is updated before the list is checked, so the load-more
                            // guard uses the latest page count.
                            totalPage = addressBean.getData().getTotalPage();
                        }
                        // A page with items is appended; an empty page while items are already
                        // shown keeps the list visible; only an empty page with an empty list
                        // shows the empty-state image.
                        if (addressBean.getData() != null && addressBean.getData().getList().size() != 0) {
                            im_nodata.setVisibility(View.GONE);
                            mRclist.setVisibility(View.VISIBLE);
                            mAddressList.addAll(addressBean.getData().getList());
                            myAdapter.notifyDataSetChanged();
                        } else if (mAddressList != null &&mAddressList.size() != 0) {
                            im_nodata.setVisibility(View.GONE);
                            mRclist.setVisibility(View.VISIBLE);
                            myAdapter.notifyDataSetChanged();
                        } else {
                            im_nodata.setVisibility(View.VISIBLE);
                            mRclist.setVisibility(View.GONE);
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
    @Override
    public int getLayout() {
        return R.layout.activity_my_address;
    }
}
