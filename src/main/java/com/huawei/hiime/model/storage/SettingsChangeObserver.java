package com.huawei.hiime.model.storage;

import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.IMEUtil;

/**
 * 监听设置的变化，把输入法关心的变化交给处理者
 */
public final class SettingsChangeObserver implements SettingDaoImpl.OnDataChangedListener {
    private static final String KEY_AUTO_CAP = "auto_cap";
    private static final String KEY_CLOUD_CANDIDATE = "cloud_candidate";

    private static final SettingsChangeObserver INSTANCE = new SettingsChangeObserver();

    private SettingsChangeProcessor processor;

    /**
     * 设置变化的处理者
     */
    public abstract static class SettingsChangeProcessor {
        /**
         * 自动大写的设置变了
         */
        protected abstract void onAutoCapChanged();

        /**
         * 云候选的设置变了
         *
         * @param value 变化的设置名
         */
        protected abstract void onCloudCandidateChanged(String value);
    }

    private SettingsChangeObserver() {
    }

    public static SettingsChangeObserver getInstance() {
        return INSTANCE;
    }

    /**
     * 开始监听设置的写入
     */
    public void register() {
        Settings.getInstance().addOnDataChangedListener(this);
    }

    /**
     * 停止监听
     */
    public void unregister() {
        Settings.getInstance().clearOnDataChangedListener();
    }

    public void setProcessor(SettingsChangeProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onDataChanged(String key) {
        // Read once, so a concurrent setProcessor cannot null it between the check and the calls.
        SettingsChangeProcessor current = processor;
        // With no processor, no change is handled at all, switch keys included.
        if (current == null) {
            return;
        }
        // The two named keys are checked first, so they never reach updateInputSettings even if
        // they are also switch keys.
        if (KEY_AUTO_CAP.equals(key)) {
            current.onAutoCapChanged();
        } else if (KEY_CLOUD_CANDIDATE.equals(key)) {
            // Passes the key itself, which here is always cloud_candidate.
            current.onCloudCandidateChanged(key);
        } else if (Settings.getInstance().getSwitchKeys().contains(key)) {
            IMEUtil.updateInputSettings();
        }
    }
}
