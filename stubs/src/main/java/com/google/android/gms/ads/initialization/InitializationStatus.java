// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: the adapters' states after initialization.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
