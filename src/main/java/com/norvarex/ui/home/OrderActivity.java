/*
 * Intermediate order screen: the back arrow closes it, and pay_next opens OrderNextActivity with
 * every extra this screen was started with, then closes this screen.
 */
package com.norvarex.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.base.BaseActivity;
import com.norvarex.bean.Sunbean;

public class OrderActivity extends BaseActivity {
    private ImageView back;
    private Sunbean bean;
    private TextView pay_next;
    private TextView tv_type;


    @Override
    public void init() {
        back = (ImageView) findViewById(R.id.back);
        pay_next = (TextView) findViewById(R.id.pay_next);
        tv_type = (TextView) findViewById(R.id.tv_type);


        setOnclick();
    }

    private void setOnclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pay_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies all of this screen's extras onto the new intent; OrderNextActivity reads
                // "data", "start", "end", "cityId" and the other ids from them, so they must be
                // present when this screen is launched.
                startActivity(new Intent(OrderActivity.this, OrderNextActivity.class).putExtras(getIntent()));
                // Finishing here means that pressing back on the next screen skips this one.
                finish();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_order;
    }

}
