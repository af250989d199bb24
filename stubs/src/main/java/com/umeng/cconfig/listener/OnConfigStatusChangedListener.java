// Stand-in for Umeng remote config's listener (com.umeng.cconfig), which no registry here serves.
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
