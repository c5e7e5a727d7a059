/*
 * Lets a logged-in user change their password by entering the old password and the new one twice.
 * The submit button only checks that all three fields are non-empty, then editPassword posts them
 * together with the stored token. Whether the two new entries match is not checked here and is
 * left to the server. On a success code the server's message is shown and the screen closes;
 * otherwise the message is shown and the user can retry.
 */
package com.norvarex.ui.mine;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.norvarex.R;
import com.norvarex.base.BaseActivity;
import com.norvarex.bean.RegisterBean;
import com.norvarex.sing.AppConfig;
import com.norvarex.utils.SafePreference;

public class FixPassActivity extends BaseActivity
{
    private ImageView back;
    private EditText  et_oldpwd;
    private EditText  et_newpwd;
    private EditText  et_newpwdtwo;
    private Button    bt_commit;
    /**
     * Loaded in init, but editPassword rereads it before sending, so this copy is not what the
     * request uses.
     */
    private String token = "";

    @Override
    public int getLayout() {
        return R.layout.activity_fix_pass;
    }

    @Override
    public void init() {
        back = (ImageView) findViewById(R.id.back);
        et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
        et_newpwd = (EditText) findViewById(R.id.et_newpwd);
        et_newpwdtwo = (EditText) findViewById(R.id.et_newpwdtwo);
        bt_commit = (Button) findViewById(R.id.bt_commit);
        token = SafePreference.getToken(getContext());
        setOnclick();
    }

    /**
     * 点击事件
     */
    private void setOnclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //提交
        bt_commit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Fields are checked in order old, new, confirmation; the first empty one shows
                // the same prompt and stops the submit.
                if (et_oldpwd.getText().toString().equals("")) {
                    Toast.makeText(FixPassActivity.this, "请填写密码！", Toast.LENGTH_SHORT).show();
                } else if (et_newpwd.getText().toString().equals("")) {
                    Toast.makeText(FixPassActivity.this, "请填写密码！", Toast.LENGTH_SHORT).show();
                } else if (et_newpwdtwo.getText().toString().equals("")) {
                    Toast.makeText(FixPassActivity.this, "请填写密码！", Toast.LENGTH_SHORT).show();
                } else {
                    editPassword();
                }
            }
        });
    }

    /**
     * 提交
     */
    private void editPassword() {
        // Rereads the stored token because another screen's response may have replaced it since
        // init.
        token = SafePreference.getToken(this);
        Request<String> request = NoHttp.createStringRequest(AppConfig.EDIT_PASSWORD, RequestMethod.POST);
        request.add("old_password", et_oldpwd.getText().toString());
        request.add("password", et_newpwd.getText().toString());
        // The confirmation is sent as typed, with no local comparison to the new password.
        request.add("password_confirmation", et_newpwdtwo.getText().toString());
        request.add("token", token);
        request(0, request, new OnResponseListener<String>()
        {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // Responses other than HTTP 200 give the user no feedback.
                if (response.getHeaders().getResponseCode() == 200) {
                    String str = response.get();
                    Gson gson = new Gson();
                    // Parsed before the code check so getMsg is available to both branches.
                    RegisterBean mr = gson.fromJson(str, RegisterBean.class);
                    // Success is detected by a substring match on the raw JSON.
                    if (str.contains("code\":0")) {
                        Toast.makeText(FixPassActivity.this, mr.getMsg(), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(FixPassActivity.this, mr.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // onFailed covers requests that did not complete, shown with a fixed failure
                // message.
                Toast.makeText(FixPassActivity.this, "修改失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish(int what) {
            }
        });

    }
}
