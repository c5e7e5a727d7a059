/*
 * Builds one shared Retrofit service for multipart uploads to AppConfig.API_URL and hands it out.
 * Every response comes back as a raw String through the scalars converter, so callers parse it
 * themselves. Each method returns an RxJava Observable, and no request is sent until something
 * subscribes to it.
 */
package com.norvarex.utils.httputil;

import com.norvarex.sing.AppConfig;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import rx.Observable;

/**
 * 文件上传接口（Retrofit + RxJava）
 */
public class Client {
    private static ServiceTwo serviceTwo;

    /**
     * synchronized so that two threads calling at the same time cannot build two services. The
     * first call creates the instance and every later call returns it.
     */
    public static synchronized ServiceTwo getServiceClientTwo() {
        if (serviceTwo == null) {
            serviceTwo = new Retrofit.Builder()
                    .baseUrl(AppConfig.API_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ServiceTwo.class);
        }
        return serviceTwo;
    }

    public interface ServiceTwo {
        /** 实名认证：身份证正反面 card_img1、card_img2 */
        @Multipart
        @POST("user/real_name")
        Observable<String> updateImages(@Part("token") String token, @Part("name") String name,
                                        @Part("id_number") String idNumber, @PartMap Map<String, RequestBody> images);

        /** 医保卡/银行卡：图片 yb_card_img */
        @Multipart
        @POST("user/yb_card")
        Observable<String> updateYhk(@Part("token") String token, @Part("yb_card_no") String cardNo,
                                     @Part("yb_card_bank") String bank, @Part("city") String city,
                                     @PartMap Map<String, RequestBody> images);

        /** 编辑资料：头像 user_img */
        @Multipart
        @POST("user/edit_info")
        Observable<String> updateImg(@Part("token") String token, @Part("education") String education,
                                     @Part("major") String major, @Part("email") String email, @Part("qq") String qq,
                                     @Part("province") String province, @Part("city") String city,
                                     @PartMap Map<String, RequestBody> images);
    }
}
