/*
 * Presents the contacts-dictionary settings: an auto-import switch, an import action and a clear
 * action. Both the switch and the import action first check the "contacts_dict" permission. When
 * it is denied, they open a reminder dialog for a result, and onActivityResult finishes the step
 * by request code. An import registers a LocalCore listener whose contact count is posted to a
 * handler, which shows a toast only while the fragment is still attached. Clearing asks for
 * confirmation, then asks LocalCore to reinitialise without contacts.
 */
package com.huawei.hiime.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.hiime.R;
import com.huawei.hiime.activity.UserProtocolDialogHelper;
import com.huawei.hiime.core.LocalCore;
import com.huawei.hiime.core.QwertyRecognitionWrapper;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.ui.preference.ImeSwitchPreference;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * ContactSettingFragment displays the setting UI.
 */
public class ContactSettingFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Message code for the post-import toast; handleMessage reads the imported count from arg1.
     */
    private static final int ACTION_IMPORT_COMPLETED = 1000;

    /**
     * Request codes passed to the reminder dialog so onActivityResult can tell an auto-import
     * switch attempt (100) from a manual import attempt (101).
     */
    private static final int START_ACTIVITY_CONTACTS_DICT_SYNC = 100;
    private static final int START_ACTIVITY_IMPORT_CONTACTS = 101;

    private Preference importPreference;

    private Preference clearPreference;

    /**
     * Time in milliseconds of the last accepted click. It starts at 0, so the first click always
     * passes the 500 ms check in onPreferenceClick.
     */
    private long lastClickTime;

    private ImeSwitchPreference autoImportPreference;

    /**
     * The handler is bound to the looper of the thread that builds the fragment, so the toast is
     * shown there whichever thread calls the import listener.
     */
    private Handler handler = new ActionHandler(ContactSettingFragment.this);

    /**
     * Static and holding only a weak reference, so a queued message does not keep a destroyed
     * fragment reachable.
     */
    private static class ActionHandler extends Handler {
        WeakReference<ContactSettingFragment> fragmentRef = null;

        public ActionHandler(ContactSettingFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactSettingFragment fragment = fragmentRef.get();
            // The fragment has been collected, so the message is dropped.
            if (fragment == null) {
                return;
            }
            // getString and getContext need an attached fragment, and an import may report after
            // the user has left this screen.
            if (msg.what == ACTION_IMPORT_COMPLETED && fragment.getActivity() != null && fragment.isAdded()) {
                // The count in arg1 is turned into a string to fill the format argument of the
                // toast text.
                String text = fragment.getString(R.string.contact_dict_import_toast, msg.arg1 + "");
                Toast.makeText(fragment.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.contact_dict_setting_label);

        addPreferencesFromResource(R.xml.preferences_contact);

        importPreference = findPreference("contact_dict_import_setting");
        clearPreference = findPreference("contact_dict_clear_setting");
        autoImportPreference = (ImeSwitchPreference) findPreference("auto_import_contact_setting");

        autoImportPreference.loadChecked(true);

        importPreference.setOnPreferenceClickListener(this);
        clearPreference.setOnPreferenceClickListener(this);
        autoImportPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, so a permission revoked while away
        // shows the switch as off; only the UI changes here, not the stored setting.
        if (PermissionUtils.hasDeniedPermissions("contacts_dict")) {
            autoImportPreference.setChecked(false);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final boolean value = (Boolean) newValue;
        // Turning the switch on without the permission opens the reminder dialog instead, and
        // onActivityResult handles the outcome under request 100. Turning it off, or on with the
        // permission granted, stores and shows the value directly.
        if (value && PermissionUtils.hasDeniedPermissions("contacts_dict")) {
            UserProtocolDialogHelper.startActivityRemindDialogForResult(
                    this, "contacts_dict", START_ACTIVITY_CONTACTS_DICT_SYNC, value);
        } else {
            Settings.getInstance().setAllowVisitContactsDict(value);
            autoImportPreference.setChecked(value);
        }
        // Returning false stops the preference from applying the value itself; the state is set
        // explicitly above or after the dialog.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.debug("ContactSettingFragment", "onActivityResult: requestCode = " + requestCode
                + " resultCode = " + resultCode);
        // The permission is checked again instead of trusting resultCode, so the switch follows
        // the real grant state. For example, if the user declines in the dialog,
        // hasDeniedPermissions is true, allowVisitContacts stays false, and both the switch and
        // the setting end up off.
        boolean allowVisitContacts = false;
        if (!PermissionUtils.hasDeniedPermissions("contacts_dict")) {
            allowVisitContacts = true;
        }
        switch (requestCode) {
        case START_ACTIVITY_CONTACTS_DICT_SYNC:
            autoImportPreference.setChecked(allowVisitContacts);
            Settings.getInstance().setAllowVisitContactsDict(allowVisitContacts);
            break;
        // After the reminder dialog for a manual import, the same listener as in onPreferenceClick
        // is registered.
        case START_ACTIVITY_IMPORT_CONTACTS:
            LocalCore.getInstance().setDictImportListener(new LocalCore.DictImportListener() {
                @Override
                public void onContactCount(int repeat) {
                    // Pending messages are removed first, so callbacks arriving in quick
                    // succession toast only the latest count.
                    handler.removeMessages(ACTION_IMPORT_COMPLETED);
                    Message message = handler.obtainMessage();
                    message.what = ACTION_IMPORT_COMPLETED;
                    message.arg1 = repeat;
                    handler.sendMessage(message);
                }
            });
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == null) {
            return false;
        }
        // Math.abs keeps a backward clock change from yielding a negative interval. For example, a
        // last click at 10,000 ms and now at 10,300 ms gives 300, which is under 500, so the click
        // is dropped.
        final long clickInterval = Math.abs(System.currentTimeMillis() - lastClickTime);
        if (clickInterval < 500L) {
            Logger.warn("ContactSettingFragment", "onPreferenceClick drop quickly continuous click");
            // Dropped clicks do not update lastClickTime, so the window is measured from the last
            // accepted click.
            return false;
        }
        String key = preference.getKey();
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        switch (key) {
        case "contact_dict_import_setting":
            // This uses the same permission gate as the switch; request code 101 routes the dialog
            // result to listener registration in onActivityResult.
            if (PermissionUtils.hasDeniedPermissions("contacts_dict")) {
                UserProtocolDialogHelper.startActivityRemindDialogForResult(
                        this, "contacts_dict", START_ACTIVITY_IMPORT_CONTACTS, false);
            } else {
                // Registering the listener is the only import step taken here; the count arrives
                // through onContactCount.
                LocalCore.getInstance().setDictImportListener(new LocalCore.DictImportListener() {
                    @Override
                    public void onContactCount(final int repeat) {
                        handler.removeMessages(ACTION_IMPORT_COMPLETED);
                        Message message = handler.obtainMessage();
                        message.what = ACTION_IMPORT_COMPLETED;
                        message.arg1 = repeat;
                        handler.sendMessage(message);
                    }
                });
            }
            break;
        case "contact_dict_clear_setting":
            showClearDialog();
            break;
        default:
            break;
        }
        // Only clicks with a non-null preference and a non-empty key reach here and reset the
        // debounce window.
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Builds a confirmation dialog; only the positive button clears contacts from the dictionary.
     */
    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.user_dict_clear);
        builder.setIcon(R.drawable.huawei_input_method);
        builder.setMessage(getString(R.string.contact_dict_delete_summary));
        builder.setTitle(R.string.user_dict_clear);
        builder.setIcon(R.drawable.huawei_input_method);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The toast is shown right after the reinit request, without waiting for
                        // it to complete.
                        LocalCore.getInstance().requestReInitWithoutContacts();
                        Toast.makeText(getContext(), getString(R.string.contact_dict_delete_toast),
                                Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(android.R.string.cancel),
                new NegativeListener());
        builder.show();
    }

    private Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            QwertyRecognitionWrapper.getInstance().refresh();
        }
    };

    /**
     * Static, with no fragment reference, and only dismisses the dialog.
     */
    private static class NegativeListener implements DialogInterface.OnClickListener {
        NegativeListener() {
            // default nothing to do;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
        }
    }
}
