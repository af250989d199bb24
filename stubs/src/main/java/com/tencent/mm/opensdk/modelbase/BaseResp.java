// Stands for the WeChat Open SDK's BaseResp: the WeChat app's answer (0 = done, -2 = cancelled, other = failed).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
