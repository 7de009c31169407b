/*
 * Shows the user agreement or the voice-input privacy dialog and records the user's choice in
 * preferences. handleIntentExtras reads the dialog type. Type 1 requests permissions at once and
 * marks the privacy protocol accepted. Type 2 shows the protocol dialog if the privacy protocol is
 * not yet accepted, or a voice-switch tip dialog if it is. Button, back-key and home-key handlers
 * write ProtocolPref and Settings and then finish the activity; onActivityResult also finishes
 * after passing on the result code it received. The activity also finishes itself in onStop,
 * unless a policy link was just clicked, which suspends that until the next onResume.
 */
package com.huawei.hiime.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.MiscPref;
import com.huawei.hiime.model.storage.prefs.ProtocolPref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.ui.view.CustomBulletSpan;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.PermissionUtils;
import com.huawei.hiime.util.SystemUtil;
import com.huawei.hiime.util.TextUtil;

import java.lang.ref.WeakReference;

public class UserProtocolActivity extends BaseActivity
{
    /**
     * Stays 0 when the extra is absent, which matches neither handled type, so no dialog is shown.
     */
    private int dialogType;
    private boolean userAgreed = false;
    /**
     * Set again on each onResume and cleared by a link click, so opening the privacy policy page
     * does not end this activity.
     */
    boolean shouldFinishOnStop = true;
    private Context context;
    private View dialogView;
    private AlertDialog protocolDialog;
    /**
     * The default permission scope passed to PermissionUtils unless the "permission_type" extra
     * overrides it.
     */
    private String permissionType = "all";
    /**
     * Handed to UserProtocolDialogHelper.onUserAgree when the user agrees.
     */
    private boolean isUpdate = false;
    /**
     * Only createProtocolDialog registers it, so onDestroy unregisters it only when it is
     * non-null.
     */
    private CloseSystemDialogsReceiver closeDialogsReceiver;

    private String settingsLabel;
    private String aboutSettingLabel;
    private String privacyPolicyLabel;
    private String refuseLabel;
    private String agreeLabel;
    private String imeName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept as this activity, which is why the later casts of context to Activity hold.
        context = this;
        if (actionBar != null) {
            actionBar.hide();
        }
        loadStrings();
        handleIntentExtras();
    }

    private void loadStrings()
    {
        imeName = getString(R.string.english_ime_name);
        aboutSettingLabel = getString(R.string.about_setting_label);
        settingsLabel = getString(R.string.settings);
        privacyPolicyLabel = getString(R.string.about_ime_privacy);
        refuseLabel = getString(R.string.refuse);
        agreeLabel = getString(R.string.agree);
    }

    private void handleIntentExtras()
    {
        if (getIntent() == null)
        {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // The dialog type
            if (bundle.containsKey("dialog_type"))
            {
                dialogType = bundle.getInt("dialog_type", 0);
            }

            // if it is update
            if (bundle.containsKey("is_update"))
            {
                isUpdate = bundle.getBoolean("is_update", false);
            }

            // a settings scene asks for its own permissions instead of all of them
            permissionType = bundle.getString("permission_type", permissionType);

            if (dialogType == 1)
            {
                // Type 1 shows no dialog. It requests permissions, then at once records the
                // protocol state and marks the privacy protocol accepted, without waiting for any
                // grant result.
                PermissionUtils.requestPermissions((Activity) context, permissionType, 100);
                recordProtocolState();
                ProtocolPref.getInstance().setPrivacyProtocolAccepted(true);
            }
            else if (dialogType == 2)
            {
                // protocol dialog if not yet accepted, else voice switch tips
                if (!ProtocolPref.getInstance().isPrivacyProtocolAccepted())
                {
                    // The view must exist before createProtocolDialog, which passes it to the
                    // builder and looks up its text views.
                    inflateDialogView();
                    showProtocolDialog();
                } else {
                    showVoiceSwitchTips();
                }
            }
        }
    }

    private void inflateDialogView()
    {
        if (null == dialogView)
        {
            dialogView = View.inflate(this, R.layout.custom_remind_dialog, null);
        }
    }

    /**
     * click to show protocol dialog
     */
    public void showProtocolDialog()
    {
        // The dialog is created once and reused on later calls.
        if (null == protocolDialog)
        {
            createProtocolDialog();
        }
        // show dialog.
        if (protocolDialog != null && !protocolDialog.isShowing())
        {
            // if it is not voice switch tips, then hide the input window
            if (dialogType != 2)
            {
                setVoiceInputEnabled(false);
            }
            protocolDialog.show();
        }
    }

    private void setVoiceInputEnabled(boolean enabled)
    {
        // Does nothing when no LatinIME instance exists. true starts voice input and false hides
        // the input window.
        LatinIME latinIME = LatinIME.getLatinIME();
        if (latinIME == null)
        {
            return;
        }
        if (enabled)
        {
            latinIME.initVoice();
        }
        else
        {
            latinIME.hideWindow();
        }
    }

    /**
     * create protocol dialog.
     */
    private void createProtocolDialog()
    {
        // create dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = getString(R.string.user_agreement_title);
        String cancel = getString(android.R.string.cancel);
        String ok = getString(R.string.agree);

        // set user protocol title
        builder.setTitle(title);
        // set dialog view
        builder.setView(dialogView);
        // set dialog button info, and set button click behavior
        ProtocolDialogClickListener listener = new ProtocolDialogClickListener();
        // One listener serves both buttons and tells them apart by the which argument.
        builder.setNegativeButton(cancel, listener);
        builder.setPositiveButton(ok, listener);
        // handle the back key on the dialog
        builder.setOnKeyListener(new ProtocolDialogKeyListener());
        protocolDialog = builder.create();
        // A touch outside cancels the dialog without running either button listener, so no
        // preference is written; the activity then stays open until onStop ends it.
        protocolDialog.setCanceledOnTouchOutside(true);

        // Requires dialogView to be inflated, since findViewById is called on it directly.
        TextView textView = dialogView.findViewById(R.id.user_protocol_paragraph1);
        String paragraph1text = getString(R.string.user_protocol_paragraph1, imeName);
        textView.setText(paragraph1text);

        // user protocol paragraph14
        TextView paragraph14 = dialogView.findViewById(R.id.user_protocol_paragraph15);
        // Format arguments in order: input method name, settings label, about label, privacy
        // label, refuse label.
        String paragraph2 = getString(R.string.user_protocol_paragraph14, imeName, settingsLabel, aboutSettingLabel, privacyPolicyLabel, refuseLabel);
        paragraph14.setText(paragraph2);

        // user protocol paragraph15
        TextView paragraph15 = dialogView.findViewById(R.id.user_protocol_paragraph16);
        LinkifyUtils.OnClickListener linkifyClickListener = new LinkifyClickListener(this);

        // create span link for ime privacy policy
        String linkUpageSeverUserProtocol = getString(R.string.book_title, privacyPolicyLabel);
        // The 0 passed here is the link index; onLinkClick opens the privacy page only for index
        // 0.
        String linkUserAgreement = TextUtil.wrapSpanLink(context, linkUpageSeverUserProtocol, 0);
        String paragraph15Text = getString(R.string.user_protocol_paragraph15, agreeLabel, linkUserAgreement);
        SpannableStringBuilder spanStr = new SpannableStringBuilder(paragraph15Text);

        LinkifyUtils.linkify(context, paragraph15, spanStr, linkifyClickListener);

        // user protocol paragraph11
        TextView paragraph2TextView = dialogView.findViewById(R.id.user_protocol_paragraph12);
        String paragraph12 = getString(R.string.user_protocol_paragraph11);
        SpannableString spanString = new SpannableString(paragraph12);
        int color = getResources().getColor(R.color.ic_user_protocol_point, getTheme());
        int xOffsetPx = SystemUtil.dpToPx(context, 2.0f);
        int lineWidth = SystemUtil.dpToPx(context, 10.0f);
        // The bullet span covers only the first character of the paragraph; its offset and width
        // are converted from 2 dp and 10 dp to pixels for the screen density.
        spanString.setSpan(new CustomBulletSpan(color, xOffsetPx, lineWidth), 0, 1, 1);
        paragraph2TextView.setText(spanString);

        // Register system broadcast for home key dialog
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        closeDialogsReceiver = new CloseSystemDialogsReceiver();
        // Registered so that a home-key press closes the dialog and ends the activity instead of
        // leaving it behind.
        registerReceiver(closeDialogsReceiver, filter);
    }

    private void showVoiceSwitchTips()
    {
        userAgreed = true;
        String tips = getString(R.string.voice_input_switch_tips);
        String cancel = getString(android.R.string.cancel);
        String ok = getString(android.R.string.ok);

        new AlertDialog.Builder(this)
                .setMessage(tips)
                .setPositiveButton(ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Confirming turns on online voice input in Settings and starts voice in
                        // the running input method. Either button ends the activity.
                        Settings.getInstance().setOnlineVoiceInput(true);
                        setVoiceInputEnabled(true);

                        dialog.dismiss();
                        finishProtocol();
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        finishProtocol();
                    }
                })
                .create()
                .show();
    }

    private void recordProtocolState()
    {
        // Marks that the keyboard's first display is done and stores protocol version 2. Runs on a
        // type 1 launch, on a back-key press in the dialog and after each protocol dialog button.
        MiscPref.getInstance().setSkbFirstDisplay(false);
        ProtocolPref.getInstance().setUserProtocolVersion(2);
    }

    /**
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its
     *                    setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be
     *                    attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("UserProtocolActivity", "onActivityResult: requestCode = " + requestCode
                + " resultCode = " + resultCode);
        // Whatever the child returned is passed on as this activity's own result before finishing.
        setResult(resultCode);
        finishProtocol();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-armed on every resume, so coming back from the privacy page restores finishing on
        // stop.
        shouldFinishOnStop = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Finishing here means that switching to another app or going home ends the protocol flow
        // instead of leaving the activity in the background.
        if (shouldFinishOnStop)
        {
            ProtocolPref.getInstance();
            finishProtocol();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (closeDialogsReceiver != null)
        {
            unregisterReceiver(closeDialogsReceiver);
        }
    }

    private void finishProtocol()
    {
        finish();
    }

    /**
     * back key listener of the protocol dialog
     */
    private class ProtocolDialogKeyListener implements DialogInterface.OnKeyListener
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            // Back records the protocol state but changes neither the acceptance flags nor
            // Settings. Returning true consumes the key, so the dialog's default cancel does not
            // run.
            if (KeyEvent.KEYCODE_BACK == keyCode)
            {
                recordProtocolState();
                dialog.dismiss();
                finishProtocol();
                return true;
            }
            return false;
        }
    }

    /**
     * protocol dialog button listener
     */
    private class ProtocolDialogClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Only the type 1 agree button keeps the activity alive after the permission request
            // it starts; every other click finishes it.
            boolean needFinishActivity = true;
            if (dialogType == 1)
            {
                // Type 1: refusal goes to onUserRefuse, and agreement passes isUpdate to
                // onUserAgree before requesting the permissions in permissionType.
                switch (which)
                {
                    case DialogInterface.BUTTON_NEGATIVE:
                        UserProtocolDialogHelper.onUserRefuse();
                        userAgreed = false;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        UserProtocolDialogHelper.onUserAgree(context, isUpdate);
                        PermissionUtils.requestPermissions((Activity) context, permissionType, 100);
                        userAgreed = true;
                        needFinishActivity = false;
                        break;
                    default:
                        break;
                }
            }
            else
            {
                // if it is the voice protocol dialog
                if (dialogType == 2)
                {
                    // Only type 2 dismisses explicitly; for other types finishing the activity
                    // closes the dialog.
                    dialog.dismiss();
                    switch (which)
                    {
                        case DialogInterface.BUTTON_NEGATIVE:
                            // Refusal turns online voice off and clears both privacy flags, so the
                            // next type 2 launch shows the protocol dialog again.
                            Settings.getInstance().setOnlineVoiceInput(false);
                            ProtocolPref.getInstance().setPrivacyProtocolAccepted(false);
                            ProtocolPref.getInstance().setPrivacyProtocolInfo(false);
                            userAgreed = false;
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            // Agreement sets both flags, so the next type 2 launch goes straight
                            // to the voice-switch tips; voice starts at once.
                            ProtocolPref.getInstance().setPrivacyProtocolAccepted(true);
                            ProtocolPref.getInstance().setPrivacyProtocolInfo(true);
                            Settings.getInstance().setOnlineVoiceInput(true);
                            userAgreed = true;
                            setVoiceInputEnabled(true);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (needFinishActivity)
            {
                finishProtocol();
            }
            // Still runs after finishProtocol, because finish only schedules the end of the
            // activity.
            recordProtocolState();
        }
    }

    private class LinkifyClickListener implements LinkifyUtils.OnClickListener
    {
        WeakReference<Activity> activityRef = null;

        LinkifyClickListener(Activity parent)
        {
            activityRef = new WeakReference<>(parent);
        }

        @Override
        public void onLinkClick(int linkIndex)
        {
            // The cast holds because the only caller passes this UserProtocolActivity.
            UserProtocolActivity parent = (UserProtocolActivity) activityRef.get();
            if (parent == null) {
                return;
            }

            // start webView activity
            if (linkIndex == 0) {
                Intent webViewActivity = new Intent(parent, ImePrivacyPolicyActivity.class);
                // Asks the policy page to hide its bottom button bar.
                webViewActivity.putExtra("bottom_button_bar_shown", false);
                parent.startActivity(webViewActivity);
            }
            // Clears the outer activity's flag, so onStop does not finish this activity while the
            // policy page is in front; onResume sets it back.
            shouldFinishOnStop = false;
        }
    }

    // user protocol dialog receive home key broadcast and dismiss dialog
    private class CloseSystemDialogsReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action))
            {
                String reason = intent.getStringExtra("reason");
                // Only the "homekey" reason closes the dialog; any other reason for closing system
                // dialogs leaves it shown.
                if ("homekey".equals(reason))
                {
                    // The isShowing check makes a dismissed or cancelled dialog ignore the
                    // broadcast, so the activity is not finished here.
                    if (protocolDialog != null && protocolDialog.isShowing())
                    {
                        protocolDialog.dismiss();
                        finishProtocol();
                    }
                }
            }
        }
    }
}
