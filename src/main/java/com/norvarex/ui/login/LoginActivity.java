/*
 * Signs the user in. onCreate registers the device with the Umeng push service and keeps the
 * returned token, and the login click posts the mobile, the password and that token. A body
 * containing code":0 stores the session token and mobile through SafePreference, opens
 * MainActivity and closes this screen; other responses show the server's message. Two text links
 * open RegisterActivity and ForgetActivity.
 */
package com.norvarex.ui.login;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.norvarex.R;
import com.norvarex.base.BaseActivity;
import com.norvarex.bean.RegisterBean;
import com.norvarex.sing.AppConfig;
import com.norvarex.ui.MainActivity;
import com.norvarex.utils.SafePreference;

public class LoginActivity extends BaseActivity {

    private EditText et_mobile, et_pwd;
    private TextView login, tv_zhuce, tv_forget;
    /**
     * Stays empty until the push registration callback succeeds, so a login sent earlier, or after
     * a failed registration, carries an empty umeng value.
     */
    private String umengToken = "";

    @Override
    public int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration completes asynchronously; the callback only records the token or logs the
        // failure, so logging in never waits on it.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                Log.i("----", "注册成功");

                umengToken = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("----", "注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });
    }

    @Override
    public void init() {
        login = (TextView) findViewById(R.id.login);
        tv_zhuce = (TextView) findViewById(R.id.tv_zhuce);
        tv_forget = (TextView) findViewById(R.id.tv_forget);

        // setFlags replaces the paint's flags with only the underline flag, which marks the
        // register link.
        tv_zhuce.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        setOnclick();
    }

    private void setOnclick() {
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        tv_zhuce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(RegisterActivity.class);
            }
        });

        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ForgetActivity.class);
            }
        });
    }

    /**
     * Sends the fields exactly as typed, with no local checks; the server's response alone decides
     * success or failure.
     */
    private void login() {
        Request request = NoHttp.createStringRequest(AppConfig.LOGIN, RequestMethod.POST);
        request.add("mobile", et_mobile.getText().toString());
        request.add("password", et_pwd.getText().toString());
        request.add("umeng", umengToken);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    String result = response.get();
                    Gson gson = new Gson();
                    RegisterBean registerBean = gson.fromJson(result, RegisterBean.class);

                    // Success is detected by the substring code":0 in the raw body; the parsed
                    // bean supplies only the message and the token.
                    if (result.contains("code\":0")) {
                        Toast.makeText(LoginActivity.this, registerBean.getMsg(), Toast.LENGTH_LONG).show();

                        // The token comes from the parsed data object, and the mobile is read
                        // again from the input field as it is when the response arrives.
                        SafePreference.saveToken(LoginActivity.this, registerBean.getData().getToken());
                        SafePreference.save(LoginActivity.this, "mobile", et_mobile.getText().toString());
                        startActivity(MainActivity.class);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, registerBean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                }

            }

            // Transport failures show a fixed message; non-200 replies are handled in onSucceed
            // above.
            @Override
            public void onFailed(int what, Response<String> response) {
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }
}
