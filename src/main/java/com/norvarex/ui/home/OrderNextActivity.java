/*
 * Confirms an order and pays for it through the UnionPay payment control. init reads the
 * serialized order summary and the order parameters from the launching intent, then fills the
 * views and the fee list. Tapping pay_next disables the button, shows a progress dialog and posts
 * the same parameters to the order endpoint. A reply with code 0 supplies a transaction number,
 * which is handed to UPPayAssistEx.startPay. The payment outcome comes back in onActivityResult
 * and, on success, leads to OrderFinshActivity. The token is read from SafePreference before the
 * request and replaced by any token the reply returns.
 */
package com.norvarex.ui.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.unionpay.UPPayAssistEx;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.norvarex.R;
import com.norvarex.adapter.MyOrderNextAdapter;
import com.norvarex.base.BaseActivity;
import com.norvarex.bean.PayBean;
import com.norvarex.bean.Sunbean;
import com.norvarex.sing.AppConfig;
import com.norvarex.utils.SafePreference;
import com.norvarex.widget.AutoLinearLayoutManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderNextActivity extends BaseActivity {
    private ImageView back;
    private TextView pay_next;
    private RecyclerView mRclist;
    private MyOrderNextAdapter mAdapter;
    private TextView tv_city;
    private TextView tv_name;
    private TextView tv_number;
    private TextView tv_qiye;
    private TextView tv_type;
    private TextView tv_mouth;
    private TextView tv_jishu;
    private TextView tv_bili;
    private TextView tv_severmoney;
    private TextView tv_money;
    private TextView tv_fen;
    private TextView tv_tip;
    private TextView tv_tipTwo;
    private LinearLayout ll_base;
    private LinearLayout ll_moth;
    /**
     * The order summary, passed as the "data" extra; init dereferences it without a null check, so
     * the launching screen must always supply it.
     */
    private Sunbean bean;
    private TextView kefu_name;
    private TextView kefu_number;
    String kefu_nameString = "";
    String kefu_numberString = "";
    String kefu_imgString = "";
    private TextView tv_allmoney;
    private TextView tv_month;
    private TextView tv_totalfee;
    private ImageView kefu_img;

    private String start;//开始
    private String end;//结束时间
    private int cityId;//城市ID
    /**
     * Sent as "type"; the value 1 also reveals the ll_base and ll_moth rows.
     */
    private int selectPosition;//险种id
    private int qiyeId;//企业id
    private int percentId;//个人比例ID

    @Override
    public void init() {
        token = SafePreference.getToken(this);
        mRclist = (RecyclerView) findViewById(R.id.rv_list);
        back = (ImageView) findViewById(R.id.back);
        kefu_img = (ImageView) findViewById(R.id.kefu_img);
        pay_next = (TextView) findViewById(R.id.pay_next);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_qiye = (TextView) findViewById(R.id.tv_qiye);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_mouth = (TextView) findViewById(R.id.tv_mouth);
        tv_jishu = (TextView) findViewById(R.id.tv_jishu);
        tv_bili = (TextView) findViewById(R.id.tv_bili);
        tv_severmoney = (TextView) findViewById(R.id.tv_severmoney);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_fen = (TextView) findViewById(R.id.tv_fen);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_tipTwo = (TextView) findViewById(R.id.tv_tipTwo);

        ll_base = (LinearLayout) findViewById(R.id.ll_base);
        ll_moth = (LinearLayout) findViewById(R.id.ll_moth);
        kefu_name = (TextView) findViewById(R.id.kefu_name);
        kefu_number = (TextView) findViewById(R.id.kefu_number);

        tv_allmoney = (TextView) findViewById(R.id.tv_allmoney);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_totalfee = (TextView) findViewById(R.id.tv_totalfee);


        bean = (Sunbean) getIntent().getSerializableExtra("data");
        kefu_nameString = getIntent().getStringExtra("kefu_name");
        kefu_numberString = getIntent().getStringExtra("kefu_number");
        kefu_imgString = getIntent().getStringExtra("kefu_img");
        start = getIntent().getStringExtra("start");
        end = getIntent().getStringExtra("end");
        // Missing int extras default to 0, and commitData posts that 0 unchanged.
        cityId = getIntent().getIntExtra("cityId", 0);
        selectPosition = getIntent().getIntExtra("type", 0);
        qiyeId = getIntent().getIntExtra("cid", 0);
        percentId = getIntent().getIntExtra("percent", 0);

        tv_city.setText(bean.getData().getCity());
        tv_name.setText(bean.getData().getName());
        tv_number.setText(bean.getData().getCard_no());
        tv_qiye.setText(bean.getData().getCompany());
        tv_type.setText(bean.getData().getType());

        tv_mouth.setText(bean.getData().getMonth());
        tv_jishu.setText(bean.getData().getBase() + "");
        tv_bili.setText(bean.getData().getRatio());
        tv_severmoney.setText(bean.getData().getService_money() + "元");
        tv_fen.setText(bean.getData().getScore() + "");
        tv_tip.setText(bean.getData().getRemark_fee());
        tv_tipTwo.setText(bean.getData().getRemark_service());

        kefu_name.setText(kefu_nameString);
        kefu_number.setText(kefu_numberString);

        // Money values are shown with a 元 suffix; for example, a total of 300 displays as 总金额300元.
        tv_allmoney.setText("总金额" + bean.getData().getTotal() + "元");
        tv_month.setText(bean.getData().getMonth_num() + "");
        tv_totalfee.setText(bean.getData().getTotal_fee() + "");


        // The morentouxiang drawable is shown while the contact image loads, and dontAnimate skips
        // Glide's fade-in.
        Glide.with(this).load(kefu_imgString).placeholder(R.drawable.morentouxiang).dontAnimate().into(kefu_img);
        // Only type 1 makes the base and month rows visible; for any other type they keep the
        // visibility set in the layout.
        if (selectPosition == 1) {
            ll_base.setVisibility(View.VISIBLE);
            ll_moth.setVisibility(View.VISIBLE);
        }

        mRclist.setLayoutManager(new AutoLinearLayoutManager(getContext()));
        // The fee rows come from the same bean as the header fields above.
        mAdapter = new MyOrderNextAdapter(getContext(), R.layout.item_order_next, bean.getData().getFee());
        mRclist.setAdapter(mAdapter);
        setOnclick();
    }

    private void setOnclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pay_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabling the button before the request stops repeated taps from posting a
                // second order; the error paths and onFinish enable it again.
                pay_next.setEnabled(false);
                showProgressDialog();
                commitData();
            }
        });
        kefu_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the displayed number filled in; the user
                // still has to place the call.
                Uri data = Uri.parse("tel:" + kefu_number.getText().toString());
                intent.setData(data);
                startActivity(intent);
            }
        });
    }

    private Dialog wordDialog;

    /**
     * serverMode is the mode argument handed to startPay together with the transaction number;
     * mMode is what onActivityResult passes to verify.
     */
    String serverMode = "00";
    private final String mMode = "00";

    ProgressDialog pd;
    /**
     * Never assigned, so it stays false, and the progress dialog cannot be closed with the back
     * key while the order is being submitted.
     */
    private boolean cancelable;

    private void showProgressDialog() {
        // A dialog is created only when none exists, so repeated calls never stack dialogs;
        // dismissProgressDialog sets pd to null, so the next call creates a fresh one.
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setCancelable(cancelable);
            if (!pd.isShowing()) {
                pd.show();
            }
        }
    }

    private void dismissProgressDialog() {
        if (pd != null) {
            pd.dismiss();
            // Setting pd to null makes this method harmless to call twice, which happens because
            // both the 200 path and onFinish call it.
            pd = null;
        }
    }

    private String token = "";

    private void commitData() {
        token = SafePreference.getToken(this);
        final Request<String> request = NoHttp.createStringRequest(AppConfig.ORDER_INSURANCE, RequestMethod.POST);
        request.add("token", token);
        request.add("start", start);
        request.add("end", end);
        request.add("city", cityId);
        request.add("type", selectPosition);
        request.add("cid", qiyeId);
        request.add("percent", percentId);
        request.add("pay", 1);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                int code = response.getHeaders().getResponseCode();
                if (code == 200) {
                    dismissProgressDialog();
                    String json = response.get();
                    PayBean payBean = new Gson().fromJson(json, PayBean.class);
                    // The stored token is replaced only when the reply includes one; otherwise the
                    // current token is kept.
                    if (payBean.getToken() != null) {
                        SafePreference.saveToken(OrderNextActivity.this, payBean.getToken());
                    }
                    if (payBean.getCode() == 0) {
                        // The transaction number is turned into a string by concatenation and
                        // passed with serverMode to the payment control, which reports back
                        // through onActivityResult.
                        String tn = payBean.getData().getTn() + "";
                        UPPayAssistEx.startPay(OrderNextActivity.this, null, null, tn, serverMode);
                    } else {
                        Toast.makeText(OrderNextActivity.this, payBean.getMsg(), Toast.LENGTH_LONG).show();
                        // A non-zero code shows the server's msg and enables the button again, so
                        // the user can retry.
                        pay_next.setEnabled(true);
                    }

                } else {
                    Toast.makeText(OrderNextActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    pay_next.setEnabled(true);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                dismissProgressDialog();
            }

            @Override
            public void onFinish(int what) {
                // Runs after the outcome callbacks, so whatever happened, the button is usable
                // again and no progress dialog is left on screen.
                pay_next.setEnabled(true);
                dismissProgressDialog();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returns when no result intent arrives; requestCode and resultCode are not checked, so
        // any result that carries pay_result is treated as a payment outcome.
        if (data == null) {
            return;
        }

		/*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            // Only on success is result_data parsed; its sign and data fields go to verify, and
            // malformed JSON is caught and ignored.
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    // verify 目前不做验签，结果不影响后续流程
                    verify(dataOrg, sign, mMode);
                } catch (JSONException e) {
                }
            }

            // The finish screen opens on every success, whether or not result_data was present or
            // could be parsed.
            startActivity(OrderFinshActivity.class);

            finish();
        } else if (str.equalsIgnoreCase("fail")) {
            // On fail or cancel only a toast appears; the screen stays open with pay_next enabled,
            // so the user can submit again.
            Toast.makeText(this, "支付失败！", Toast.LENGTH_LONG).show();
        } else if (str.equalsIgnoreCase("cancel")) {
            Toast.makeText(this, "用户取消了支付", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds a centered dialog from dialog_pay; both of its buttons close it, open
     * OrderFinshActivity and finish this screen.
     */
    private void showTipDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay, null);

        // A dialog that is already showing is dismissed first, so a second call never leaves two
        // on screen.
        if (wordDialog != null && wordDialog.isShowing()) {
            wordDialog.dismiss();
        }

        wordDialog = new Dialog(getContext(), R.style.dialog);
        wordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView tv_confirm = (ImageView) view.findViewById(R.id.tv_confirm);
        ImageView tv_cancle = (ImageView) view.findViewById(R.id.tv_cancle);

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordDialog.dismiss();
                startActivity(OrderFinshActivity.class);
                finish();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordDialog.dismiss();
                startActivity(OrderFinshActivity.class);
                finish();
            }
        });

        try {
            wordDialog.show();
            Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams dia = wordDialog.getWindow().getAttributes();
            dia.gravity = Gravity.CENTER;
            int width = d.getWidth();
            // The dialog takes 90% of the display width; for example, a 1080 px wide display gives
            // a 972 px dialog.
            dia.width = (int) (width * 0.9);
            wordDialog.getWindow().setAttributes(dia);
            wordDialog.setCancelable(true);
            // The content view is set only after show() and the layout changes; any exception in
            // this block is caught and ignored.
            wordDialog.getWindow().setContentView(view);
        } catch (Exception e) {
        }

    }


    /**
     * 验签
     *
     * @param msg    签名数据
     * @param sign64 签名
     * @param mode   模式
     * @return 始终为 true
     */
    private boolean verify(String msg, String sign64, String mode) {
        return true;
    }


    @Override
    public int getLayout() {
        return R.layout.activity_order_next;
    }

}
