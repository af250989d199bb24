package com.tormelin.ereader.core.widget.toastcompat;

import android.widget.Toast;

import androidx.annotation.NonNull;

/**
 * 捕获到 {@link android.view.WindowManager.BadTokenException} 的时候回调
 */
public interface BadTokenListener {

    /**
     * 在调用Toast.show()方法的时候Toasty会catch Toast尝试show时的Activity环境报错的异常，WindowManager$BadTokenException
     * 此时该Activity报错就会引发这个方法的回调，以此监听 Toasty
     */
    void onBadTokenCaught(@NonNull Toast toast);

}
