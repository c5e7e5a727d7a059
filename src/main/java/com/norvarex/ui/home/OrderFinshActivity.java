/*
 * Closing screen of the order flow: the back arrow only closes it, while gohome opens MainActivity
 * and then closes this screen.
 */
package com.norvarex.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.base.BaseActivity;
import com.norvarex.ui.MainActivity;

public class OrderFinshActivity extends BaseActivity {
    private ImageView back;
    private TextView gohome;


    @Override
    public void init() {
        back = (ImageView) findViewById(R.id.back);
        gohome = (TextView) findViewById(R.id.gohome);

        setOnclick();
    }

    private void setOnclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gohome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The startActivity overload that takes a class comes from BaseActivity; finishing
                // afterwards keeps this screen from returning when the user presses back in
                // MainActivity.
                startActivity(MainActivity.class);
                finish();
            }
        });
    }


    @Override
    public int getLayout() {
        return R.layout.activity_order_finsh;
    }

}
