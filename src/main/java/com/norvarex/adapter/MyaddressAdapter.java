/*
 * Lists the user's addresses and wires three actions on each row. Every click reads the row's
 * current adapter position rather than the bean it was bound with, so it acts on the right item
 * after the list shifts. Set-default and delete go through post, which sends the token and id
 * through the host BaseActivity's queue. Only when the body reports code 0 does post run a
 * callback that updates the shared list and calls notifyDataSetChanged. Edit just opens
 * AddAddressActivity. The context must be a BaseActivity, because post casts it.
 */
package com.norvarex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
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
import com.norvarex.bean.MyAddressBean;
import com.norvarex.bean.Test;
import com.norvarex.sing.AppConfig;
import com.norvarex.ui.mine.AddAddressActivity;

import java.util.List;

/**
 * Rows of MyAddressActivity. Each row can be edited (AddAddressActivity with type 2 and the
 * address as extras), deleted, or made the default address, using the token given here.
 */
public class MyaddressAdapter extends BaseRecyclerAdapter<MyAddressBean.DataBean.ListBean> {
    /**
     * Sent with every post; it is fixed at construction, so using a new token needs a new adapter.
     */
    private String token;

    public MyaddressAdapter(Context context, int layoutId, List<MyAddressBean.DataBean.ListBean> list, String token) {
        super(context, layoutId, list);
        this.token = token;
    }

    @Override
    protected void convert(final ViewHolder holder, MyAddressBean.DataBean.ListBean bean) {
        holder.text(R.id.tv_name).setText(bean.getName());
        holder.text(R.id.tv_mobile).setText(bean.getMobile());
        // Province, city and detail address are joined with no separator.
        holder.text(R.id.tv_address).setText(bean.getProvince() + bean.getCity() + bean.getAddress());
        TextView tv_default = holder.text(R.id.tv_default);
        // Only defaultX == 1 counts as default; any other value shows the set-as-default label in
        // the other color.
        if (bean.getDefaultX() == 1) {
            tv_default.setText("默认地址");
            tv_default.setTextColor(Color.parseColor("#F23030"));
        } else {
            tv_default.setText("设为默认");
            tv_default.setTextColor(Color.parseColor("#666666"));
        }
        // The listener is set again on every bind, replacing the one left from the row's previous
        // item.
        tv_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION (-1) while the row is being removed or a
                // data change awaits layout, hence the guard.
                int pos = holder.getAdapterPosition();
                // Tapping the row that is already default does nothing and sends no request.
                if (pos >= 0 && list.get(pos).getDefaultX() != 1) {
                    final MyAddressBean.DataBean.ListBean item = list.get(pos);
                    post(AppConfig.DEFAULT_ADDRESS, item, new Runnable() {
                        @Override
                        public void run() {
                            // After success exactly one entry has defaultX 1, matched by identity,
                            // and all others have 0. For example, with [A(1), B(0)], tapping B
                            // gives A 0 and B 1.
                            for (MyAddressBean.DataBean.ListBean bean : list) {
                                bean.setDefaultX(bean == item ? 1 : 0);
                            }
                            // The whole list is rebound because two rows change: the old default
                            // and the new one.
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        holder.text(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same -1 guard as above, so a click during removal is ignored.
                int pos = holder.getAdapterPosition();
                if (pos < 0) {
                    return;
                }
                MyAddressBean.DataBean.ListBean item = list.get(pos);
                Intent intent = new Intent(context, AddAddressActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("id", item.getId());
                intent.putExtra("name", item.getName());
                intent.putExtra("mobile", item.getMobile());
                intent.putExtra("province", item.getProvince());
                intent.putExtra("city", item.getCity());
                intent.putExtra("address", item.getAddress());
                intent.putExtra("default", item.getDefaultX());
                context.startActivity(intent);
            }
        });
        holder.text(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos >= 0) {
                    final MyAddressBean.DataBean.ListBean item = list.get(pos);
                    post(AppConfig.DEL_ADDRESS, item, new Runnable() {
                        @Override
                        public void run() {
                            // Removes the item by reference rather than by pos, so if positions
                            // shift while the request is in flight the right entry still goes.
                            list.remove(item);
                            // notifyDataSetChanged rebinds every row, which also refreshes the
                            // positions the other listeners read.
                            notifyDataSetChanged();
                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /** Sends the address id to url with the token; runs done on success, else shows the server's message. */
    private void post(String url, MyAddressBean.DataBean.ListBean item, final Runnable done) {
        // Set-default and delete differ only in url; both send just the token and the address id.
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("token", token);
        request.add("id", item.getId());
        ((BaseActivity) context).request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // Any status other than 200 ends here with no callback and no toast.
                if (response.getHeaders().getResponseCode() == 200) {
                    String json = response.get();
                    // Success is detected by finding the text code":0 in the raw body, without
                    // parsing. Any other body is parsed as Test only to show its msg.
                    if (json.contains("code\":0")) {
                        done.run();
                    } else {
                        Toast.makeText(context, new Gson().fromJson(json, Test.class).getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // onFailed covers transport errors such as no connection or a timeout; done never
                // runs and the list is left unchanged.
                Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }
}
