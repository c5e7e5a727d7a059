/*
 * Form for one address. init reads type from the intent; for any type other than 1, it retitles
 * the screen and prefills every field and the default box from extras. submit posts the stored
 * token, the id only when editing, the five text fields, and default as 1 or 0, all to one
 * endpoint. The presence of id is what distinguishes an edit from an add in the request.
 */
package com.norvarex.ui.mine;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

/**
 * Adds (extra type 1) or edits (type 2, with extras id, name, mobile, province, city, address,
 * default) an address through HANDLE_ADDRESS; closes on success, else shows the server's message.
 */
public class AddAddressActivity extends BaseActivity {
    private EditText et_name, et_mobile, et_province, et_city, et_address;
    private CheckBox cb_default;
    /**
     * Defaults to 1 (add); init overwrites it from the intent before submit can run.
     */
    private int type = 1;
    /**
     * Sent only when type is not 1. It stays 0 for adds, or when an edit intent carries no id.
     */
    private int id = 0;

    @Override
    public int getLayout() {
        return R.layout.activity_add_address;
    }

    @Override
    public void init() {
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        et_name = (EditText) findViewById(R.id.et_name);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_province = (EditText) findViewById(R.id.et_province);
        et_city = (EditText) findViewById(R.id.et_city);
        et_address = (EditText) findViewById(R.id.et_address);
        cb_default = (CheckBox) findViewById(R.id.cb_default);
        Button bt_commit = (Button) findViewById(R.id.bt_commit);
        Intent in = getIntent();
        type = in.getIntExtra("type", 1);
        if (type != 1) {
            tv_title.setText("编辑地址");
            id = in.getIntExtra("id", 0);
            et_name.setText(in.getStringExtra("name"));
            et_mobile.setText(in.getStringExtra("mobile"));
            et_province.setText(in.getStringExtra("province"));
            et_city.setText(in.getStringExtra("city"));
            et_address.setText(in.getStringExtra("address"));
            // A missing default extra reads as 0, which leaves the box unchecked.
            cb_default.setChecked(in.getIntExtra("default", 0) == 1);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        Request<String> request = NoHttp.createStringRequest(AppConfig.HANDLE_ADDRESS, RequestMethod.POST);
        request.add("token", SafePreference.getToken(this));
        if (type != 1) {
            request.add("id", id);
        }
        // Text goes out exactly as typed, empty strings included. Any rejection comes back as msg
        // and is shown in the else branch below.
        request.add("name", et_name.getText().toString());
        request.add("mobile", et_mobile.getText().toString());
        request.add("province", et_province.getText().toString());
        request.add("city", et_city.getText().toString());
        request.add("address", et_address.getText().toString());
        request.add("default", cb_default.isChecked() ? 1 : 0);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // Only HTTP 200 is examined; any other status reaching onSucceed neither closes
                // the screen nor shows anything.
                if (response.getHeaders().getResponseCode() == 200) {
                    String json = response.get();
                    RegisterBean bean = new Gson().fromJson(json, RegisterBean.class);
                    // Success is read from the raw text containing code":0, because RegisterBean
                    // has no code member. For example, {"code":0,...} finishes the screen, while
                    // {"code":1,"msg":...} toasts that msg and keeps the form open.
                    if (json.contains("code\":0")) {
                        finish();
                    } else {
                        Toast.makeText(AddAddressActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // A request-level failure shows a fixed message and leaves the form filled in for
                // another try.
                Toast.makeText(AddAddressActivity.this, "提交失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }
}
