/*
 * Lets the user edit a profile (education, major, email, QQ, province, city and an avatar) and
 * submit it. The init method loads the district list into the province spinner and fetches the
 * current profile to fill in the fields. Picking a province asks the server for that province's
 * cities. The avatar goes from a chooser dialog to the camera or gallery, then to
 * ClipImageActivity, all routed through onActivityResult, which stores the cropped path in
 * cropImagePath. On commit, upIcon sends the text fields, the province and city text views filled
 * by SelectAddressActivity (not the spinners), and the cropped image if one exists.
 */
package com.norvarex.ui.mine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.norvarex.R;
import com.norvarex.base.BaseActivity;
import com.norvarex.bean.CityAllBean;
import com.norvarex.bean.EditInfoBean;
import com.norvarex.sing.AppConfig;
import com.norvarex.utils.FileUtil;
import com.norvarex.utils.SafePreference;
import com.norvarex.utils.httputil.Client;
import com.norvarex.widget.RoundImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditInfoActivity extends BaseActivity {
    private ImageView back;

    Spinner provinceSpinner, citySpinner;
    String[] provinceString;
    String[] cityString;

    /**
     * Maps a province name to its guid; filled only by getProvinces.
     */
    HashMap<String, String> provinceHash = new HashMap<>();

    /**
     * Maps a city name to its cityNo; getCitys clears and refills it, and CitySelectedListener
     * reads it to set cityNo.
     */
    HashMap<String, String> cityHash = new HashMap<>();
    String cityNo = null;

    String province, city, file;
    private ArrayAdapter<String> provinceAdapter, cityAdapter;

    private RoundImageView im_ic;
    private TextView tv_commit;

    /**
     * Camera output target, shared by the capture intent and the REQUEST_CAPTURE branch of
     * onActivityResult, so both must see the same File.
     */
    private File tempFile;

    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;//获取到图片之后的处理

    private EditText et_education, et_major, et_email, et_qq;//学历,专业,邮箱,qq

    /**
     * Set only when a crop succeeds; while it is null, upIcon sends no image part.
     */
    private String cropImagePath;//图片路径

    private String token="";

    private TextView tv_provice, tv_city;//省、市

    private LinearLayout ll_select;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        back = (ImageView) findViewById(R.id.back);

        provinceSpinner = (Spinner) findViewById(R.id.spinnerprovince); // 获取布局文件 Spinner 实例
        citySpinner = (Spinner) findViewById(R.id.spinnercity); // 获取布局文件 Spinner 实例
        im_ic = (RoundImageView) findViewById(R.id.im_ic);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        et_education = (EditText) findViewById(R.id.et_education);
        et_major = (EditText) findViewById(R.id.et_major);
        et_email = (EditText) findViewById(R.id.et_email);
        et_qq = (EditText) findViewById(R.id.et_qq);
        tv_provice = (TextView) findViewById(R.id.tv_provice);
        tv_city = (TextView) findViewById(R.id.tv_city);

        ll_select=(LinearLayout)findViewById(R.id.ll_select);

        // The token is read here, but getInfo reads it again and upIcon reads it straight from
        // SafePreference, so the newest saved token is used.
        token = SafePreference.getToken(getContext());

        // A fixed name in the external cache dir, so each new photo overwrites the last one.
        tempFile = new File(getExternalCacheDir(), "output.png");

        // The two requests are independent; whichever response arrives first updates its own
        // views.
        getProvince();
        getInfo();

        setOnclick();

    }

    /**
     * 点击事件
     */
    private void setOnclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        im_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadHeadImage();
            }
        });

        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed only from upIcon's onNext or onError callbacks.
                showProgressDialog();
                upIcon(et_education.getText().toString(), et_major.getText().toString(),
                        et_email.getText().toString(), et_qq.getText().toString(), tv_provice.getText().toString(), tv_city.getText().toString());
            }
        });


        // Request code 1 is matched in onActivityResult, which copies the chosen province and city
        // into the text views that are later submitted.
        ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditInfoActivity.this, SelectAddressActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1);
            }
        });


    }

    private ProgressDialog pd;
    /**
     * Never assigned in this class, so it stays false and the dialog can't be cancelled by the
     * user.
     */
    private boolean cancelable;

    /**
     * This method displays the ProgressDialog
     */
    private void showProgressDialog() {
        // The dialog is created and shown only when none exists; dismissProgressDialog nulls pd,
        // so the next call builds a fresh one.
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setCancelable(cancelable);
            if (!pd.isShowing()) {
                pd.show();
            }
        }
    }

    /**
     * This method disposes the ProgressDialog
     */
    private void dismissProgressDialog() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }


    /**
     * 联网获取个人信息
     */
    private void getInfo() {
        token = SafePreference.getToken(this);
        Request<String> request = NoHttp.createStringRequest(AppConfig.INFO, RequestMethod.GET);
        request.add("token", token);

        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // Only HTTP 200 is handled; any other status, and onFailed, leave the fields empty
                // with no message.
                if(response.getHeaders().getResponseCode()==200){
                    String json = response.get();
                    Gson gson = new Gson();
                    EditInfoBean entity = gson.fromJson(json, EditInfoBean.class);
                    // The token from the response is saved before the code is checked, so it
                    // replaces the stored one even when code is non-zero.
                    SafePreference.saveToken(EditInfoActivity.this, entity.getToken());

                    if (entity.getCode()==0){
                        if (entity.getData()!=null){
                            et_education.setText(entity.getData().getEducation());
                            et_major.setText(entity.getData().getMajor());
                            et_email.setText(entity.getData().getEmail());
                            et_qq.setText(entity.getData().getQq());

                            // The default avatar drawable stays in place until the image loads,
                            // and dontAnimate avoids a cross-fade into the round view.
                            Glide.with(EditInfoActivity.this).load(entity.getData().getImg()).placeholder(R.drawable.morentouxiang).dontAnimate()
                                    .into(im_ic);

                            tv_provice.setText(entity.getData().getProvince());
                            tv_city.setText(entity.getData().getCity());

                        }

                    }else {
                        Toast.makeText(EditInfoActivity.this, entity.getMsg() , Toast.LENGTH_LONG).show();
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


    private List<CityAllBean.DataBean>  listProvince, listCity;//省  市列表
    private List<String> listProvinceString, listCityString;//省  市列表

    /**
     * 联网加载省级数据
     */
    private void getProvince(){
        Request<String> request = NoHttp.createStringRequest(AppConfig.GET_DISTRICT, RequestMethod.GET);

        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if(response.getHeaders().getResponseCode()==200){
                    String json = response.get();
                    Gson gson = new Gson();
                    CityAllBean entity = gson.fromJson(json, CityAllBean.class);
                    // Both lists are rebuilt on every response, so a code other than 0 still
                    // leaves them empty rather than stale.
                    listProvince = new ArrayList<>();
                    listProvinceString = new ArrayList<>();

                    if (entity.getCode()==0){
                        if (entity.getData()!=null){
                            listProvince.addAll(entity.getData());

                            // Names are added in the same order as listProvince, which keeps index
                            // i of provinceString and listProvince pointing at the same province.
                            for(int i = 0; i < listProvince.size(); i ++) {
                                listProvinceString.add(listProvince.get(i).getCategoryname());
                            }
                        }

                        // Runs even when data is null, giving the spinner an empty array instead
                        // of no adapter.
                        provinceString = listProvinceString.toArray(new String[listProvinceString.size()]);

                        provinceAdapter = new ArrayAdapter<String>(EditInfoActivity.this, android.R.layout.simple_spinner_item, provinceString); // 样式可自定义，可去 ArrayAdapter 源码查看 API
                        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        provinceSpinner.setAdapter(provinceAdapter);// 绑定 Adapter
                        // Setting the adapter usually makes Android report position 0 as selected
                        // after layout, so the first province's cities load without user action.
                        provinceSpinner.setOnItemSelectedListener(new ProvinceSelectedListener(EditInfoActivity.this));
                        provinceSpinner.setVisibility(View.VISIBLE);
                        provinceAdapter.notifyDataSetChanged();
                    }else {
                        Toast.makeText(EditInfoActivity.this, entity.getMsg() , Toast.LENGTH_LONG).show();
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
     * 联网加载城市数据
     */
    private void getCity(int id){
        Request<String> request = NoHttp.createStringRequest(AppConfig.GET_DISTRICT, RequestMethod.GET);
        // Without the id parameter the same endpoint returns the province list, as used by
        // getProvince.
        request.add("id", id);

        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if(response.getHeaders().getResponseCode()==200){
                    String json = response.get();
                    Gson gson = new Gson();
                    CityAllBean entity = gson.fromJson(json, CityAllBean.class);
                    listCity = new ArrayList<>();
                    listCityString = new ArrayList<>();

                    if (entity.getCode()==0){
                        if (entity.getData()!=null){
                            listCity.addAll(entity.getData());

                            for(int i = 0; i < listCity.size(); i ++) {
                                listCityString.add(listCity.get(i).getCategoryname());
                            }
                        }

                        // Each province selection replaces the city adapter and listener, so the
                        // city spinner only ever shows the most recently fetched province.
                        cityString = listCityString.toArray(new String[listCityString.size()]);

                        cityAdapter = new ArrayAdapter<String>(EditInfoActivity.this, android.R.layout.simple_spinner_item, cityString); // 样式可自定义，可去 ArrayAdapter 源码查看 API
                        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        citySpinner.setAdapter(cityAdapter);// 绑定 Adapter
                        citySpinner.setOnItemSelectedListener(new CitySelectedListener());
                        citySpinner.setVisibility(View.VISIBLE);
                        cityAdapter.notifyDataSetChanged();

                    }else {
                        Toast.makeText(EditInfoActivity.this, entity.getMsg() , Toast.LENGTH_LONG).show();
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


    // 内部类，实现 AdapterView.OnItemSelectedListener 适配 Spinner 组件
    class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {

        Context context;

        public ProvinceSelectedListener(Context context) {
            this.context = context;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // provinceString and listProvince are built from the same list in the same order, so
            // one position indexes both.
            province = provinceString[position];

            // The province's server id, not its name, selects the city list fetched next.
            getCity(listProvince.get(position).getId());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    class CitySelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Also copied into the outer city field, which upIcon does not read; it submits
            // tv_city text instead.
            String city = cityString[position];
            EditInfoActivity.this.city = city;
            if (city.equals("") || city == null) {
                // An empty name falls back to the first city's code, so cityNo follows the head of
                // the list.
                String defaultCity = cityString[0];
                cityNo = cityHash.get(defaultCity);
            } else {
                // cityNo comes from cityHash, which only getCitys fills, so here it is whatever
                // that map last held for this name.
                cityNo = cityHash.get(city);
                Log.i("zhiyinqing", "cityNo" + cityNo);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Reads the raw ub_city resource as UTF-8 and joins its lines with no separators; on an
     * IOException it returns the literal "error" instead of partial text.
     */
    public String readFile() {
        BufferedReader inStreamReader = null;
        InputStream instream = getResources().openRawResource(R.raw.ub_city);

        try {
            inStreamReader = new BufferedReader(new InputStreamReader(instream, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("debug", e.toString());
        }
        String line = "";
        String result = "";
        try {
            while ((line = inStreamReader.readLine()) != null) {
                result += line;
            }
            // The streams are closed only on the success path.
            inStreamReader.close();
            instream.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "error";
    }

    /**
     * Reads the first 34 objects of the JSON array, storing cityName to guid in provinceHash and
     * each name into provinceString by index. The array must already hold at least 34 slots; a
     * JSON array with fewer objects throws JSONException, which is caught and leaves the entries
     * written so far.
     */
    public void getProvinces(String json) {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < 34; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String guid = jsonObject.getString("guid");
                String province = jsonObject.getString("cityName");
                provinceHash.put(province, guid);
                provinceString[i] = province;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过省份guid遍历出该省对应的城市集合
     *
     * @param fid 省份guid
     * @param json 城市数据
     * @return 城市数组
     */
    public String[] getCitys(String fid, String json) {
        // Clearing first means the map only holds cities of the province named by fid.
        cityHash.clear();
        boolean isTrue = false;
        // Holds at most 21 matches; q counts how many slots are filled.
        String[] tempArray = new String[21];
        int q = 0;
        int x = 0;
        try {
            JSONArray array = new JSONArray(json);
            int length = array.length();
            // The scan starts at index 33 and relies on cities of one province being stored next
            // to each other.
            for (int i = 33; i < length; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String fGuid = jsonObject.getString("fGuid");
                String cityName = jsonObject.getString("cityName");
                String cityNo = jsonObject.getString("cityNo");

                if (fGuid.equals(fid)) {
                    isTrue = true;
                    cityHash.put(cityName, cityNo);
                    tempArray[q] = cityName;
                    q++;
                } else if (isTrue == true) {
                    x++;
                    if (x > 5) { // fGuid != fid的已经又遍历5个数据，自然可得所要数据已经遍历完成，可以退出了
                        Log.i("zhiyinqing", "城市数:" + q);
                        break;
                    }
                } else {
                    continue;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Copies only the q filled slots, so the caller gets an array sized to the number of
        // matches, which is 0 if none matched.
        String[] cityArray = new String[q];
        for (int i = 0; i < q; i++) {
            cityArray[i] = tempArray[i];
        }
        return cityArray;
    }

    /**
     * 上传头像
     */
    private void uploadHeadImage() {
        // The item order sets the positions handled below: 0 is camera, 1 is gallery, 2 is cancel.
        String[] items = {"拍照", "从相册中选取", "取消"};
        List<Map<String, Object>> listitems = new ArrayList<Map<String, Object>>();
        for (int j = 0; j < items.length; j++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("name", items[j]);
            listitems.add(listItem);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, listitems, R.layout.simple_text_list_item, new String[]{"name"}, new int[]{R.id.simple_text_name});

        DialogPlus dialog = DialogPlus.newDialog(this)
                .setAdapter(adapter)
                .setGravity(Gravity.BOTTOM)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // The sheet is closed before any activity launches, so returning from the
                        // camera or gallery doesn't show it again.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        switch (position) {
                            case 0:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(EditInfoActivity.this, getApplicationContext().getPackageName() + ".provider", tempFile));
                                    startActivityForResult(intent, REQUEST_CAPTURE);
                                } else {
                                    Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                                    startActivityForResult(mIntent, REQUEST_CAPTURE);
                                }
                                break;
                            case 1:
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // The result comes back as REQUEST_PICK, and the picked Uri is in
                                // data.getData().
                                startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
                                break;
                            case 2:
                                break;
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 创建临时文件
     */
    private void createHeadImageTempFile(Bundle savedInstanceState) {
        // A saved tempFile is restored first, so a photo target survives the activity being
        // recreated while the camera is open.
        if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        } else {
            // Otherwise the file is named from the current time in milliseconds, inside an "image"
            // folder on external storage that checkDirPath creates if needed.
            tempFile = new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"), System.currentTimeMillis() + ".jpg");
        }
    }

    private static String checkDirPath(String dirPath) {
        // An empty path returns "" without touching the file system; otherwise the folder is
        // created with any parents and the same path is returned.
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with createHeadImageTempFile, which reads the same "tempFile" key back.
        outState.putSerializable("tempFile", tempFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAPTURE://调用相机拍照
                if (resultCode == RESULT_OK) {
                    // The camera returns no Uri for an EXTRA_OUTPUT capture, so the photo is read
                    // back from tempFile.
                    gotoClipActivity(Uri.fromFile(tempFile));
                }
                break;
            case REQUEST_PICK://直接从相册获取
                if (resultCode == RESULT_OK) {
                    gotoClipActivity(data.getData());
                }
                break;
            case REQUEST_CROP_PHOTO://裁剪完成
                if (resultCode == RESULT_OK) {

                    // ClipImageActivity returns the cropped image's Uri as the result data; a null
                    // Uri ends handling without changing the avatar.
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }

                    // The Uri is turned into a file path because upIcon builds a File from
                    // cropImagePath.
                    cropImagePath = FileUtil.getRealFilePathFromUri(getApplicationContext(), uri);

                    Glide.with(this).load(cropImagePath).placeholder(R.drawable.morentouxiang).dontAnimate()
                            .into(im_ic);

                }
                break;
            // Result from SelectAddressActivity; resultCode isn't checked, only that data exists,
            // and the extras "provice" and "city" replace the text views.
            case 1:
                if(data!=null){
                    tv_provice.setText(data.getStringExtra("provice"));
                    tv_city.setText(data.getStringExtra("city"));
                }

                break;
        }


    }

    /**
     * 打开截图界面
     */
    public void gotoClipActivity(Uri uri) {
        // A null Uri, for example a pick result without data, skips cropping silently.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    /**@param education 学历
     * @param major 专业
     * @param email 邮箱
     * @param qq qq
     * @param provice 省
     * @param city 市*/
    public void upIcon(String education , String major , String email , String qq , String provice , String city ) {
        // An empty map sends only the text fields, which leaves the current avatar in place.
        Map<String, RequestBody> imgs = new HashMap<>();
        if (cropImagePath != null) {
            File file = new File(cropImagePath);
            imgs.put("user_img\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        // The network call runs on the IO scheduler, and the callbacks run on the main thread, so
        // they can safely touch toasts and the dialog.
        Client.getServiceClientTwo().updateImg(SafePreference.getToken(this),education,major,email, qq , provice , city, imgs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        System.out.println("===onCompleted==");

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("===onError==" + e);
                        // Any transport or parsing error gets the same network message, and the
                        // progress dialog is closed so the screen can be used again.
                        Toast.makeText(EditInfoActivity.this,"网络异常，请检查网络!",Toast.LENGTH_LONG).show();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(String model) {
                        dismissProgressDialog();
                        System.out.println("===onError==" + model);
                        // The response body is matched as raw text rather than parsed, so a body
                        // containing "code":0 shows success and closes the screen. A body matching
                        // neither pattern shows nothing, but the dialog is still dismissed.
                        if (model.contains("code\":1")) {
                            Toast.makeText(EditInfoActivity.this, "提交失败!", Toast.LENGTH_LONG).show();
                        } else if (model.contains("code\":0")) {
                            Toast.makeText(EditInfoActivity.this, "提交成功!", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_edit_info;
    }
}
