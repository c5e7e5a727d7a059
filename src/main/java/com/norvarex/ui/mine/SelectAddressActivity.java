/*
 * Two-level picker driven by province: null means the province list is showing, and a name means
 * that province's cities are showing. Tapping a province stores its name and loads its cities by
 * id. Tapping a city returns both names. Back from the city level clears province and reloads the
 * provinces instead of closing. Each successful load replaces items wholesale, so a click position
 * indexes the rows last shown.
 */
package com.norvarex.ui.mine;

import android.content.Intent;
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
import com.norvarex.bean.CityAllBean;
import com.norvarex.sing.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Province list, then that province's cities (both from GET_DISTRICT). A city tap returns the
 * extras "provice" and "city" with RESULT_OK.
 */
public class SelectAddressActivity extends BaseActivity {
    private ListView listView;
    private TextView tv_title;
    /**
     * Rows behind the list view, replaced on each successful load. Click positions index into this
     * list.
     */
    private List<CityAllBean.DataBean> items = new ArrayList<>();
    private String province;

    @Override
    public int getLayout() {
        return R.layout.activity_select_address;
    }

    @Override
    public void init() {
        ImageView back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.listview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (province != null) {
                    province = null;
                    load(0);
                } else {
                    finish();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                CityAllBean.DataBean item = items.get(position);
                if (province == null) {
                    province = item.getCategoryname();
                    load(item.getId());
                } else {
                    Intent intent = new Intent();
                    // The extra key is spelled provice, and callers must read that exact key.
                    intent.putExtra("provice", province);
                    intent.putExtra("city", item.getCategoryname());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        load(0);
    }

    /** Loads provinces (id 0: no id sent) or the cities of the province with this id. */
    private void load(int id) {
        // The title changes as soon as the load starts, before any reply arrives.
        tv_title.setText(id == 0 ? "选择省份" : "选择城市");
        Request<String> request = NoHttp.createStringRequest(AppConfig.GET_DISTRICT, RequestMethod.GET);
        if (id != 0) {
            request.add("id", id);
        }
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    String json = response.get();
                    CityAllBean bean = new Gson().fromJson(json, CityAllBean.class);
                    if (json.contains("code\":0")) {
                        // A null data array becomes an empty list, so the loop and the adapter
                        // never see null and the list simply shows no rows.
                        items = bean.getData() != null ? bean.getData() : new ArrayList<CityAllBean.DataBean>();
                        List<String> names = new ArrayList<>();
                        for (CityAllBean.DataBean d : items) {
                            names.add(d.getCategoryname());
                        }
                        // A new adapter on every load swaps the whole visible list at once.
                        listView.setAdapter(new ArrayAdapter<String>(SelectAddressActivity.this, android.R.layout.simple_list_item_1, names));
                    } else {
                        Toast.makeText(SelectAddressActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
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
}
