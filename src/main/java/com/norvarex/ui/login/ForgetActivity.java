/*
 * Drives the forgotten-password screen in three steps. First, a send click checks the phone number
 * and calls captch, which registers a six-digit value for this device. After a one-second delayed
 * message, sendCode requests a code for the entered mobile using a hashed form of that same value,
 * so captch must succeed first. Finally, the submit click posts the code and new password. The
 * fields tel, code, password and passwordTwo are copied from the inputs on each click and read
 * later by the request methods. DownTimerUtil's onTick and onFinish callbacks drive the send
 * button during the sixty-second lock.
 */
package com.norvarex.ui.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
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
import com.norvarex.utils.DownTimerUtil;
import com.norvarex.utils.Md5Util;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

public class ForgetActivity extends BaseActivity implements DownTimerUtil.OnTimerListener {

    private ImageView back;
    private TextView tv_send_pwd;
    private Button sel_register;
    private EditText et_mobile, et_yzm, et_pwd, et_pwdtwo;
    /**
     * Copied from the input when a button is clicked; sendCode reads tel after a delay, so it
     * holds the number from the most recent click.
     */
    private String tel = "";
    private String code = "";
    private String password = "";
    private String passwordTwo = "";
    private String umengToken = "";

    /**
     * Six digits produced in captch and reused by sendCode; it is only assigned in captch, so
     * sendCode must run after captch.
     */
    private String random;

    //正则表达式判断电话号码的格式
    private String regularExpression = "[1][3,4,5,7,8][0-9]{9}$";

    /**
     * Countdown of 1 * 1000 * 60 = 60000 ms; onFinish sets it to null, so the send click rebuilds
     * it before the next use.
     */
    private DownTimerUtil timerUtil = new DownTimerUtil(this, 1 * 1000 * 60);

    @Override
    public int getLayout() {
        return R.layout.activity_forget;
    }

    @Override
    public void init() {
        back = (ImageView) findViewById(R.id.back);
        tv_send_pwd = (TextView) findViewById(R.id.tv_send_pwd);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwdtwo = (EditText) findViewById(R.id.et_pwdtwo);
        sel_register = (Button) findViewById(R.id.sel_register);
        setOnclick();
    }

    private void setOnclick() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_send_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so repeated taps cannot fire duplicate requests; every failure
                // path below re-enables it, while a full success leaves it disabled until the
                // countdown ends.
                tv_send_pwd.setEnabled(false);

                tel = et_mobile.getText().toString();

                // matches() must cover the whole string, so together with the length check only an
                // 11-character number beginning with 1 gets through.
                if (tel.length() == 11 && tel.matches(regularExpression)) {
                    // Needed because onFinish nulls timerUtil after each countdown; without it,
                    // timerUtil.start() in sendCode would throw a NullPointerException on the
                    // second round.
                    if (timerUtil == null) {
                        timerUtil = new DownTimerUtil(ForgetActivity.this, 1 * 1000 * 60);
                    }
                    //第一步获取验证码 然后根据时间倒计时
                    captch();
                } else {
                    Toast.makeText(ForgetActivity.this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
                    tv_send_pwd.setEnabled(true);
                }

            }
        });

        sel_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tel = et_mobile.getText().toString();
                code = et_yzm.getText().toString();
                password = et_pwd.getText().toString();
                passwordTwo = et_pwdtwo.getText().toString();

                // Checks run in order: phone format, non-empty code, both passwords non-empty,
                // then equality; findPassword is called only when all hold, and each failure shows
                // a single toast.
                if (tel.length() == 11 && tel.matches(regularExpression)) {
                    if (code.equals("")) {
                        Toast.makeText(ForgetActivity.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
                    } else if (!password.equals("") && !passwordTwo.equals("")) {

                        if (password.equals(passwordTwo))
                            findPassword();
                        else
                            Toast.makeText(ForgetActivity.this, "两次验证码不一致！", Toast.LENGTH_SHORT).show();


                    } else {
                        Toast.makeText(ForgetActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForgetActivity.this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Registers a fresh six-digit value with the server for this device id; success means the raw
     * body contains code":0 (the body is not parsed), and only then is the follow-up request
     * scheduled.
     */
    private void captch() {
        random = getSixRandom();
        Request request = NoHttp.createStringRequest(AppConfig.SET_CODE, RequestMethod.GET);
        request.add("deviceid", getMyUUID());
        request.add("code", random);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    if (response.get().contains("code\":0")) {
                        // Delays the follow-up by 1000 ms through handler_send instead of calling
                        // sendCode directly; the handler ignores the message number.
                        handler_send.sendEmptyMessageDelayed(1001, 1000);
                    } else {
                        Toast.makeText(ForgetActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                        tv_send_pwd.setEnabled(true);
                    }
                } else {
                    Toast.makeText(ForgetActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    tv_send_pwd.setEnabled(true);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Toast.makeText(ForgetActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                tv_send_pwd.setEnabled(true);
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }


    /**
     * Built during construction on the main thread, so handleMessage and therefore sendCode run
     * there; any message it receives triggers sendCode.
     */
    Handler handler_send = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            sendCode();
        }
    };

    /**
     * Requests the code for tel, proving it knows the value sent by captch via MD5 of (MD5 of that
     * value + AppConfig._APPCODE); a success response starts the countdown, which keeps the button
     * locked.
     */
    private void sendCode() {
        Request request = NoHttp.createStringRequest(AppConfig.GET_CODE, RequestMethod.GET);
        request.add("deviceid", getMyUUID());
        request.add("mobile", tel);
        request.add("code", Md5Util.getMD5To32(Md5Util.getMD5To32(random) + AppConfig._APPCODE));
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    if (response.get().contains("code\":0")) {
                        timerUtil.start();
                    } else {
                        Toast.makeText(ForgetActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                        tv_send_pwd.setEnabled(true);
                    }
                } else {
                    Toast.makeText(ForgetActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    tv_send_pwd.setEnabled(true);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Toast.makeText(ForgetActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                tv_send_pwd.setEnabled(true);
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }


    /**
     * Posts the phone, code and both password entries; the body is parsed into RegisterBean so its
     * message can be shown, and the screen closes only when the body contains code":0.
     */
    private void findPassword() {
        Request request = NoHttp.createStringRequest(AppConfig.FORGET, RequestMethod.POST);
        request.add("mobile", tel);
        request.add("code", code);
        request.add("password", password);
        request.add("password_confirmation", passwordTwo);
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

                    if (result.contains("code\":0")) {
                        Toast.makeText(ForgetActivity.this, registerBean.getMsg(), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(ForgetActivity.this, registerBean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Toast.makeText(ForgetActivity.this, "注册失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    /**
     * Countdown end: restores the button label and its clickable and enabled states, then drops
     * the timer so the next send click creates a new one.
     */
    @Override
    public void onFinish() {
        tv_send_pwd.setText("发送验证码");
        tv_send_pwd.setClickable(true);
        tv_send_pwd.setEnabled(true);
        if(timerUtil != null) {
            timerUtil.cancel();
        }
        timerUtil = null;
    }


    /**
     * Builds six independent digits 0–9 from SecureRandom by string concatenation, so leading
     * zeros are kept and the result is always six characters; for example, draws 0,4,7,2,9,1 give
     * "047291".
     */
    public String getSixRandom() {
        Random random = new SecureRandom();
        String sixRandom = "";
        for (int i = 0; i < 6; i++) {
            int randomNum = random.nextInt(10);
            sixRandom = sixRandom + randomNum;
        }
        return sixRandom;
    }


    /**
     * Universally Unique Identifier(UUID)   通用唯一识别码
     */
    public String getMyUUID() {
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null return into the text "null", so the hashCode calls
        // below never receive null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The ANDROID_ID hash fills the high 64 bits, and the device id hash shifted left 32 and
        // OR-ed with the SIM serial hash fills the low 64 bits, so the same inputs always yield
        // the same id string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    /**
     * Timer listener callback; integer division drops the fraction, so 59500 ms left shows "59s",
     * and the button stays unclickable while ticks arrive.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        tv_send_pwd.setClickable(false);
        tv_send_pwd.setEnabled(false);
        tv_send_pwd.setText(millisUntilFinished / 1000 + "s");
    }

    /**
     * Cancels a running countdown so its callbacks stop touching this activity's views after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerUtil != null) {
            timerUtil.cancel();
            timerUtil = null;
        }
    }
}
