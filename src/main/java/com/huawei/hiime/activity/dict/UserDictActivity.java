/*
 * Screen that lists the user's own dictionary words and offers a sync button, an auto-sync
 * checkbox and a clear action. onResume sets the status text from UserDictManager and reloads the
 * list through setupWindow. setupWindow is also called after a first sync and after every
 * successful clear. Syncing calls syncUserDict until a first sync has happened, and uploadUserDict
 * after that. Clearing resets only the local words file when there is no open ID. With an open ID,
 * the cloud copy is cleared through DictViewModel first, and a failure is retried up to three
 * times.
 */
package com.huawei.hiime.activity.dict;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hiime.R;
import com.huawei.hiime.activity.BaseAppCompatActivity;
import com.huawei.hiime.cloud.dictSync.HmsHelper;
import com.huawei.hiime.core.LocalCore;
import com.huawei.hiime.manager.UserDictManager;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.entity.userdict.UserDictResponse;
import com.huawei.hiime.ui.adapter.UserDictAdapter;
import com.huawei.hiime.util.Logger;

import java.util.List;

public class UserDictActivity extends BaseAppCompatActivity {
    private ImageView syncButton;
    private CheckBox autoSyncCheckBox;
    private TextView clearView;
    private RecyclerView wordList;
    private TextView statusText;
    private TextView emptyText;

    /**
     * Null until setupWindow runs on the first onResume; each reload replaces the whole list
     * rather than editing it.
     */
    private List<String> words;
    private UserDictAdapter adapter;
    /**
     * Counts cloud clear retries after the first attempt; retryClear checks it, and each
     * successful clear resets it to 0.
     */
    private int clearRetryCount = 0;

    /**
     * Obtained through ViewModelProviders with this activity as owner, so it is shared across the
     * activity's configuration changes.
     */
    private DictViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_dict);
        syncButton = findViewById(R.id.imageButton);
        autoSyncCheckBox = findViewById(R.id.checkBox_sync_auto);
        clearView = findViewById(R.id.textView_clear);
        wordList = findViewById(R.id.list);
        statusText = findViewById(R.id.textView_status);
        emptyText = findViewById(R.id.textView_empty);

        wordList.setLayoutManager(new LinearLayoutManager(this));
        // words is still null at this point; setupWindow hands the adapter its items on resume.
        adapter = new UserDictAdapter(R.layout.user_dict_item_layout, words);
        wordList.setAdapter(adapter);

        // 获取实例,UI控制器用ViewModelProviders.of
        viewModel = ViewModelProviders.of(this).get(DictViewModel.class);

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearDialog();
            }
        });

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncUserDict();
            }
        });

        // Writes to Settings on every state change, including the one caused by setChecked in
        // onResume.
        autoSyncCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean newState) {
                Settings.getInstance().setAutoSyncUserDict(newState);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Three states: never synced, synced but needing sync, and synced and current; only the
        // first two invite a tap.
        if (UserDictManager.getInstance().hasSyncedUserDict()) {
            if (UserDictManager.getInstance().needsSync()) {
                statusText.setText("点此同步用户词");
            } else {
                statusText.setText("已同步");
            }
        } else {
            statusText.setText("还没同步过，点此同步用户词");
        }
        // This only ever checks the box; when the setting is off, the box keeps whatever state it
        // already has.
        if (Settings.getInstance().isAutoSyncUserDict()) {
            autoSyncCheckBox.setChecked(true);
        }
        setupWindow();
    }

    private void setupWindow() {
        // Rereads the words on every call, so the list shows any sync or reset done since the last
        // call; null is treated the same as empty.
        this.words = UserDictManager.getInstance().readUserWords();
        if (words != null && words.size() != 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
        adapter.setItems(this.words);
    }

    private void syncUserDict() {
        // Shown before either branch and dismissed in every success and failure callback below.
        showProgress("同步中", true);
        // Before any sync has happened, syncUserDict runs and the list is reloaded on success;
        // after that, only uploadUserDict runs and the list is left as it is.
        if (!UserDictManager.getInstance().hasSyncedUserDict()) {
            UserDictManager.getInstance().syncUserDict(new UserDictManager.Listener() {
                @Override
                public void onSuccess() {
                    setupWindow();
                    Toast.makeText(UserDictActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
                    dismissProgress();
                    statusText.setText("已同步");
                }

                @Override
                public void onFailure() {
                    Toast.makeText(UserDictActivity.this, "同步失败，请检查网络", Toast.LENGTH_SHORT).show();
                    dismissProgress();
                }
            });
        } else {
            UserDictManager.getInstance().uploadUserDict(new UserDictManager.Listener() {
                @Override
                public void onSuccess() {
                    Toast.makeText(UserDictActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
                    dismissProgress();
                    statusText.setText("已同步");
                }

                @Override
                public void onFailure() {
                    Toast.makeText(UserDictActivity.this, "同步失败，请检查网络", Toast.LENGTH_SHORT).show();
                    dismissProgress();
                }
            });
        }
    }

    private void showClearDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.user_dict_clear);
        alertDialogBuilder.setIcon(R.drawable.huawei_input_method);
        alertDialogBuilder.setMessage(getString(R.string.user_dict_clear_msg));
        alertDialogBuilder.setPositiveButton(getString(R.string.user_dict_clear_sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearUserDict();
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Taps outside the dialog do not close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void clearUserDict() {
        // Without an open ID, only the local words file is reset; with one, the local reset waits
        // until the cloud clear reports code 0.
        if (TextUtils.isEmpty(HmsHelper.getInstance().getOpenId())) {
            UserDictManager.getInstance().resetWordsFile();
            setupWindow();
            clearRetryCount = 0;
            Logger.appendLog("clear requestReInit");
            // Runs only after the words file has been reset and the list redrawn.
            LocalCore.getInstance().requestReInit();
        } else {
            // Observed with this activity as lifecycle owner, so the callback stops once the
            // activity is destroyed.
            viewModel.clearCloudUserDict().observe(this, new Observer() {
                @Override
                public void onChanged(@Nullable Object o) {
                    // Unchecked cast: the LiveData's value is treated as an
                    // ApiResponse<UserDictResponse>.
                    handleResponse((ApiResponse<UserDictResponse>) o);
                }

                public void handleResponse(@Nullable ApiResponse<UserDictResponse> response){
                // A null response, a null body and any non-zero code all count as failure and go
                // to retryClear.
                if(response != null && response.body != null){
                    if (response.body.code == 0) {
                        UserDictManager.getInstance().resetWordsFile();
                        setupWindow();
                        clearRetryCount = 0;
                        Logger.appendLog("clear requestReInit with account");
                        LocalCore.getInstance().requestReInit();
                    } else {
                        retryClear();
                    }
                }else{
                    retryClear();
                }
            }
            });
        }
    }

    private void retryClear() {
        // The post-increment compares before counting: at 0, 1 and 2 the clear runs again, giving
        // three retries after the first attempt; at 3 the toast shows instead.
        if (clearRetryCount++ < 3) {
            clearUserDict();
        } else {
            Toast.makeText(UserDictActivity.this, "清空失败，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
}
