/*
 * Drives phone-number registration. A send-code click validates the number, then makes two chained
 * GET requests: the first posts a locally generated six-digit code with a device id, and the
 * second, one second later through a handler, asks for the SMS using a hash of that same code. A
 * countdown timer then keeps the send button locked until it ends. The register click validates
 * every field and POSTs them, together with the push token and any inviter id taken from the
 * clipboard, then stores the returned token and opens the main screen. The random code, phone
 * number and timer are shared state, so captch must run before sendCode.
 */
package com.norvarex.ui.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.norvarex.ui.mine.XieyiActivity;
import com.norvarex.utils.DownTimerUtil;
import com.norvarex.utils.Md5Util;
import com.norvarex.utils.SafePreference;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * The activity is its own timer listener, so the timer calls back into onTick and onFinish below.
 */
public class RegisterActivity extends BaseActivity implements DownTimerUtil.OnTimerListener {
    private ImageView back;
    private EditText et_mobile;
    private EditText et_yzm;
    private EditText et_pwd;
    private EditText et_pwdtwo;
    private TextView tv_send_pwd;
    private Button sel_register;
    private CheckBox cb;
    /**
     * Refilled from the input fields on each button click and read later by the request methods,
     * so the values sent are the ones captured at click time.
     */
    private String tel = "";
    private String code = "";
    private String password = "";
    private String passwordTwo = "";
    /**
     * Stays empty until the push registration callback succeeds; a registration submitted before
     * that sends an empty umeng field.
     */
    private String umengToken = "";
    /**
     * Set by captch and reused by sendCode, which hashes the same value, so sendCode must only run
     * after captch has stored it.
     */
    private String random;
    private TextView tv_yonghuxieyi;

    /**
     * With matches() the whole input must fit: a 1, one character from the class, then nine
     * digits, eleven characters in total; for example 13812345678 passes and 12812345678 fails on
     * its second digit.
     */
    private String regularExpression = "[1][3,4,5,7,8][0-9]{9}$";//验证手机号码
    /**
     * Empty unless init finds clipboard text containing the marker; register sends it as friend
     * only when it is non-empty.
     */
    private String masterId = "";

    /**
     * Created once here, set to null when a countdown ends, and rebuilt by the send-code click
     * before the next request.
     */
    private DownTimerUtil timerUtil = new DownTimerUtil(this, 60 * 1000);

    @Override
    public int getLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Push registration runs asynchronously, and its result reaches umengToken only through
        // the callback.
        PushAgent.getInstance(this).onAppStart();
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                Log.i("----", "注册成功：deviceToken：-------->  " + deviceToken);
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
        back = (ImageView) findViewById(R.id.back);
        tv_yonghuxieyi = (TextView) findViewById(R.id.tv_yonghuxieyi);
        tv_yonghuxieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        tv_send_pwd = (TextView) findViewById(R.id.tv_send_pwd);

        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwdtwo = (EditText) findViewById(R.id.et_pwdtwo);
        sel_register = (Button) findViewById(R.id.sel_register);
        cb = (CheckBox) findViewById(R.id.cb);
        setOnclick();

        // The clipboard is read once, when the screen is initialised, and not again before
        // registering.
        ClipboardManager mClipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData;
        clipData = mClipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            // 从剪贴板中读取带 "&&" 的邀请人标识
            int count = clipData.getItemCount();
            // Every item is checked, so when several contain the marker the last one wins.
            for (int i = 0; i < count; ++i) {
                ClipData.Item item = clipData.getItemAt(i);
                CharSequence str = item.getText();
                if (null != str && str.toString().contains("&&")) {
                    // All occurrences of the marker are removed, so "abc&&" becomes "abc" while
                    // the surrounding text is kept.
                    masterId = str.toString().replace("&&", "");
                }
            }
        }
    }

    private void setOnclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_yonghuxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(XieyiActivity.class);
            }
        });
        tv_send_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tel = et_mobile.getText().toString();
                // Disabled at once so a second tap cannot start another request. Each failure path
                // below re-enables it, while success leaves it disabled until the countdown ends.
                tv_send_pwd.setEnabled(false);
                if (tel == null || tel.equals("")) {
                    Toast.makeText(RegisterActivity.this, "手机号错误！", Toast.LENGTH_SHORT).show();
                    tv_send_pwd.setEnabled(true);
                } else if (tel.length() == 11 && tel.matches(regularExpression)) {
                    // onFinish nulls the timer after a countdown, so it is rebuilt here before the
                    // chain that ends in timerUtil.start().
                    if (timerUtil == null) {
                        timerUtil = new DownTimerUtil(RegisterActivity.this, 60 * 1000);
                    }
                    captch();
                } else {
                    Toast.makeText(RegisterActivity.this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
                    tv_send_pwd.setEnabled(true);
                }
            }
        });
        sel_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tel = et_mobile.getText().toString();
                code = et_yzm.getText().toString();
                password = et_pwd.getText().toString();
                passwordTwo = et_pwdtwo.getText().toString();
                // Checks run in order and only the first failure is shown; the request goes out
                // only when the number, code, both passwords, their match and the agreement box
                // all pass.
                if (tel.length() != 11 || !tel.matches(regularExpression)) {
                    Toast.makeText(RegisterActivity.this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
                } else if (code.equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
                } else if (password.equals("") || passwordTwo.equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(passwordTwo)) {
                    Toast.makeText(RegisterActivity.this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
                } else if (!cb.isChecked()) {
                    Toast.makeText(RegisterActivity.this, "请勾选协议！", Toast.LENGTH_SHORT).show();
                } else {
                    // Stays disabled until the request finishes; the listener's onFinish
                    // re-enables it whatever the outcome.
                    sel_register.setEnabled(false);
                    register();
                }
            }
        });
    }

    /**
     * Created on the activity's thread during field initialisation, so sendCode runs there; any
     * message triggers it, whatever its what value.
     */
    Handler handler_send = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sendCode();
        }
    };

    private void captch() {
        // A fresh code is made on every send-code click, replacing the one sendCode will hash.
        random = getSixRandom();
        Request<String> request = NoHttp.createStringRequest(AppConfig.SET_CODE, RequestMethod.GET);
        // sendCode sends the same device id again, so both requests carry matching ids.
        request.add("deviceid", getMyUUID());
        request.add("code", random);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    String s = response.get();
                    // Success is judged by a substring of the raw response text, not by parsing
                    // it.
                    if (s.contains("code\":0")) {
                        // sendCode follows one second later through the handler rather than being
                        // called directly.
                        handler_send.sendEmptyMessageDelayed(1001, 1000);
                    } else {
                        Toast.makeText(RegisterActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                        tv_send_pwd.setEnabled(true);
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    tv_send_pwd.setEnabled(true);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Toast.makeText(RegisterActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                tv_send_pwd.setEnabled(true);
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    private void sendCode() {
        Request<String> request = NoHttp.createStringRequest(AppConfig.GET_CODE, RequestMethod.GET);
        request.add("deviceid", getMyUUID());
        request.add("mobile", tel);
        // The code sent is the MD5 of (the MD5 of the random code concatenated with the app code),
        // each step in the 32-character form Md5Util returns.
        request.add("code", Md5Util.getMD5To32(Md5Util.getMD5To32(random) + AppConfig._APPCODE));
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    String s = response.get();
                    if (s.contains("code\":0")) {
                        // Only a confirmed send starts the countdown; onTick then keeps the button
                        // disabled.
                        timerUtil.start();
                    } else {
                        Toast.makeText(RegisterActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                        tv_send_pwd.setEnabled(true);
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    tv_send_pwd.setEnabled(true);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Toast.makeText(RegisterActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                tv_send_pwd.setEnabled(true);
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    /**
     * Reads the fields captured by the register click, so it must only be called after that
     * validation has passed.
     */
    private void register() {
        Request<String> request = NoHttp.createStringRequest(AppConfig.REGISTER, RequestMethod.POST);
        request.add("mobile", tel);
        request.add("code", code);
        request.add("password", password);
        request.add("password_confirmation", passwordTwo);
        // Sent even while still empty.
        request.add("umeng", umengToken);
        if (!masterId.equals("")) {
            request.add("friend", masterId);
        }
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    String s = response.get();
                    // The body is parsed before the success check so both branches can show its
                    // message.
                    RegisterBean bean = new Gson().fromJson(s, RegisterBean.class);
                    if (s.contains("code\":0")) {

                        Toast.makeText(RegisterActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
                        // Saves the number from the field and then the token from the response,
                        // before opening the main screen and closing this one.
                        SafePreference.save(RegisterActivity.this, "mobile", et_mobile.getText().toString());
                        SafePreference.saveToken(RegisterActivity.this, bean.getData().getToken());
                        startActivity(MainActivity.class);
                        finish();
                    } else {
                        Toast.makeText(RegisterActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish(int what) {
                // Runs after success or failure alike, so the button never stays disabled after a
                // response.
                sel_register.setEnabled(true);
            }
        });
    }

    /**
     * Runs when the countdown ends: it restores the label and re-enables the button, then drops
     * the timer so the next click creates a new one.
     */
    @Override
    public void onFinish() {
        tv_send_pwd.setText("发送验证码");
        tv_send_pwd.setClickable(true);
        tv_send_pwd.setEnabled(true);
        if (timerUtil != null) {
            timerUtil.cancel();
        }
        timerUtil = null;
    }

    /**
     * 随机六位验证码数字
     */
    public String getSixRandom() {
        SecureRandom random = new SecureRandom();
        String result = "";
        for (int i = 0; i < 6; i++) {
            // Each step appends one digit from 0 to 9 as text, so leading zeros are kept (for
            // example "042917") and the result is always six characters long.
            result += random.nextInt(10);
        }
        return result;
    }

    /**
     * 获取设备
     */
    public String getMyUUID() {
        String szDevIDShort = "";
        TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Concatenating with "" turns a null value into the text "null", so the hash below
            // still has input.
            String tmDevice = "" + tm.getDeviceId();
            String tmSerial = "" + tm.getSimSerialNumber();
            String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            // The high 64 bits come from the Android ID hash; the low 64 bits put the device id
            // hash in the upper half and OR in the SIM serial hash, so the same inputs always give
            // the same UUID.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            szDevIDShort = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return szDevIDShort;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tv_send_pwd.setClickable(false);
        tv_send_pwd.setEnabled(false);
        // Integer division drops the remainder, so 45999 ms shows as "45s".
        tv_send_pwd.setText(millisUntilFinished / 1000 + "s");//显示的文本
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerUtil != null) {
            timerUtil.cancel();
            timerUtil = null;
        }
    }

}
