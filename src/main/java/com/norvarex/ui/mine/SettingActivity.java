/*
 * Stateless menu screen: back closes it, and each row starts its own activity through
 * startActivity with a class. Nothing is returned to this screen or awaited from the screens it
 * opens.
 */
package com.norvarex.ui.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvarex.R;
import com.norvarex.base.BaseActivity;

/**
 * Settings: change password and change mobile.
 */
public class SettingActivity extends BaseActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void init() {
        ImageView back = (ImageView) findViewById(R.id.back);
        LinearLayout ll_fixpass = (LinearLayout) findViewById(R.id.ll_fixpass);
        LinearLayout ll_fixphone = (LinearLayout) findViewById(R.id.ll_fixphone);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_fixpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FixPassActivity and FixPhoneActivity open on top of this screen, so back from
                // either returns here.
                startActivity(FixPassActivity.class);
            }
        });
        ll_fixphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FixPhoneActivity.class);
            }
        });
    }
}
