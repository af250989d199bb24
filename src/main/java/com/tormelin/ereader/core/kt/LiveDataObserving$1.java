package com.tormelin.ereader.core.kt;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public final class LiveDataObserving$1 implements Observer {
    Observer observer;
    LiveData liveData;

    // Delivers a single value, then detaches itself from the LiveData.
    @Override
    public void onChanged(Object t) {
        this.observer.onChanged(t);
        // Removal runs after delivery, so exactly one value reaches the wrapped observer.
        this.liveData.removeObserver((Observer)this);
    }
}
