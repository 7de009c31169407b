package com.huawei.dnsbackup.system.context;

import android.app.Application;

/**
 * 描述系统应用级别状态
 *
 */
public final class AppContext {
    // Application singleton object.
    private Application application = null;

    private static AppContext instance;

    // Forbidden to derive or construction.
    private AppContext() {}

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each create one.
     */
    public static synchronized AppContext getInstance() {
        if (null == instance) {
            instance = new AppContext();
        }

        return instance;
    }

    public void setApplication(Application newApplication) {
        // A null argument is ignored, so once set the application can be replaced but never
        // cleared.
        if (newApplication != null) {
            application = newApplication;
        }
    }

    /**
     * Get application object
     *
     * @return application object
     */
    public Application getApplication() {
        return application;
    }
}
