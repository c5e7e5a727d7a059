// Stand-in for the Umeng push service SDK (com.umeng.message), written for this app: registration result callback.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
