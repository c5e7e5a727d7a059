/*
 * Shows the real-name verification form, prefilled from the server with the name, ID number, both
 * ID card images and any review notes, and submits it. Tapping either card image opens
 * CameraActivity with a new output path stored in filePath. onActivityResult then loads that file
 * as the front or back photo, according to the request code. Submitting checks the fields,
 * disables the button, shows a dialog and uploads the name, the number and any newly captured
 * photos through an RxJava client. When a reply or error arrives, the button and dialog are
 * restored, and a successful upload closes the screen.
 */
package com.norvarex.ui.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gamerole.orcameralib.CameraActivity;
import com.google.gson.Gson;
import com.jkt.tcompress.TCompress;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.norvarex.R;
import com.norvarex.base.BaseActivity;
import com.norvarex.bean.MyRelabean;
import com.norvarex.bean.Test;
import com.norvarex.sing.AppConfig;
import com.norvarex.utils.SafePreference;
import com.norvarex.utils.httputil.Client;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RealnameActivity extends BaseActivity {
    private ImageView back;
    private String token = "";

    @Override
    public int getLayout() {
        return R.layout.activity_realname;
    }

    /**
     * Request codes tell onActivityResult which side was captured: 1001 for the front, 1002 for
     * the back.
     */
    public int REQUEST_CODE = 1001;
    public int REQUEST_CODEBACK = 1002;
    /**
     * Photos captured in this session; each is null until the camera returns RESULT_OK for that
     * side, and only these files are uploaded.
     */
    private File imageFile1 = null;
    private File imageFile2 = null;
    private ImageView tvFront, tvBack;
    private EditText et_idcard;
    private EditText et_name;
    private TextView sun;
    /**
     * Output path of the capture in progress, shared by both sides; each tap overwrites it, and
     * onActivityResult reads the latest value.
     */
    private String filePath;
    private ProgressDialog pd;
    /**
     * This field is never assigned here, so it keeps Java's default false and the progress dialog
     * cannot be cancelled by the user.
     */
    private boolean cancelable;
    private TextView tv_reason, tv_remark1, tv_remark2;

    @Override
    public void init() {
        back = (ImageView) findViewById(R.id.back);
        tvFront = (ImageView) findViewById(R.id.tvFront);
        tvBack = (ImageView) findViewById(R.id.tvBack);
        et_idcard = (EditText) findViewById(R.id.et_idcard);
        et_name = (EditText) findViewById(R.id.et_name);
        sun = (TextView) findViewById(R.id.sun);
        token = SafePreference.getToken(getContext());
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_remark1 = (TextView) findViewById(R.id.tv_remark1);
        tv_remark2 = (TextView) findViewById(R.id.tv_remark2);
        // getData answers asynchronously; until it does, get_image1 and get_image2 stay empty and
        // the submit checks require newly captured photos.
        getData();
        setOnclick();
    }


    private void setOnclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current time in milliseconds names the file, so each capture writes a new
                // file in the app's external files directory instead of replacing an earlier one.
                String key = "" + System.currentTimeMillis();
                String sdCardDir = getExternalFilesDir(null).getAbsolutePath();
                filePath = sdCardDir + File.separator + key + ".png";
                Intent intent = new Intent(RealnameActivity.this, CameraActivity.class);
                //传入文件路径
                intent.putExtra("outputFilePath", filePath);
                //识别身份证正面（默认的）
                intent.putExtra("contentType", "IDCardFront");

                // The result comes back to onActivityResult under REQUEST_CODE, which then loads
                // the file saved at filePath.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = "" + System.currentTimeMillis();
                String sdCardDir = getExternalFilesDir(null).getAbsolutePath();
                filePath = sdCardDir + File.separator + key + ".png";
                Intent intent = new Intent(RealnameActivity.this, CameraActivity.class);
                //传入文件路径
                intent.putExtra("outputFilePath", filePath);
                //识别身份证反面
                intent.putExtra("contentType", "IDCardBack");
                // The result comes back under REQUEST_CODEBACK and fills imageFile2 and the back
                // preview.
                startActivityForResult(intent, REQUEST_CODEBACK);
            }
        });
        sun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in the order name, ID number, front, back, and only the first
                // failing one shows a toast asking for the name, the ID number or the ID photo. A
                // side counts as present if a photo was captured or the server already returned an
                // image URL for it, so a resubmission can keep the earlier photos.
                if (et_name.getText().toString() == null || et_name.getText().toString().equals("")) {
                    Toast.makeText(RealnameActivity.this, "请填写姓名!", Toast.LENGTH_LONG).show();

                } else if (et_idcard.getText().toString() == null || et_idcard.getText().toString().equals("")) {
                    Toast.makeText(RealnameActivity.this, "请填写身份证!", Toast.LENGTH_LONG).show();

                } else if (imageFile1 == null && get_image1.equals("")) {
                    Toast.makeText(RealnameActivity.this, "上传证件照!", Toast.LENGTH_LONG).show();

                } else if (imageFile2 == null && get_image2.equals("")) {
                    Toast.makeText(RealnameActivity.this, "上传证件照!", Toast.LENGTH_LONG).show();

                } else {
                    // The button is disabled before uploading so repeated taps cannot send
                    // duplicate submissions; both onError and onNext enable it again.
                    sun.setEnabled(false);
                    upIcon(et_name.getText().toString(), et_idcard.getText().toString());
                    // upIcon compresses the photos before returning, so the dialog appears once
                    // compression is done, while the upload itself runs on the io scheduler.
                    showProgressDialog();
                }
            }
        });
    }

    /**
     * 打开dialog加载界面
     */
    private void showProgressDialog() {
        // A dialog is created only when none exists, so a call while one is open does nothing;
        // dismissProgressDialog clears pd so the next call creates a fresh dialog.
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setCancelable(cancelable);
            if (!pd.isShowing()) {
                pd.show();
            }
        }
    }

    /**
     * 关闭加载界面
     */
    private void dismissProgressDialog() {
        // Setting pd to null keeps the rule that pd is non-null only while a dialog is open.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each side is accepted only on RESULT_OK; a cancelled capture leaves the earlier file and
        // preview as they were.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The photo is read from filePath, the path handed to the camera, not from the
            // returned intent.
            imageFile1 = new File(filePath);
            Glide.with(RealnameActivity.this).load(imageFile1).placeholder(R.drawable.yibaophoto).dontAnimate().into(tvFront);
            //获取图片URI地址
            Uri uri = data.getData();

        }
        // This check is separate from the front one, and only one request code can match, so
        // exactly one side is updated per result.
        if (requestCode == REQUEST_CODEBACK && resultCode == Activity.RESULT_OK) {
            imageFile2 = new File(filePath);
            Glide.with(RealnameActivity.this).load(imageFile2).placeholder(R.drawable.yibaophoto).dontAnimate().into(tvBack);
        }
    }
    /**
     * Server image URLs from the last getData; they are empty strings until then, which the submit
     * checks treat as no image.
     */
    private String get_image1="";
    private String get_image2="";
    private void getData() {
        Request<String> request = NoHttp.createStringRequest(AppConfig.GET_TB_RELA, RequestMethod.GET);
        request.add("token", token);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                int responseCode = response.getHeaders().getResponseCode();
                // Only HTTP 200 replies are handled; any other status leaves the form as it is.
                if (responseCode == 200) {
                    String json = response.get();
                    MyRelabean mEntity = new Gson().fromJson(json, MyRelabean.class);
                    // The token is stored only when the response carries one.
                    if(mEntity.getToken()!=null) {
                        SafePreference.saveToken(RealnameActivity.this,mEntity.getToken());
                    }
                    // Code 0 fills the form from the saved submission; any other body shows the
                    // server's message in a toast.
                    if (json.contains("code\":0")) {
                        if (mEntity.getData()!=null){
                            // These URLs replace the empty defaults, which lets the submit checks
                            // pass without new photos.
                            get_image1=mEntity.getData().getCard1();
                            get_image2=mEntity.getData().getCard2();
                            Glide.with(RealnameActivity.this).load(get_image1).placeholder(R.drawable.yibaophoto).dontAnimate().into(tvFront);
                            Glide.with(RealnameActivity.this).load(get_image2).placeholder(R.drawable.yibaophoto).dontAnimate().into(tvBack);
                            et_name.setText(mEntity.getData().getName());
                            et_idcard.setText(mEntity.getData().getCard_no());
                            // State 2 writes the rejection reason under a heading to tv_reason;
                            // other states leave that view unchanged.
                            if (mEntity.getData().getState()==2){
                                tv_reason.setText("驳回原因：\n"+mEntity.getData().getReason());
                            }
                            tv_remark1.setText(mEntity.getData().getRemark1());
                            tv_remark2.setText(mEntity.getData().getRemark2());
                        }
                    } else {
                        Toast.makeText(RealnameActivity.this, mEntity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Failures are ignored, and the form stays empty or as the user left it.
            @Override
            public void onFailed(int what, Response<String> response) {

            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    public void upIcon(String name, String id_number) {
        Map<String, RequestBody> mapImage = new HashMap<>();
        // One compressor serves both sides: images are scaled to at most 700 by 900, written as
        // JPEG at quality 80 and decoded as RGB_565.
        TCompress fCompressOne = new TCompress.Builder()
                .setMaxWidth(700)
                .setMaxHeight(900)
                .setQuality(80)
                .setFormat(Bitmap.CompressFormat.JPEG)
                .setConfig(Bitmap.Config.RGB_565)
                .build();

        File file1 = imageFile1 == null ? null : fCompressOne.compressedToFile(imageFile1);
        File file2 = imageFile2 == null ? null : fCompressOne.compressedToFile(imageFile2);
        // A side with no new photo, or whose compression returns null, is left out of the map.
        if (file1 != null) {
            // The key closes the quoted part name and appends a filename parameter, so a form-data
            // header built as name="KEY" comes out as name="card_img1"; filename="<compressed file
            // name>".
            mapImage.put("card_img1\"; filename=\"" + file1.getName(), RequestBody.create(MediaType.parse("image/*"), file1));
        }
        if (file2 != null) {
            mapImage.put("card_img2\"; filename=\"" + file2.getName(), RequestBody.create(MediaType.parse("image/*"), file2));
        }


        // The token is read from preferences at upload time. Work is subscribed on the io
        // scheduler and observed on the main thread, which the callbacks need because they touch
        // views and show toasts.
        Client.getServiceClientTwo()
                .updateImages(SafePreference.getToken(RealnameActivity.this), name, id_number, mapImage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        System.out.println("===onCompleted==");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On any error, a toast tells the user to check the network, and the
                        // button and dialog are restored so the form can be sent again.
                        System.out.println("===onError==" + e);
                        Toast.makeText(RealnameActivity.this, "网络异常，请检查网络!", Toast.LENGTH_LONG).show();
                        sun.setEnabled(true);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(String s) {
                        // The button and dialog are restored before the body is inspected, so
                        // every reply makes the form usable again.
                        sun.setEnabled(true);
                        dismissProgressDialog();
                        System.out.println("===onError==" + s);
                        // The text code":1 is tested first: the body is parsed and its msg is
                        // shown. A body with code":0 shows a success toast and closes the screen.
                        // Any other body only restores the button.
                        if (s.contains("code\":1")) {
                            Test mEntity = new Gson().fromJson(s, Test.class);
                            Toast.makeText(RealnameActivity.this, mEntity.getMsg(), Toast.LENGTH_LONG).show();
                        } else if (s.contains("code\":0")) {
                            Toast.makeText(RealnameActivity.this, "提交成功!", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
    }

}
