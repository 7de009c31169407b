package com.huawei.hiime.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.util.Logger;

/**
 * 用户协议弹框：键盘第一次显示或协议版本升级时，在键盘或设置界面之上请用户同意协议；
 * 同意后由UserProtocolActivity申请权限并记录协议状态，拒绝则收起键盘，下次再问。
 * 各设置项缺少权限时，也经由UserProtocolActivity申请该场景的权限并把结果交回设置界面。
 */
public class UserProtocolDialogHelper
{
    private static final String TAG = "UserProtocolDialogHelper";

    private final Context context;

    private AlertDialog protocolDialog;

    public UserProtocolDialogHelper(Context context)
    {
        this.context = context;
    }

    /**
     * Called by the keyboard instead of showing itself; the dialog is attached to the keyboard's
     * window.
     */
    public void show(boolean skbFirstDisplay, boolean needShowLegalProtocol)
    {
        LatinIME latinIME = LatinIME.getLatinIME();
        IBinder token = null;
        // Without the keyboard service or its window the token stays null and the dialog falls
        // back to an overlay.
        if (latinIME != null && latinIME.getWindow() != null && latinIME.getWindow().getWindow() != null)
        {
            token = latinIME.getWindow().getWindow().getAttributes().token;
        }
        showDialog(isUpdate(skbFirstDisplay, needShowLegalProtocol), token);
    }

    /**
     * Called by the settings screen when the protocol still waits for an answer.
     */
    public void onProtocolChecked(boolean skbFirstDisplay, boolean needShowLegalProtocol)
    {
        showDialog(isUpdate(skbFirstDisplay, needShowLegalProtocol), null);
    }

    /**
     * Only a new protocol version for a user who has already seen the keyboard is an update.
     */
    private static boolean isUpdate(boolean skbFirstDisplay, boolean needShowLegalProtocol)
    {
        // For example, first display with a new version is not an update; keyboard already seen
        // with a new version is; no new version is never an update.
        return !skbFirstDisplay && needShowLegalProtocol;
    }

    private void showDialog(final boolean isUpdate, IBinder token)
    {
        // A dialog still on screen is kept, and it keeps the isUpdate of the call that created it;
        // a second call does not stack another one.
        if (protocolDialog != null && protocolDialog.isShowing())
        {
            return;
        }
        String imeName = context.getString(R.string.english_ime_name);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The dialog is closed before the answer is acted on.
                dialog.dismiss();
                // Only the positive button counts as agreement; the negative button is a refusal.
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    onUserAgree(context, isUpdate);
                }
                else
                {
                    onUserRefuse();
                }
            }
        };
        // Not cancelable, so back or a touch outside cannot skip the answer; the two buttons are
        // the only way out.
        protocolDialog = new AlertDialog.Builder(context)
            .setTitle(R.string.user_agreement_title)
            .setMessage(context.getString(R.string.user_protocol_paragraph1, imeName))
            .setNegativeButton(R.string.refuse, listener)
            .setPositiveButton(R.string.agree, listener)
            .setCancelable(false)
            .create();
        Window window = protocolDialog.getWindow();
        if (window != null)
        {
            // Over the keyboard the dialog belongs to the keyboard's window; elsewhere it is an
            // overlay of the application.
            WindowManager.LayoutParams lp = window.getAttributes();
            if (token != null)
            {
                // The keyboard's window token attaches the dialog to that window, which is needed
                // when it is shown from the input method service.
                lp.token = token;
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            }
            else
            {
                // On Android 8 and later this type needs the draw-over-other-apps permission.
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            // The type and token must be set before show(), which adds the window.
            window.setAttributes(lp);
        }
        protocolDialog.show();
    }

    /**
     * The user agreed: UserProtocolActivity asks for the permissions and records the protocol.
     */
    public static void onUserAgree(Context context, boolean isUpdate)
    {
        Logger.info(TAG, "onUserAgree isUpdate=" + isUpdate);
        Intent intent = new Intent(context, UserProtocolActivity.class);
        // The same dialog_type value is used by startActivityRemindDialogForResult; only the other
        // extras differ.
        intent.putExtra("dialog_type", 1);
        intent.putExtra("is_update", isUpdate);
        // Needed because context may be the keyboard service, and starting an activity outside an
        // activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The user refused: nothing is recorded and the keyboard goes away, so it asks again next time.
     */
    public static void onUserRefuse()
    {
        Logger.info(TAG, "onUserRefuse");
        LatinIME latinIME = LatinIME.getLatinIME();
        if (latinIME != null)
        {
            latinIME.requestHideSelf(0);
        }
    }

    /**
     * Asks for the permissions of a cloud scene before it is turned on; the fragment gets the
     * answer in onActivityResult under requestCode.
     */
    public static void showProtocolDialog(Fragment fragment, String scene, int requestCode, boolean checked)
    {
        startActivityRemindDialogForResult(fragment, scene, requestCode, checked);
    }

    /**
     * Opens UserProtocolActivity for the permissions of the scene (PermissionUtils' scene names);
     * its result, passed through from the permission request, goes to the fragment.
     */
    public static void startActivityRemindDialogForResult(Fragment fragment, String scene, int requestCode,
        boolean checked)
    {
        Logger.debug(TAG, "remind scene=" + scene + " checked=" + checked);
        // With no attached activity nothing is started and onActivityResult is never called for
        // requestCode.
        if (fragment == null || fragment.getActivity() == null)
        {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), UserProtocolActivity.class);
        intent.putExtra("dialog_type", 1);
        intent.putExtra("permission_type", scene);
        // Started through the fragment, so the result reaches the fragment's onActivityResult
        // rather than the activity's.
        fragment.startActivityForResult(intent, requestCode);
    }
}
