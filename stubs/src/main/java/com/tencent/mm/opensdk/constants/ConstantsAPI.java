// Stands for the WeChat Open SDK's ConstantsAPI (com.tencent.mm.opensdk): the command types of requests and responses.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
