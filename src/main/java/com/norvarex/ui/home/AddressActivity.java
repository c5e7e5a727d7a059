/*
 * Lets the user pick a city from a list fetched from the server and stores the choice in
 * preferences. init shows the previously saved city name, requests the list and attaches the click
 * handlers. On success the city names are copied into an ArrayAdapter in the same order as the
 * response entries, so a tapped list position indexes the same entry when the id and name are read
 * back. Rows exist only once the adapter is set, so datas is filled whenever the item click runs.
 */
package com.norvarex.ui.home;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.norvarex.bean.CitylistBean;
import com.norvarex.sing.AppConfig;
import com.norvarex.utils.SafePreference;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity {
    private ImageView back;
    private Context context;
    private CitylistBean datas;
    private ListView listView;
    private TextView tv_city;
    private int cityId = 0;

    @Override
    public void init() {
        context =this;
        back =findViewById(R.id.back);
        tv_city =findViewById(R.id.tv_city);
        listView = findViewById(R.id.listview);
        // The saved name is shown only when it is non-null and non-empty; otherwise the layout's
        // own text stays.
        if(SafePreference.getCity(this)!=null&&!SafePreference.getCity(this).equals("")){
            tv_city.setText(SafePreference.getCity(this));
        }
        getCity();
        setOnclick();
    }

    private void setOnclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the third row, position 2, reads the id and city of data entry
                // 2, since the adapter mirrors that order.
                cityId = datas.getData().get(position).getId();
                SafePreference.saveCity(context,datas.getData().get(position).getCity());
                // Both name and id are saved, then the screen closes without setting a result;
                // callers read the choice from preferences.
                SafePreference.saveCityId(context,cityId);
                finish();
            }
        });
    }

    private void getCity() {
        Request<String> request = NoHttp.createStringRequest(AppConfig.GET_CITY,RequestMethod.GET);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // Non-200 responses and transport failures are ignored without a message.
                if(response.getHeaders().getResponseCode()==200){
                    String responseMsg = response.get();
                    Gson gson = new Gson();
                    datas = gson.fromJson(responseMsg, CitylistBean.class);
                    if (responseMsg.contains("code\":0")){
                        // An empty or null city list leaves the ListView without an adapter.
                        if(datas.getData()!=null&&datas.getData().size()!=0){
                            List<String> array = new ArrayList<>();
                            for(int i= 0;i<datas.getData().size();i++){
                                array.add(datas.getData().get(i).getCity());
                            }
                            String[] arr =array.toArray(new String[array.size()]);
                            ArrayAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, arr);
                            listView.setAdapter(adapter);
                        }
                    }else {
                        Toast.makeText(context,datas.getMsg(),Toast.LENGTH_LONG).show();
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

    @Override
    public int getLayout() {
        return R.layout.activity_address;
    }
}
