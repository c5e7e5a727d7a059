/*
 * Shows the details of one order, identified by the "id" intent extra, in a fixed set of text
 * views plus a list of fee rows. init looks up the views and calls getData once. The GET_ORDERINFO
 * reply is parsed and its token saved; when the body reports code 0, every field is filled and a
 * fee adapter is bound. The order type decides the insurance label and whether the base and month
 * sections are shown.
 */
package com.norvarex.ui.mine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.norvarex.R;
import com.norvarex.adapter.MyOrderNextAdapter;
import com.norvarex.base.BaseActivity;
import com.norvarex.bean.OrderDetailBean;
import com.norvarex.sing.AppConfig;
import com.norvarex.utils.SafePreference;
import com.norvarex.widget.AutoLinearLayoutManager;

public class OrderDetailActivity extends BaseActivity {
    private ImageView back;
    private String token = "";
    private RecyclerView mRclist;
    private MyOrderNextAdapter mAdapter;
    /**
     * Order to load, taken from the launching intent's "id" extra; it is 0 when the extra is
     * absent.
     */
    private int id = 0;
    /**
     * Detail fields, filled once by getData's success callback; until the reply arrives they keep
     * the layout's text.
     */
    private TextView tv_order_cn, tv_city, tv_name, tv_number, tv_qiye, tv_type, tv_mouth, tv_mouthnumber, tv_jishu, tv_bili, tv_singmoney,
        tv_money, tv_score, tv_allmoney,tv_totalfee;
    /**
     * Sections whose visibility is changed only for orders whose type is not 0.
     */
    private LinearLayout ll_base, ll_moth;

    @Override
    public int getLayout() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void init() {
        back = (ImageView) findViewById(R.id.back);
        token = SafePreference.getToken(getContext());
        id = getIntent().getIntExtra("id", 0);
        tv_order_cn = (TextView) findViewById(R.id.tv_order_cn);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_qiye = (TextView) findViewById(R.id.tv_qiye);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_mouth = (TextView) findViewById(R.id.tv_mouth);
        tv_mouthnumber = (TextView) findViewById(R.id.tv_mouthnumber);
        tv_jishu = (TextView) findViewById(R.id.tv_jishu);
        tv_bili = (TextView) findViewById(R.id.tv_bili);
        tv_singmoney = (TextView) findViewById(R.id.tv_singmoney);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_allmoney = (TextView) findViewById(R.id.tv_allmoney);
        mRclist = (RecyclerView) findViewById(R.id.rv_list);
        ll_base = (LinearLayout) findViewById(R.id.ll_base);
        ll_moth = (LinearLayout) findViewById(R.id.ll_moth);
        tv_totalfee=(TextView)findViewById(R.id.tv_totalfee);
        // Only the layout manager is set here; the adapter is attached in the reply callback, so
        // the fee list stays empty until a successful reply.
        mRclist.setLayoutManager(new AutoLinearLayoutManager(getContext()));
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
    }

    private void getData() {
        // The token is read again because each successful reply writes a new one to preferences.
        token = SafePreference.getToken(this);
        Request<String> request = NoHttp.createStringRequest(AppConfig.GET_ORDERINFO, RequestMethod.GET);
        request.add("token", token);
        request.add("id", id);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                int responseCode = response.getHeaders().getResponseCode();
                if (responseCode == 200) {
                    String json = response.get();
                    // The reply is parsed and its token saved before the code":0 text check, so
                    // the token is stored even when the server reports another code.
                    OrderDetailBean mEntity = new Gson().fromJson(json, OrderDetailBean.class);
                    SafePreference.saveToken(OrderDetailActivity.this,mEntity.getToken());
                    if (json.contains("code\":0")) {
                        // Labels are prefixed or suffixed in Chinese: order number here, and
                        // below, the yuan unit and a total-payment heading.
                        tv_order_cn.setText("订单编号：" + mEntity.getData().getOrder_cn());
                        tv_city.setText(mEntity.getData().getCity());
                        tv_name.setText(mEntity.getData().getName());
                        tv_number.setText(mEntity.getData().getCard_no());
                        tv_qiye.setText(mEntity.getData().getCid());
                        // Type 0 is labelled pension insurance and leaves both sections as the
                        // layout declares them. Any other value is labelled medical insurance and
                        // makes the base and month sections visible.
                        if (mEntity.getData().getType() == 0) {
                            tv_type.setText("养老保险");
                        } else {
                            tv_type.setText("医疗保险");
                            ll_base.setVisibility(View.VISIBLE);
                            ll_moth.setVisibility(View.VISIBLE);
                        }
                        tv_mouth.setText(mEntity.getData().getPeriod());
                        // Numeric values get "" appended so setText receives text rather than an
                        // int, which it would read as a resource id.
                        tv_mouthnumber.setText(mEntity.getData().getCb_month() + "");
                        tv_jishu.setText(mEntity.getData().getCb_base() + "");
                        tv_bili.setText(mEntity.getData().getPay_ratio());
                        tv_singmoney.setText(mEntity.getData().getService_money() + "元");
                        tv_score.setText(mEntity.getData().getScore() + "");
                        tv_allmoney.setText("缴费总额：" + mEntity.getData().getTotal() + "元");
                        tv_totalfee. setText(mEntity.getData().getTotal_fee()+"");
                        // A new adapter is built from the order's fee list on each successful
                        // load, so the fee rows come only from the latest reply.
                        mAdapter = new MyOrderNextAdapter(getContext(), R.layout.item_order_next, mEntity.getData().getFee());
                        mRclist.setAdapter(mAdapter);
                    }
                }
            }

            // Failures are ignored; the views keep whatever text they already show.
            @Override
            public void onFailed(int what, Response<String> response) {

            }

            @Override
            public void onFinish(int what) {

            }
        });
    }
}
