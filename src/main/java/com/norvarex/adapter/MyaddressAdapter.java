package com.norvarex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
public class MyaddressAdapter extends RecyclerView.Adapter<MyaddressAdapter.ViewHolder> {
    private Context context;
    private int layoutId;
    private List<MyAddressBean.DataBean.ListBean> list;
    private String token;

    public MyaddressAdapter(Context context, int layoutId, List<MyAddressBean.DataBean.ListBean> list, String token) {
        this.context = context;
        this.layoutId = layoutId;
        this.list = list;
        this.token = token;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MyAddressBean.DataBean.ListBean bean = list.get(position);
        holder.tv_name.setText(bean.getName());
        holder.tv_mobile.setText(bean.getMobile());
        holder.tv_address.setText(bean.getProvince() + bean.getCity() + bean.getAddress());
        if (bean.getDefaultX() == 1) {
            holder.tv_default.setText("默认地址");
            holder.tv_default.setTextColor(Color.parseColor("#F23030"));
        } else {
            holder.tv_default.setText("设为默认");
            holder.tv_default.setTextColor(Color.parseColor("#666666"));
        }
        holder.tv_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos >= 0 && list.get(pos).getDefaultX() != 1) {
                    setDefault(list.get(pos));
                }
            }
        });
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos >= 0) {
                    delete(list.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void delete(final MyAddressBean.DataBean.ListBean item) {
        Request<String> request = NoHttp.createStringRequest(AppConfig.DEL_ADDRESS, RequestMethod.POST);
        request.add("token", token);
        request.add("id", item.getId());
        ((BaseActivity) context).request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    String json = response.get();
                    if (json.contains("code\":0")) {
                        list.remove(item);
                        notifyDataSetChanged();
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, new Gson().fromJson(json, Test.class).getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    private void setDefault(final MyAddressBean.DataBean.ListBean item) {
        Request<String> request = NoHttp.createStringRequest(AppConfig.DEFAULT_ADDRESS, RequestMethod.POST);
        request.add("token", token);
        request.add("id", item.getId());
        ((BaseActivity) context).request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    String json = response.get();
                    if (json.contains("code\":0")) {
                        for (MyAddressBean.DataBean.ListBean bean : list) {
                            bean.setDefaultX(bean == item ? 1 : 0);
                        }
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, new Gson().fromJson(json, Test.class).getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_mobile, tv_address, tv_default, tv_edit, tv_delete;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_mobile = (TextView) itemView.findViewById(R.id.tv_mobile);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_default = (TextView) itemView.findViewById(R.id.tv_default);
            tv_edit = (TextView) itemView.findViewById(R.id.tv_edit);
            tv_delete = (TextView) itemView.findViewById(R.id.tv_delete);
        }
    }
}
