/*
 * Shows one goods item, chosen by the "id" intent extra, and lets a logged-in user exchange points
 * for it. init wires the views and then sends two independent GET requests. The item-info response
 * fills the banner, texts and HTML description and stores the user's points, the item cost and the
 * take_goods mode. The default-address response stores defaultAddress. A buy click checks those
 * fields in order (token, points, take mode, address) before a confirm dialog. Confirming posts
 * the exchange; on code 0 it opens BuyActivity with the response and take mode and closes this
 * screen.
 */
package com.norvarex.ui.goods;

import android.app.Dialog;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.norvarex.R;
import com.norvarex.base.BaseActivity;
import com.norvarex.bean.DefaultAddressBean;
import com.norvarex.bean.GoodInfoBean;
import com.norvarex.bean.GoodsExchangeBean;
import com.norvarex.sing.AppConfig;
import com.norvarex.ui.login.LoginActivity;
import com.norvarex.utils.SafePreference;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailActivity extends BaseActivity{
    private ImageView back;
    private Button buy;
    private BGABanner mBanner;
    private TextView tv_name,tv_take_goods_name,tv_score,tv_number;
    private WebView wb_goods;
    /**
     * Item id from the intent, 0 when the extra is absent; sent as "id" in both the info request
     * and the exchange request.
     */
    private int id =0;
    private GoodInfoBean info;
    /**
     * All four stay 0 until a 200 response with code 0 sets them, so a buy click before the
     * responses arrive sees a cost of 0, take mode 0 and no default address.
     */
    private int us_score =0,good_score=0,take_goods=0,defaultAddress =0;
    /**
     * Re-read from SafePreference before every request, so a token saved by an exchange response
     * is used by later calls.
     */
    private String token = "";
    private Dialog wordDialog;
    @Override
    public void init() {
        id =getIntent().getIntExtra("id",0);
        token = SafePreference.getToken(getContext());
        back =findViewById(R.id.back);
        mBanner = findViewById(R.id.banner);
        buy =findViewById(R.id.buy);
        tv_name =findViewById(R.id.tv_name);
        tv_score =findViewById(R.id.tv_score);
        tv_number =findViewById(R.id.tv_number);
        tv_take_goods_name =findViewById(R.id.tv_take_goods_name);
        wb_goods=findViewById(R.id.wb_goods);
        // The banner adapter is installed here, before getInfo, so it exists when the info
        // response calls setData.
        initBanner();
        setOnclick();
        // The two requests run independently; either response may arrive first, and each only
        // writes its own fields.
        getInfo();
        getdefaultAddress();

    }

    /**
     * Each banner model is an image URL string that Glide loads, centre-cropped, into its
     * ImageView, with the launcher background as placeholder and error image; item clicks do
     * nothing.
     */
    private void initBanner() {
        mBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                Glide.with(GoodsDetailActivity.this).load(model)
                        .placeholder(R.drawable.ic_launcher_background)
                        .error(R.drawable.ic_launcher_background)
                        .centerCrop()
                        .dontAnimate()
                        .into(itemView);
            }

        });
        mBanner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
            }
        });
    }
    private void setOnclick(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty token counts as not logged in, so the login screen opens
                // instead.
                if(token ==null||token.equals("")){
                    startActivity(LoginActivity.class);
                    return;
                }
                // Example: 80 points against a cost of 100 stops here with a toast; 100 against
                // 100 passes.
                if(us_score<good_score){
                    Toast.makeText(GoodsDetailActivity.this,
                            "积分不足",Toast.LENGTH_LONG).show();
                    return;
                }
                // take_goods 1 and 3 need no shipping address
                if(take_goods==1||take_goods ==3){
                    showTipDialog();
                    return;
                }
                // 0 means either no default address or an address response that has not arrived or
                // did not return code 0.
                if(defaultAddress ==0){
                    Toast.makeText(GoodsDetailActivity.this,
                            "请填写收货地址",Toast.LENGTH_LONG).show();
                    return;
                }

                // Reached only for take modes other than 1 and 3 once a default address is known.
                showTipDialog();
            }
        });
    }
    /**
     * Any showing dialog is dismissed before a new one is built, so repeated clicks leave one
     * dialog. Confirm starts the asynchronous exchange and then dismisses the dialog, which does
     * not stop the request.
     */
    private void showTipDialog() {
        LayoutInflater inflaterDl = LayoutInflater.from(getContext());
        View v = inflaterDl.inflate(R.layout.dialog_buy, null);
        if (wordDialog != null && wordDialog.isShowing())
            wordDialog.dismiss();
        wordDialog = new Dialog(getContext(), R.style.dialog);
        wordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView tv_tip =v.findViewById(R.id.tv_tip);
        TextView tv_confirm =v.findViewById(R.id.tv_confirm);
        TextView tv_cancle =v.findViewById(R.id.tv_cancle);
        // The prompt shows good_score, the cost taken from the info response.
        tv_tip.setText("确定使用"+good_score+"积分兑换？");
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsExchange();
                wordDialog.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordDialog.dismiss();
            }});

        // The dialog is shown before its window attributes and content view are set. Width is 90%
        // of the display, e.g. 1080 px gives 972. Any exception here is caught and ignored.
        try {
            wordDialog.show();
            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = wordDialog.getWindow().getAttributes();
            p.gravity = Gravity.CENTER;
            int width = d.getWidth();
            p.width = (int) (width*0.9);
            wordDialog.getWindow().setAttributes(p);
            wordDialog.setCancelable(true);
            wordDialog.getWindow().setContentView(v);
        } catch (Exception e) {
        }
    }
    private void getInfo(){
        // Refreshed from preferences rather than relying on the value read in init.
        token = SafePreference.getToken(this);
        Request<String> request = NoHttp.createStringRequest(AppConfig.GOODS_INFO,RequestMethod.GET);
        request.add("id",id);
        request.add("token",token);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // Only HTTP 200 bodies are parsed; other statuses show a network-error toast, and
                // onFailed shows nothing for this request.
                if(response.getHeaders().getResponseCode()==200){
                    String responseMsg = response.get();
                    Gson gson = new Gson();
                    // The body is parsed before the code test, and success is a substring search
                    // for "code":0 in the raw JSON, not a read of a parsed field.
                    info = gson.fromJson(responseMsg, GoodInfoBean.class);
                    if (responseMsg.contains("code\":0")) {
                        // With no image list the banner keeps no data; otherwise the URLs are
                        // copied in order into a new list.
                        if(info.getData().getGet_img()!=null){
                            List<String> datas = new ArrayList<>();
                            for (int i = 0; i < info.getData().getGet_img().size(); i++) {
                            datas.add(info.getData().getGet_img().get(i));
                            }
                            mBanner.setData(datas, null);
                        }
                        tv_name.setText(info.getData().getName());
                        tv_take_goods_name.setText(info.getData().getTake_goods_name());
                        tv_score.setText(info.getData().getScore()+"");
                        tv_number.setText(info.getData().getNumber()+"");
                        buy.setText("立即兑换:"+info.getData().getScore());
                        // The description is rendered as HTML with a null base URL, so it is shown
                        // as given, in UTF-8.
                        wb_goods.loadDataWithBaseURL(null, info.getData().getDescription(), "text/html", "UTF-8", null);
                        us_score = info.getData().getUscore();
                        good_score=info.getData().getScore();
                        // take_goods arrives as a string and is parsed to the int that the buy
                        // click and BuyActivity use.
                        take_goods =Integer.parseInt(info.getData().getTake_goods());
                    }
                }else {
                    Toast.makeText(GoodsDetailActivity.this,
                            "网络错误",Toast.LENGTH_LONG).show();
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

    private void getdefaultAddress() {
        token = SafePreference.getToken(this);
        Request<String> request = NoHttp.createStringRequest(AppConfig.GETDEFAULT_ADDRESS,RequestMethod.GET);
        request.add("token", token);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }
            @Override
            public void onSucceed(int what, Response<String> response) {
                if(response.getHeaders().getResponseCode()==200){
                    String responseMsg = response.get();
                    Gson gson = new Gson();
                    // This local info shadows the goods field, so the default-address response
                    // never replaces the goods data.
                    DefaultAddressBean info = gson.fromJson(responseMsg, DefaultAddressBean.class);
                    if (responseMsg.contains("code\":0")) {
                        // The buy click tests this value only against 0.
                        defaultAddress  = info.getData().getDefaultX();
                    }
                }else {
                    Toast.makeText(GoodsDetailActivity.this,
                            "网络错误",Toast.LENGTH_LONG).show();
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

    private void goodsExchange(){
        token = SafePreference.getToken(this);
        Request<String> request = NoHttp.createStringRequest(AppConfig.GOODS_EXCHANGE,RequestMethod.POST);
        request.add("token", token);
        request.add("id", id);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if(response.getHeaders().getResponseCode()==200){
                    String responseMsg = response.get();
                    Gson gson = new Gson();
                    GoodsExchangeBean data = gson.fromJson(responseMsg, GoodsExchangeBean.class);
                    // The token from the exchange response is saved before the code is checked, so
                    // it is stored on failure codes too.
                    SafePreference.saveToken(GoodsDetailActivity.this,data.getToken());
                    if (responseMsg.contains("code\":0")) {
                        // On success the exchange response and take mode go to BuyActivity, and
                        // finish removes this screen so Back does not return to it.
                        Intent intent =new Intent(GoodsDetailActivity.this,BuyActivity.class);
                        intent.putExtra("data",data);
                        intent.putExtra("take_goods",take_goods);
                        startActivity(intent);
                        finish();
                    }else {
                        // On a non-zero code the server's own message is shown.
                        Toast.makeText(GoodsDetailActivity.this,data.getMsg(),Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(GoodsDetailActivity.this,
                            "网络错误",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Unlike the other two requests, a transport failure here tells the user.
                Toast.makeText(GoodsDetailActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }
    @Override
    public int getLayout() {
        return R.layout.activity_goods_detail;
    }
}
