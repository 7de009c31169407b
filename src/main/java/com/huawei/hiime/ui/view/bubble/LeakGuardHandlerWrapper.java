/*
 * A Handler that holds its owner only through a weak reference, so queued messages do not keep the
 * owner alive. getReference returns null after the owner has been collected.
 */
package com.huawei.hiime.ui.view.bubble;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class LeakGuardHandlerWrapper<T> extends Handler {
    private final WeakReference<T> reference;

    public LeakGuardHandlerWrapper(T reference) {
        // Binds to the looper of the calling thread.
        this(reference, Looper.myLooper());
    }

    public LeakGuardHandlerWrapper(T reference, Looper looper) {
        super(looper);
        this.reference = new WeakReference<>(reference);
    }

    public T getReference() {
        return reference.get();
    }
}
