/*
 * Loads the user's saved card record (number, issuing bank, image, city, review state and remarks)
 * with a GET request, then loads the city list into the spinner and preselects the city that
 * matches the record. The user edits the card number, which fills the issuing bank by lookup, and
 * may attach an image from the camera or the gallery; the local path of that image is kept in
 * cropImagePath. On commit the inputs are checked, then upIcon compresses any new image and sends
 * a multipart update through an Rx call, closing the screen on success. selectId is shared state:
 * it is set from the record, replaced by the matched city, then by spinner picks, and read at
 * submit. getCity is started only from getMedical's success callback, because it matches against
 * the city string that callback stores.
 */
package com.norvarex.ui.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jkt.tcompress.TCompress;
import com.nanchen.bankcardutil.BankInfoUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.norvarex.R;
import com.norvarex.base.BaseActivity;
import com.norvarex.bean.CitylistBean;
import com.norvarex.bean.MyMedical;
import com.norvarex.bean.Test;
import com.norvarex.sing.AppConfig;
import com.norvarex.utils.FileUtil;
import com.norvarex.utils.SafePreference;
import com.norvarex.utils.httputil.Client;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Builds its views in init and loads data from there, leaving onCreate to the base class.
 */
public class MedicalActivity extends BaseActivity {
    HashMap<String,String> provinceHash=new HashMap<>();
    /**
     * Starts as an empty 34-slot array and is replaced in getCity by the city names, so that
     * spinner positions index it directly.
     */
    String[] provinceString = new String[34];
    HashMap<String, String> cityHash = new HashMap<String, String>();
    String province;
    String city;
    String file;
    String[] cityString;
    String cityNo=null;
    private ImageView back;
    Spinner provinceSpinner;
    private ArrayAdapter<String> provinceAdapter;

    private TextView tv_commit,tv_reason,tv_remark1,tv_remark2;
    private EditText yhk,kaihuhang;

    private CitylistBean datas;

    private ImageView imFront;

    /**
     * Request codes that onActivityResult uses to tell camera, gallery and clip results apart.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;

    /**
     * Local file path of an image the user picked in this session; null until then, and commit
     * needs either this or get_image.
     */
    private String cropImagePath;

    /**
     * Camera output target, recreated with a timestamped name on each image tap and read back when
     * the camera result arrives.
     */
    private File tempFile;
    private Uri imageUri;

    private ProgressDialog pd;
    /**
     * Left at false, so the progress dialog cannot be cancelled with the back key.
     */
    private boolean cancelable;

    private String token="";
    /**
     * City text from the saved record, matched by substring against the city list names in
     * getCity.
     */
    private String getCity="";
    /**
     * City id sent with the update; it is first set from the record's own id, then overwritten by
     * the matched city and by spinner selections.
     */
    private int selectId=0;

    /**
     * URL of the image already stored on the server; when non-empty, commit is allowed without
     * picking a new image.
     */
    private String get_image="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        back= (ImageView) findViewById(R.id.back);
        provinceSpinner= (Spinner) findViewById(R.id.spinnerprovince);
        yhk= (EditText) findViewById(R.id.yhk);
        kaihuhang= (EditText) findViewById(R.id.kaihuhang);
        imFront= (ImageView) findViewById(R.id.imFront);
        tv_commit= (TextView) findViewById(R.id.tv_commit);
        tv_reason= (TextView) findViewById(R.id.tv_reason);
        tv_remark1= (TextView) findViewById(R.id.tv_remark1);
        tv_remark2= (TextView) findViewById(R.id.tv_remark2);

        // Read once for getMedical; upIcon reads the token again because responses may save a
        // refreshed one.
        token= SafePreference.getToken(getContext());

        // getMedical chains into getCity from its callback, so both loads run in that order.
        getMedical();
        setOnclick();
    }

    /**
     * Creates and shows a dialog only when none exists; if pd is already set the call does
     * nothing, and dismissProgressDialog clears pd so the next call builds a new one.
     */
    private void showProgressDialog() {
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setCancelable(cancelable);
            if (!pd.isShowing()) pd.show();
        }
    }

    private void dismissProgressDialog() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    private void setOnclick(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each edit looks up the bank from the whole current text; the bank field is filled only
        // when the lookup returns a name other than the fixed sentinel checked below, so an
        // unmatched number leaves the earlier bank name in place.
        yhk.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                BankInfoUtil b = new BankInfoUtil(s.toString()); // 传递银行卡号
                String bankName = b.getBankName(); // 获取银行名称
                b.getBankId(); // 获取银行英文ID
                b.getCardType(); // 获取银行卡所属类型
                if (!bankName.equals("未知")) {
                    kaihuhang.setText(bankName);
                }
            }
        });
        imFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before uploadHeadImage because the camera branch there hands this file to
                // the camera app as its output target.
                tempFile = new File(getExternalCacheDir(), System.currentTimeMillis() + "output.png");
                uploadHeadImage();
            }
        });
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order card number, bank, image; the first that fails shows its
                // toast and nothing is sent.
                if(yhk.getText().toString()==null||yhk.getText().toString().equals("")){
                    Toast.makeText(MedicalActivity.this,"请填写银行卡!",Toast.LENGTH_LONG).show();
                }else if(kaihuhang.getText().toString()==null||kaihuhang.getText().toString().equals("")){
                    Toast.makeText(MedicalActivity.this,"请填写开户行!",Toast.LENGTH_LONG).show();
                }else if(cropImagePath==null&&get_image.equals("")) {
                    Toast.makeText(MedicalActivity.this, "上传银行卡!", Toast.LENGTH_LONG).show();
                }else {
                    // Commit is disabled to block repeat submissions until one of upIcon's
                    // callbacks enables it again; those callbacks run later on the main thread, so
                    // the dialog is shown before they can dismiss it.
                    tv_commit.setEnabled(false);
                    upIcon(yhk.getText().toString(), kaihuhang.getText().toString());
                    showProgressDialog();
                }
            }
        });
    }

    private void getMedical(){
        Request<String> getStringRequest = NoHttp.createStringRequest(AppConfig.GET_TB_INFO, RequestMethod.GET);
        getStringRequest.add("token",token);
        request(0, getStringRequest, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // Only HTTP 200 is handled; any other status does nothing, and getCity is then
                // never called, so the spinner stays empty.
                if (response.getHeaders().getResponseCode() == 200) {
                    String json = response.get();
                    Gson gson = new Gson();
                    MyMedical medicalBean = gson.fromJson(json, MyMedical.class);
                    // A refreshed token is saved whenever the body carries one, whatever its code.
                    if(medicalBean.getToken()!=null) {
                        SafePreference.saveToken(MedicalActivity.this, medicalBean.getToken());
                    }
                    // Success is found by searching the raw JSON for the text code":0, so a body
                    // such as {"code":0,...} passes.
                    if(json.contains("code\":0")) {
                        if(medicalBean.getData()!=null) {
                            yhk.setText(medicalBean.getData().getYb_card_no());
                            kaihuhang.setText(medicalBean.getData().getYb_card_bank());
                            get_image=medicalBean.getData().getYb_card_img();

                            Glide.with(MedicalActivity.this)
                                    .load(get_image)
                                    .placeholder(R.drawable.yibaophoto)
                                    .dontAnimate()
                                    .into(imFront);

                            getCity=medicalBean.getData().getYb_card_city();
                            selectId=medicalBean.getData().getId();

                            // Review state 3 is the only one that shows the rejection reason.
                            if(medicalBean.getData().getYb_card_state()==3){
                                tv_reason.setText("驳回原因：\n"+medicalBean.getData().getYb_reason());
                            }
                            tv_remark1.setText(medicalBean.getData().getRemark1());
                            tv_remark2.setText(medicalBean.getData().getRemark2());
                        }
                    }else {
                        Toast.makeText(MedicalActivity.this,medicalBean.getMsg(),Toast.LENGTH_LONG).show();
                    }
                    // Runs on every 200 response, even when the code is not 0 or the data is null,
                    // so the city list loads whenever the record request returned 200.
                    getCity();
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

    /**
     * Builds the spinner from the server's city list and picks the entry whose name appears inside
     * the saved city text. For example, saved text "Shenzhen City" matches a list entry
     * "Shenzhen", so j becomes its index and selectId its id; if several entries match, the last
     * one wins, and with no match j stays 0.
     */
    private void getCity(){
        Request<String> getStringRequest = NoHttp.createStringRequest(AppConfig.GET_CITY, RequestMethod.GET);
        request(0, getStringRequest, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    String json = response.get();
                    Gson gson = new Gson();
                    // Kept in a field because the selection listener reads the city id by spinner
                    // position from this list.
                    datas=gson.fromJson(json, CitylistBean.class);
                    if(json.contains("code\":0")) {
                        if (datas.getData() != null) {
                            if (datas.getData().size() != 0) {
                                List<String> nationList = new ArrayList<String>();
                                int j = 0;
                                for (int i = 0; i < datas.getData().size(); i++) {
                                    nationList.add(datas.getData().get(i).getCity());
                                    if(getCity!=null&&!getCity.equals("")){
                                        if(getCity.contains(datas.getData().get(i).getCity())){
                                            selectId=datas.getData().get(i).getId();
                                            j=i;
                                        }
                                    }
                                }
                                String[] citName = nationList.toArray(new String[nationList.size()]);
                                // Replaced so that provinceString, datas.getData() and the spinner
                                // share the same positions.
                                provinceString = citName;
                                ArrayAdapter<String> ad = new ArrayAdapter<String>(MedicalActivity.this,android.R.layout.simple_list_item_1, citName);
                                ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                provinceSpinner.setAdapter(ad);
                                // The listener is attached before setSelection, so the preselected
                                // entry also passes through it and sets selectId and province.
                                provinceSpinner.setOnItemSelectedListener(new ProvinceSelectedListener(MedicalActivity.this));
                                provinceSpinner.setSelection(j);
                            }
                        }
                    }else {
                        // A 200 response with a code other than 0 shows the server message and
                        // leaves the spinner unchanged.
                        Toast.makeText(MedicalActivity.this,datas.getMsg(),Toast.LENGTH_LONG).show();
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

    /**
     * Maps a spinner position to a city name and id; this holds only because provinceString and
     * datas.getData() were filled from the same list in the same order.
     */
    class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {
        Context context;
        public ProvinceSelectedListener(Context context){
            this.context=context;
        }
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
            province = provinceString[position];

            selectId=datas.getData().get(position).getId();
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    /**
     * Restores tempFile from saved state under the "tempFile" key when present; otherwise makes a
     * timestamped .jpg name under an image folder on external storage.
     */
    private void createHeadImageTempFile(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        } else {
            tempFile = new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"),
                    System.currentTimeMillis() + ".jpg");
        }
    }
    /**
     * Returns "" for a null or empty path; otherwise creates the directory and any parents when
     * missing, and returns the path without checking whether mkdirs succeeded.
     */
    private static String checkDirPath(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dirPath;
    }
    /**
     * Shows a bottom sheet with three entries; position 0 opens the camera, 1 the gallery and 2
     * only closes the sheet.
     */
    private void uploadHeadImage() {

        String[] arr = new String[]{"拍照", "从相册中选取", "取消"};
        List<Map<String, String>> listems = new ArrayList<Map<String, String>>();
        for (int i = 0; i < arr.length; i++) {
            Map<String, String> listem = new HashMap<String, String>();
            listem.put("name", arr[i]);
            listems.add(listem);
        }
        SimpleAdapter adapter = new SimpleAdapter(
                this, listems,
                R.layout.simple_text_list_item,
                new String[]{"name"},
                new int[]{R.id.simple_text_name}
        );
        DialogPlus.newDialog(this)
                .setAdapter(adapter)
                .setGravity(Gravity.BOTTOM)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        switch (position) {
                            case 0:
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                                    Intent captureIntent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//兼容7.0以上的。
                                        imageUri = FileProvider.getUriForFile(MedicalActivity.this, getApplicationContext().getPackageName() + ".provider", tempFile);
                                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                        captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    }
                                    startActivityForResult(captureIntent, REQUEST_CAPTURE);
                                }else {//兼容7.0以下的。
                                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                                    startActivityForResult(i, REQUEST_CAPTURE);
                                }
                                break;
                            case 1:
                                Intent i = new Intent(
                                        Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                );
                                // Wrapped in a chooser so the user can pick which gallery app
                                // handles the request.
                                startActivityForResult(Intent.createChooser(i, "请选择图片"), REQUEST_PICK);
                                break;
                            case 2:
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create().show();
    }
    /**
     * Camera results are read from tempFile, because the camera writes to the EXTRA_OUTPUT target
     * passed in the request; gallery and clip results carry their URI in data. A result other than
     * RESULT_OK leaves cropImagePath and the preview unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAPTURE://处理拍照后的数据
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = Uri.fromFile(tempFile);
                    if (uri == null) {
                        return;
                    }
                    // Turned into a file path because upIcon builds a File from cropImagePath to
                    // compress and send it.
                    cropImagePath = FileUtil.getRealFilePathFromUri(getApplicationContext(), uri);
                    Glide.with(this)
                            .load(cropImagePath)
                            .placeholder(R.drawable.yibaophoto)
                            .fitCenter()
                            .dontAnimate()
                            .into(imFront);
                }
                break;
            case REQUEST_PICK://处理选择图片的数据
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    cropImagePath = FileUtil.getRealFilePathFromUri(getApplicationContext(), uri);
                    Glide.with(this)
                            .load(cropImagePath)
                            .placeholder(R.drawable.yibaophoto)
                            .dontAnimate()
                            .into(imFront);
                }
                break;
            case REQUEST_CROP_PHOTO://裁剪成功后的数据
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    cropImagePath = FileUtil.getRealFilePathFromUri(getApplicationContext(), uri);
                    Glide.with(this)
                            .load(cropImagePath)
                            .placeholder(R.drawable.yibaophoto)
                            .dontAnimate()
                            .into(imFront);
                }
                break;
        }
    }
    /**
     * Opens ClipImageActivity on the given image; its result comes back under REQUEST_CROP_PHOTO
     * and is handled like a gallery pick. A null uri does nothing.
     */
    public void gotoClipActivity(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }
    /**
     * Compression limits the image to 700 by 900 pixels as JPEG at quality 80 with RGB_565 pixels.
     * The file part is added only when a new image was picked; with only the server image, the
     * request carries no file.
     */
    public void upIcon(String yhkId,String kaihuhangName) {
        HashMap<String, RequestBody> params = new HashMap<>();
        TCompress tCompress = new TCompress.Builder()
                .setMaxWidth(700)
                .setMaxHeight(900)
                .setQuality(80)
                .setFormat(Bitmap.CompressFormat.JPEG)
                .setConfig(Bitmap.Config.RGB_565)
                .build();
        if (cropImagePath != null) {
            File file = tCompress.compressedToFile(new File(cropImagePath));
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            // The map key carries the field name followed by a quoted filename fragment; for a
            // compressed file named a.jpg it becomes yb_card_img"; filename="a.jpg.
            params.put("yb_card_img\"; filename=\"" + file.getName(), fileBody);
        }
        // The token is read from preferences again here, since the earlier responses may have
        // saved a newer one; selectId is sent as text.
        Client.getServiceClientTwo().updateYhk(SafePreference.getToken(this), yhkId,kaihuhangName,selectId+"",params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        System.out.println("===onCompleted==");
                    }

                    // On any error the button is enabled again and the dialog closed, so the user
                    // can retry.
                    @Override
                    public void onError(Throwable e) {
                        System.out.println("===onError==" + e);
                        Toast.makeText(MedicalActivity.this,"网络异常，请检查网络!",Toast.LENGTH_LONG).show();
                        tv_commit.setEnabled(true);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(String result) {
                        tv_commit.setEnabled(true);
                        dismissProgressDialog();
                        System.out.println("===onError==" + result);
                        Gson gson=new Gson();
                        Test test=gson.fromJson(result,Test.class);
                        // Code 1 shows the server message and keeps the screen open; code 0
                        // confirms and closes it; any other code only re-enables the button.
                        if(result.contains("code\":1")) {
                            Toast.makeText(MedicalActivity.this, test.getMsg(), Toast.LENGTH_LONG).show();
                        }else if(result.contains("code\":0")) {
                            Toast.makeText(MedicalActivity.this, "提交成功!", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
    }
    @Override
    public int getLayout() {
        return R.layout.activity_medical;
    }
}
