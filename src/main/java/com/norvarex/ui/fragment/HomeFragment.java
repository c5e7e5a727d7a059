/*
 * Binds three views, shows the stored city and wires the taps. The city label opens
 * AddressActivity, the social entry passes the stored city id to SocialActivity, and the message
 * entry opens MessageActivity. Both entries check the stored token at tap time, not in init, so
 * logging in elsewhere takes effect without rebuilding the fragment.
 */
package com.norvarex.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.base.BaseFragment;
import com.norvarex.ui.home.AddressActivity;
import com.norvarex.ui.home.MessageActivity;
import com.norvarex.ui.home.SocialActivity;
import com.norvarex.ui.login.LoginActivity;
import com.norvarex.utils.SafePreference;

/**
 * Home tab: the saved city (tap picks another), insurance calculation and messages. The two
 * entries open login while no token is stored.
 */
public class HomeFragment extends BaseFragment {
    private TextView tv_city;
    private LinearLayout ll_social, ll_message;

    @Override
    public int getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public void init(View view) {
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        ll_social = (LinearLayout) view.findViewById(R.id.ll_social);
        ll_message = (LinearLayout) view.findViewById(R.id.ll_message);
        showCity();
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AddressActivity.class);
            }
        });
        ll_social.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noToken()) {
                    startActivity(LoginActivity.class);
                } else {
                    Intent intent = new Intent(getActivity(), SocialActivity.class);
                    // cityId is read from preferences at tap time, so a city picked after init is
                    // the one passed on.
                    intent.putExtra("cityId", SafePreference.getCityId(getActivity()));
                    startActivity(intent);
                }
            }
        });
        ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(noToken() ? LoginActivity.class : MessageActivity.class);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The city is redrawn on resume because AddressActivity may have changed it. The null
        // check skips the redraw when init has not yet bound tv_city.
        if (tv_city != null) {
            showCity();
        }
    }

    private boolean noToken() {
        String token = SafePreference.getToken(getActivity());
        // An empty string counts as no token, the same as null.
        return token == null || token.equals("");
    }

    private void showCity() {
        String city = SafePreference.getCity(getActivity());
        // A null or empty city shows the prompt text instead of a blank label.
        tv_city.setText(city == null || city.equals("") ? "选择城市" : city);
    }
}
