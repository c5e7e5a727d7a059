/*
 * Changes the account's mobile number using two SMS verification codes, one sent to the current
 * number and one to the new number. Pressing a send button runs captch, which generates a
 * six-digit code locally and registers it with the server under a device id. One second later
 * handler_send calls sendCode, which asks the server to text the code to tel, sending only a
 * double MD5 of it joined with AppConfig._APPCODE. The shared selectId records which button
 * started the flow, so failures re-enable that button and onTick counts down on it. Submit posts
 * the new number and both codes, then saves the number and opens LoginActivity on success.
 */
package com.norvarex.ui.mine;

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
import com.norvarex.ui.login.LoginActivity;
import com.norvarex.utils.DownTimerUtil;
import com.norvarex.utils.Md5Util;
import com.norvarex.utils.SafePreference;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

public class FixPhoneActivity extends BaseActivity implements DownTimerUtil.OnTimerListener
{
    private ImageView  back;
    /**
     * Read-only display of the stored number; it is never edited here and serves as the target for
     * the first code.
     */
    private TextView   et_mobile;
    private EditText   et_yzm;
    private EditText   et_newmobile;
    private EditText   et_yzmtwo;
    private TextView   tv_send_pwd;
    private TextView   tv_send_pwdtwo;
    private Button     bt_commit;
    private String     token          = "";
    /**
     * Number the next code is sent to; each send button overwrites it, so sendCode uses whichever
     * number was clicked last.
     */
    private String     tel            = "";
    private String     code           = "";
    private String     newtel         = "";
    /**
     * Last code generated by captch; sendCode hashes this value, so captch must run before
     * sendCode within one send.
     */
    private String     random         = "";
    /**
     * Matches 11-digit numbers starting with 1 whose second digit is 3, 4, 5, 7 or 8; for example
     * "13812345678" passes and "12812345678" fails.
     */
    private String     regularExpression = "[1][3,4,5,7,8][0-9]{9}$";
    private int        selectId    = 1; //1，旧验证码  2.，新验证码
    /**
     * A 60000 ms countdown with this activity as listener; onFinish sets it to null, which is why
     * both send handlers recreate it when null.
     */
    private DownTimerUtil timerUtil = new DownTimerUtil(this, 60000);

    @Override
    public int getLayout() {
        return R.layout.activity_fix_phone;
    }

    @Override
    public void init() {
        back = (ImageView) findViewById(R.id.back);
        token = SafePreference.getToken(getContext());
        et_mobile = (TextView) findViewById(R.id.et_mobile);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        et_newmobile = (EditText) findViewById(R.id.et_newmobile);
        et_yzmtwo = (EditText) findViewById(R.id.et_yzmtwo);
        tv_send_pwd = (TextView) findViewById(R.id.tv_send_pwd);
        tv_send_pwdtwo = (TextView) findViewById(R.id.tv_send_pwdtwo);
        bt_commit = (Button) findViewById(R.id.bt_commit);
        tel = SafePreference.getStr(this, "mobile");
        et_mobile.setText(tel);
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
        //旧手机发送验证码
        tv_send_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current number comes from saved preferences, so it is sent without format
                // checks.
                tel = et_mobile.getText().toString();
                // The button is disabled at once so repeated taps can't start overlapping sends;
                // every failure path later re-enables it through selectId.
                tv_send_pwd.setEnabled(false);
                selectId = 1;
                if (timerUtil == null) {
                    timerUtil = new DownTimerUtil(FixPhoneActivity.this, 60 * 1000);
                }
                captch();
            }
        });
        //新手机发送验证码
        tv_send_pwdtwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tel = et_newmobile.getText().toString();
                tv_send_pwdtwo.setEnabled(false);
                if (tel != null && !tel.equals("")) {//电话字段不为空
                    // Example: "1381234567" (10 digits) fails here and re-enables the button with
                    // a format error toast.
                    if (tel.length() == 11 && tel.matches(regularExpression)) {//长度等于11并且匹配成功
                        selectId = 2;
                        if (timerUtil == null) {
                            timerUtil = new DownTimerUtil(FixPhoneActivity.this, 60 * 1000);
                        }
                        captch();
                    } else {//长度不等于11或者匹配不成功
                        Toast.makeText(FixPhoneActivity.this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
                        // Re-enabled immediately so the user can correct the number and try again.
                        tv_send_pwdtwo.setEnabled(true);
                    }
                } else {//电话号码字段为空
                    Toast.makeText(FixPhoneActivity.this, "手机号错误！", Toast.LENGTH_SHORT).show();
                    tv_send_pwdtwo.setEnabled(true);
                }
            }
        });
        //提交
        bt_commit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked on submit; the new number is not checked against the
                // pattern again here.
                if (et_mobile.getText().toString().equals("")) {
                    Toast.makeText(FixPhoneActivity.this, "请填写手机号！", Toast.LENGTH_SHORT).show();
                } else if (et_yzm.getText().toString().equals("")) {
                    Toast.makeText(FixPhoneActivity.this, "请填写验证码！", Toast.LENGTH_SHORT).show();
                } else if (et_newmobile.getText().toString().equals("")) {
                    Toast.makeText(FixPhoneActivity.this, "请填写手机号！", Toast.LENGTH_SHORT).show();
                } else if (et_yzmtwo.getText().toString().equals("")) {
                    Toast.makeText(FixPhoneActivity.this, "请填写验证码！", Toast.LENGTH_SHORT).show();
                } else {
                    editMobile();
                }
            }
        });
    }

    /**
     * 提交
     */
    private void editMobile() {
        token = SafePreference.getToken(this);
        Request<String> request = NoHttp.createStringRequest(AppConfig.EDIT_MOBILE, RequestMethod.POST);
        // code1 is the code entered for the current number and code2 the code for the new one.
        request.add("mobile", et_newmobile.getText().toString());
        request.add("code1", et_yzm.getText().toString());
        request.add("code2", et_yzmtwo.getText().toString());
        request.add("token", token);
        request(0, request, new OnResponseListener<String>()
        {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    String str = response.get();
                    Gson gson = new Gson();
                    RegisterBean mr = gson.fromJson(str, RegisterBean.class);
                    if (str.contains("code\":0")) {//修改成功
                        // The new number is saved locally only after the server accepts the
                        // change, so this screen shows it next time.
                        SafePreference.save(FixPhoneActivity.this, "mobile", et_newmobile.getText().toString());
                        Toast.makeText(FixPhoneActivity.this, mr.getMsg(), Toast.LENGTH_LONG).show();
                        // After a successful change the app opens LoginActivity and closes this
                        // screen.
                        startActivity(LoginActivity.class);
                        finish();
                    } else {
                        Toast.makeText(FixPhoneActivity.this, mr.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Toast.makeText(FixPhoneActivity.this, "修改失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish(int what) {
            }
        });

    }

    /**
     * 生成验证码
     */
    private void captch() {
        // Each send makes a fresh code and overwrites random, so an earlier code is no longer sent
        // by sendCode.
        random = getSixRandom();
        Request<String> request = NoHttp.createStringRequest(AppConfig.SET_CODE, RequestMethod.GET);
        // The same device id is sent again in sendCode, which ties the stored code to the later
        // send request.
        request.add("deviceid", getMyUUID()); //手机唯一识别码uuid
        request.add("code", random);
        request(0, request, new OnResponseListener<String>()
        {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    String responsestr = response.get();
                    if (responsestr.contains("code\":0")) {//发送成功
                        // The SMS request is sent one second later through handler_send; the
                        // handler ignores the message id, so any message it receives triggers
                        // sendCode.
                        handler_send.sendEmptyMessageDelayed(1001, 1000);//延迟发送
                    } else {
                        Toast.makeText(FixPhoneActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                        (selectId == 1 ? tv_send_pwd : tv_send_pwdtwo).setEnabled(true);
                    }
                } else {
                    // A non-200 response is reported as a network error and frees the button that
                    // started the send.
                    Toast.makeText(FixPhoneActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    (selectId == 1 ? tv_send_pwd : tv_send_pwdtwo).setEnabled(true);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Toast.makeText(FixPhoneActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                (selectId == 1 ? tv_send_pwd : tv_send_pwdtwo).setEnabled(true);
            }

            @Override
            public void onFinish(int what) {
            }
        });

    }

    /**
     * 发送验证码
     */
    private void sendCode() {
//        deviceid手机唯一识别码uuid
//        mobile手机号码
//        code加密验证码（md5（md5（验证码）+”shebaoappcode”））
        Request<String> request = NoHttp.createStringRequest(AppConfig.GET_CODE, RequestMethod.GET);
        request.add("deviceid", getMyUUID()); //手机唯一识别码uuid
        request.add("mobile", tel); //手机号码
        // Only the double MD5 digest of the code is sent in this request, never the plain digits.
        request.add("code", Md5Util.getMD5To32(Md5Util.getMD5To32(random) + AppConfig._APPCODE)); //验证码
        request(0, request, new OnResponseListener<String>()
        {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    String responsestr = response.get();
                    if (responsestr.contains("code\":0")) {//发送成功
                        // The countdown starts only after the server confirms that the SMS was
                        // sent.
                        timerUtil.start();
                    } else {
                        Toast.makeText(FixPhoneActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                        (selectId == 1 ? tv_send_pwd : tv_send_pwdtwo).setEnabled(true);
                    }
                } else {
                    Toast.makeText(FixPhoneActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    (selectId == 1 ? tv_send_pwd : tv_send_pwdtwo).setEnabled(true);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Toast.makeText(FixPhoneActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                (selectId == 1 ? tv_send_pwd : tv_send_pwdtwo).setEnabled(true);
            }

            @Override
            public void onFinish(int what) {
            }
        });

    }

    @Override
    public void onFinish() {
        tv_send_pwd.setText("发送验证码");
        tv_send_pwd.setClickable(true);
        tv_send_pwdtwo.setText("发送验证码");
        tv_send_pwdtwo.setClickable(true);
        tv_send_pwd.setEnabled(true);
        tv_send_pwdtwo.setEnabled(true);
        if (timerUtil != null) {
            timerUtil.cancel();
        }
        timerUtil = null;
    }

    /**
     * 获取六位随机验证码
     */
    public String getSixRandom() {
        // Appends six independent digits 0 to 9; for example draws 0,4,7,1,9,2 give "047192", so
        // the result is always six characters and may start with 0.
        String str = "";
        Random random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            str = str + random.nextInt(10);
        }
        return str;

    }

    /**
     * 得到全局唯一UUID
     */
    public String getMyUUID() {
        // Stays empty if reading any identifier throws, such as a SecurityException when
        // phone-state permission is missing.
        String uniqueId = "";
        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        try {
            // Prefixing with "" turns a null result into the string "null", so hashCode below
            // never sees null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The most significant 64 bits come from the Android ID hash and the least significant
            // from the device id hash shifted left 32 bits OR-ed with the SIM serial hash; the
            // same inputs always give the same UUID, so captch and sendCode agree.
            UUID uuid = new UUID(androidId.hashCode(), (long) tmDevice.hashCode() << 32 | tmSerial.hashCode());
            uniqueId = uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uniqueId;

    }

    /**
     * 定时器
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // Only the button that started the send counts down; for example 59000 ms left shows "59s"
        // on it while the other button is reset and enabled.
        if (selectId == 1) {
            tv_send_pwd.setClickable(false);
            tv_send_pwd.setText(millisUntilFinished / 1000 + "s");
            tv_send_pwdtwo.setText("发送验证码");
            tv_send_pwdtwo.setClickable(true);
            tv_send_pwd.setEnabled(false);
            tv_send_pwdtwo.setEnabled(true);
        } else {
            tv_send_pwdtwo.setClickable(false);
            tv_send_pwdtwo.setText(millisUntilFinished / 1000 + "s");
            tv_send_pwd.setText("发送验证码");
            tv_send_pwd.setClickable(true);
            tv_send_pwdtwo.setEnabled(false);
            tv_send_pwd.setEnabled(true);
        }
    }

    /**
     * 发送验证码异步消息
     */
    Handler handler_send = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread, so sendCode's toasts and button updates happen on the UI
            // thread.
            sendCode();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching views after the activity is
        // destroyed.
        if (timerUtil != null) {
            timerUtil.cancel();
            timerUtil = null;
        }
    }

}
