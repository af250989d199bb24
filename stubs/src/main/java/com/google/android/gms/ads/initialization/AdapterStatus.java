// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: the state of one adapter after initialization.
package com.google.android.gms.ads.initialization;

/**
 * A class built with a constructor here, while the SDK's AdapterStatus is an interface.
 */
public class AdapterStatus {
    public enum State { NOT_READY, READY }

    private final State initializationState;
    private final String description;
    private final int latency;

    public AdapterStatus(State initializationState, String description, int latency) {
        this.initializationState = initializationState;
        this.description = description;
        this.latency = latency;
    }

    public State getInitializationState() {
        return initializationState;
    }

    public String getDescription() {
        return description;
    }

    public int getLatency() {
        return latency;
    }
}
