/*
 * Shows the signed-in user's profile (name, score, avatar and a status) and routes taps on the
 * menu rows to their screens. getInfo runs from init and again on every resume. It re-reads the
 * stored token, requests the profile through the host BaseActivity and fills the views from the
 * reply. onClick sends every row to the login screen while the token field is null or empty. The
 * state field, set from the last successful reply, decides whether the row bound to ll_shiming
 * opens anything.
 */
package com.norvarex.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.norvarex.R;
import com.norvarex.base.BaseActivity;
import com.norvarex.base.BaseFragment;
import com.norvarex.bean.MyInfoBean;
import com.norvarex.sing.AppConfig;
import com.norvarex.ui.login.LoginActivity;
import com.norvarex.ui.mine.EditInfoActivity;
import com.norvarex.ui.mine.ExchangeActivity;
import com.norvarex.ui.mine.MedicalActivity;
import com.norvarex.ui.mine.MyAddressActivity;
import com.norvarex.ui.mine.MyfenActivity;
import com.norvarex.ui.mine.RealnameActivity;
import com.norvarex.ui.mine.SettingActivity;
import com.norvarex.ui.mine.ShareActivity;
import com.norvarex.ui.mine.SocialListActivity;
import com.norvarex.utils.SafePreference;
import com.norvarex.widget.RoundImageView;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private Context context;
    private String token = "";
    /**
     * Every one of these rows is routed through this fragment's onClick.
     */
    private LinearLayout ll_socialList, ll_yibao, ll_shiming, ll_myinfo, ll_address, ll_setting,
            ll_myduihuan, ll_jifen, ll_friend;
    private MyInfoBean bean;
    private RoundImageView tv_touxiang;
    private TextView tv_fen, tv_name, tv_state;
    /**
     * Starts at 0 and is updated only from a successful profile reply. Before the first reply, the
     * ll_shiming row therefore behaves as if state were 0.
     */
    private int state = 0;

    @Override
    public void init(View view) {
        context = getActivity();
        ll_socialList = view.findViewById(R.id.ll_socialList);
        ll_yibao = view.findViewById(R.id.ll_yibao);
        ll_shiming = view.findViewById(R.id.ll_shiming);
        ll_myinfo = view.findViewById(R.id.ll_myinfo);
        ll_address = view.findViewById(R.id.ll_address);
        ll_setting = view.findViewById(R.id.ll_setting);
        ll_myduihuan = view.findViewById(R.id.ll_myduihuan);
        ll_jifen = view.findViewById(R.id.ll_jifen);
        ll_friend = view.findViewById(R.id.ll_friend);
        token = SafePreference.getToken(getContext());
        tv_touxiang = view.findViewById(R.id.tv_touxiang);
        tv_fen = view.findViewById(R.id.tv_fen);
        tv_name = view.findViewById(R.id.tv_name);
        tv_state = view.findViewById(R.id.tv_state);
        // The profile is fetched here and again in onResume, so it is requested at least twice
        // when the fragment first appears.
        getInfo();
        setOnclick();
    }

    @Override
    public void onResume() {
        super.onResume();
        getInfo();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_mine;
    }

    private void setOnclick() {
        ll_socialList.setOnClickListener(this);
        ll_yibao.setOnClickListener(this);
        ll_shiming.setOnClickListener(this);
        ll_myinfo.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        ll_myduihuan.setOnClickListener(this);
        ll_jifen.setOnClickListener(this);
        ll_friend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any row leads to the login screen while no token is stored. Because getInfo re-reads the
        // token on each resume, the rows start working after returning from login.
        if (token == null || token.equals("")) {
            startActivity(LoginActivity.class);
        } else {
            switch (v.getId()) {
                case R.id.ll_socialList:
                    startActivity(SocialListActivity.class);
                    break;
                case R.id.ll_yibao:
                    startActivity(MedicalActivity.class);
                    break;
                // Only states 0 and 2 open the screen; any other value makes this tap do nothing.
                case R.id.ll_shiming:
                    if (state == 0 || state == 2){
                        startActivity(RealnameActivity.class);
                    }
                    break;
                case R.id.ll_myinfo:
                    startActivity(EditInfoActivity.class);
                    break;
                case R.id.ll_address:
                    startActivity(MyAddressActivity.class);
                    break;
                case R.id.ll_setting:
                    startActivity(SettingActivity.class);
                    break;
                case R.id.ll_myduihuan:
                    startActivity(ExchangeActivity.class);
                    break;
                case R.id.ll_jifen:
                    startActivity(MyfenActivity.class);
                    break;
                case R.id.ll_friend:
                    startActivity(ShareActivity.class);
                    break;
            }
        }

    }

    /**
     * 获取个人信息
     */
    private void getInfo() {
        // Refreshed on each call so a token stored elsewhere, such as after login, is picked up.
        token = SafePreference.getToken(getContext());
        Request<String> request = NoHttp.createStringRequest(AppConfig.MY_INFO, RequestMethod.GET);
        request.add("token", token);
        ((BaseActivity) getActivity()).request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                int responseCode = response.getHeaders().getResponseCode();
                if (responseCode == 200) {
                    String json = response.get();
                    Gson gson = new Gson();
                    bean = gson.fromJson(json, MyInfoBean.class);
                    // A token in the reply overwrites the stored one. The token field keeps the
                    // old value until the next getInfo.
                    if (bean.getToken() != null) {
                        SafePreference.saveToken(context, bean.getToken());
                    }
                    // code 0 with data fills every view. Any other code blanks the name and leaves
                    // only the score prefix, while the avatar, status text and state keep their
                    // previous values.
                    if (bean.getCode() == 0) {
                        if (bean.getData() != null) {
                            tv_name.setText(bean.getData().getUsername());
                            tv_fen.setText("积分 " + bean.getData().getScore());
                            // Stored so that other screens can read the score without another
                            // request.
                            SafePreference.save(context, "score", bean.getData().getScore());
                            // The placeholder shows while the image loads. dontAnimate skips
                            // Glide's fade, which can misbehave with custom image views such as
                            // this rounded one.
                            Glide.with(context).load(bean.getData().getImg())
                                    .placeholder(R.drawable.morentouxiang)
                                    .dontAnimate()
                                    .into(tv_touxiang);
                            tv_state.setText(bean.getData().getState_name());
                            state = bean.getData().getState();
                        }
                    } else {
                        tv_name.setText("");
                        tv_fen.setText("积分 ");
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
}
