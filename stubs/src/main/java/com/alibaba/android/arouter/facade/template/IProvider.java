// Stands for ARouter's IProvider (com.alibaba:arouter-api): a service the router creates once and initialises.
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

public interface IProvider {
    void init(Context context);
}
