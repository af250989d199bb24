// Stand-in for the Umeng push SDK (com.umeng.message), which no registry here serves: the callback that
// PushAgent.register answers with the device token or a failure.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
