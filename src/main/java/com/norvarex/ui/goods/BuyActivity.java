/*
 * Shows the result of an exchange order passed in by the caller, choosing the layout from the
 * take_goods extra. A value of 1 shows the pickup address, 0 (also the value when the extra is
 * absent) shows the delivery address with recipient name and phone, and any other value shows a
 * redemption code. Both the back and home buttons just close this screen.
 */
package com.norvarex.ui.goods;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.base.BaseActivity;
import com.norvarex.bean.GoodsExchangeBean;

public class BuyActivity extends BaseActivity {

    private ImageView back;
    private TextView gohome;
    /**
     * Read from the "data" extra; the caller must supply it, because every branch dereferences it
     * without a null check.
     */
    private GoodsExchangeBean data;
    /**
     * tv_take_address is reused in every branch for a different value: the pickup address, the
     * delivery address or the redemption code.
     */
    private TextView tv_order_no, tv_send_type, tv_send_name, tv_send_mobile, tv_tip, tv_take_address;
    private int take_goods = 0;

    @Override
    public void init() {
        back = findViewById(R.id.back);
        gohome = findViewById(R.id.gohome);
        tv_order_no = findViewById(R.id.tv_order_no);
        tv_send_type = findViewById(R.id.tv_send_type);
        tv_take_address = findViewById(R.id.tv_take_address);
        tv_send_name = findViewById(R.id.tv_send_name);
        tv_send_mobile = findViewById(R.id.tv_send_mobile);
        tv_tip = findViewById(R.id.tv_tip);
        data = (GoodsExchangeBean) getIntent().getSerializableExtra("data");
        // Defaults to 0, so a missing extra falls into the delivery-address branch.
        take_goods = getIntent().getIntExtra("take_goods", 0);
        if (take_goods == 1){
            tv_order_no.setText("订单号：" + data.getData().getOrder_no());
            tv_send_type.setText("发货方式：" + data.getData().getSend_type());
            tv_take_address.setText("自提地址:" + data.getData().getTake_address());
            // The tip and recipient fields apply only to delivery, so they are hidden here and set
            // visible again in the delivery branch.
            tv_tip.setVisibility(View.GONE);
            tv_send_name.setVisibility(View.GONE);
            tv_send_mobile.setVisibility(View.GONE);
        } else if (take_goods == 0){
            tv_order_no.setText("订单号：" + data.getData().getOrder_no());
            tv_send_type.setText("发货方式：" + data.getData().getSend_type());
            tv_take_address.setText("收货地址:" + data.getData().getAddress());
            tv_send_name.setText("收件人:" + data.getData().getName());
            tv_send_mobile.setText("收件人电话:" + data.getData().getMobile());
            tv_tip.setVisibility(View.VISIBLE);
            tv_send_name.setVisibility(View.VISIBLE);
            tv_send_mobile.setVisibility(View.VISIBLE);
        }else {
            tv_order_no.setText("订单号：" + data.getData().getOrder_no());
            tv_send_type.setText("发货方式：" + data.getData().getSend_type());
            // Any take_goods value other than 0 or 1 lands here and shows the order's code in
            // place of an address.
            tv_take_address.setText("兑换码:" + data.getData().getCoupun());
            tv_tip.setVisibility(View.GONE);
            tv_send_name.setVisibility(View.GONE);
            tv_send_mobile.setVisibility(View.GONE);
        }
        setOnclick();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_buy;
    }

    private void setOnclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Does the same as back: it only finishes this activity and starts no other screen.
        gohome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
