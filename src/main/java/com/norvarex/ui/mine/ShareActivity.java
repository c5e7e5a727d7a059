/*
 * Back closes the screen. The picture URL is GET_PHOTO with the stored token appended, so the
 * token in the URL is the only user input to the image request, and no separate request is made.
 */
package com.norvarex.ui.mine;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvarex.R;
import com.norvarex.base.BaseActivity;
import com.norvarex.sing.AppConfig;
import com.norvarex.utils.SafePreference;

/**
 * Invite: shows the user's invite picture served at GET_PHOTO + token.
 */
public class ShareActivity extends BaseActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_share;
    }

    @Override
    public void init() {
        ImageView back = (ImageView) findViewById(R.id.back);
        ImageView im_share = (ImageView) findViewById(R.id.im_share);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // dontAnimate shows the loaded image without a crossfade.
        Glide.with(this).load(AppConfig.GET_PHOTO + SafePreference.getToken(this)).dontAnimate().into(im_share);
    }
}
