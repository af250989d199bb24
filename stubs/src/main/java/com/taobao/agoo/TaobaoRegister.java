// Stand-in for Alibaba Agoo (com.taobao.agoo.TaobaoRegister), the registration layer under Umeng push: it
// keeps the ACCS configuration tag and registers nothing remotely.
package com.taobao.agoo;

import android.content.Context;

public class TaobaoRegister {
    private static String accsConfigTag = "default";

    public static void setAccsConfigTag(Context context, String tag) {
        accsConfigTag = tag;
    }
}
