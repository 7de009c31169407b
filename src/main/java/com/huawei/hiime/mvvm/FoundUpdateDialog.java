/*
 * Update prompt dialog with a title, a message, a close icon, an update button, and a progress bar
 * with text. create stores the confirm listener. setTitle and setMessage only store text, which
 * onCreate copies into the views, so they take effect only if called before the dialog is first
 * created. During a download, updateProgress swaps the button for the progress views, and
 * showUpdateButton swaps back.
 */
package com.huawei.hiime.mvvm;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.hiime.R;

public class FoundUpdateDialog extends AlertDialog {
    private View.OnClickListener confirmListener;
    private Context context;
    private TextView updateButton;
    private ProgressBar progressBar;
    private TextView progressText;

    private CharSequence message;
    private CharSequence title;

    /**
     * The only way to build the dialog, since the constructor is private. A null listener leaves
     * the update button doing nothing.
     */
    public static FoundUpdateDialog create(@NonNull Context context, View.OnClickListener listener){
        FoundUpdateDialog foundUpdateDialog = new FoundUpdateDialog(context);
        foundUpdateDialog.setConfirmListener(listener);
        return foundUpdateDialog;
    }

    private FoundUpdateDialog(@NonNull Context context) {
        super(context,R.style.AlertActivity_AlertStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view fields stay null until this runs, which is why updateProgress and
        // showUpdateButton null-check them.
        setContentView(R.layout.update_dialog_layout);
        TextView title = findViewById(R.id.tv_title);
        TextView content = findViewById(R.id.tv_content);
        updateButton = findViewById(R.id.bt_update);
        progressBar = findViewById(R.id.pb_update);
        progressText = findViewById(R.id.tv_update);
        ImageView iv_close = findViewById(R.id.iv_close);

        // Null or empty text falls back to fixed default strings.
        if (TextUtils.isEmpty(message)) {
            message = "暂无更新记录";
        }

        if (TextUtils.isEmpty(this.title)) {
            this.title = "发现新版本!";
        }
        title.setText(this.title);
        content.setText(this.message);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != confirmListener){
                    confirmListener.onClick(v);
                }
            }
        });
    }

    private void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void show() {
        // Skips showing when the context is a finishing AppCompatActivity; any other context goes
        // straight to super.show().
        if (context instanceof AppCompatActivity) {
            if (((AppCompatActivity)context).isFinishing()) {
                return;
            }
        }

        super.show();
    }

    /**
     * Does nothing unless the dialog is showing. It hides the button, shows the bar and text, and
     * writes progress 30 of max 100 as "30/100". max only goes into the text; the bar's own
     * maximum is not set here.
     */
    public void updateProgress(int progress, int max) {
        if (isShowing()) {
            if(updateButton != null && updateButton.getVisibility() == View.VISIBLE){
                updateButton.setVisibility(View.GONE);
            }
            if(progressBar != null){
                if(progressBar.getVisibility() == View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
            }
            if(progressText != null){
                if(progressText.getVisibility() == View.GONE){
                    progressText.setVisibility(View.VISIBLE);
                }
                progressText.setText(progress + "/" + max);
            }
        }
    }

    /**
     * Resets to the pre-download state: the button is visible with the given label, the bar is
     * cleared to 0 and hidden, and the text is emptied and hidden. Unlike updateProgress, this
     * runs even when the dialog is not showing.
     */
    public void showUpdateButton(String title){
        if(updateButton != null) {
            updateButton.setText(title);
            updateButton.setVisibility(View.VISIBLE);
        }
        if(progressBar != null){
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }
        if(progressText != null){
            progressText.setText("");
            progressText.setVisibility(View.GONE);
        }
    }
}
