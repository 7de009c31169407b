/*
 * Preference row with a download widget whose look is chosen from a state code on each bind: 0
 * enables it, 1 disables it, and 2 shows the held progress percent. Clicks on the widget are
 * forwarded to clickListener when one is set. The widget exists only after onCreateView, so the
 * helper methods return early until then.
 */
package com.huawei.hiime.ui.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hiime.R;
import com.huawei.hiime.util.Logger;

import huawei.widget.HwDownLoadWidget;

/**
 * Smart Reply Preference with Download Button.
 */
public class SmartReplyPreference extends Preference {
    HwDownLoadWidget downloadWidget;

    /**
     * Receives the widget's clicks; while null, clicks are ignored.
     */
    View.OnClickListener clickListener;

    private int progress;

    /**
     * Selects the branch in onBindView; codes other than 0, 1 and 2 leave the widget as it is.
     */
    private int state;

    @Override
    protected View onCreateView(ViewGroup parent) {
        View root = super.onCreateView(parent);
        downloadWidget = root.findViewById(R.id.download_bar);
        downloadWidget.setIdleText(getContext().getString(R.string.download));
        downloadWidget.setPauseText(getContext().getString(R.string.downloaded));
        downloadWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        return root;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        new Exception().printStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append("enabled:");
        sb.append(isEnabled());
        Logger.info("SmartReplyPreference", sb.toString());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        switch (state) {
            case 0:
                enableDownload();
                break;
            case 1:
                disableDownload();
                break;
            case 2:
                setDownloadProgress(progress);
                break;
            default:
                break;
        }
    }

    /**
     * set download progress.
     *
     * @param percent the value is download percent of new model.
     */
    private void setDownloadProgress(int percent) {
        if (downloadWidget == null) {
            return;
        }
        // A percent of 0 resets the progress; any other percent passes the difference from the
        // widget's current progress, e.g. 60 after 25 passes 35.
        if (percent == 0) {
            downloadWidget.setProgress(0);
            downloadWidget.a(0);
        } else {
            downloadWidget.a(percent - downloadWidget.getProgress());
        }
    }

    /**
     * disable download.
     */
    private void disableDownload() {
        if (downloadWidget == null) {
            return;
        }
        downloadWidget.a();
        downloadWidget.a.setEnabled(false);
        downloadWidget.b.setEnabled(false);
        downloadWidget.b();
    }

    /**
     * enable download.
     */
    private void enableDownload() {
        if (downloadWidget == null) {
            return;
        }
        downloadWidget.a();
        downloadWidget.a.setEnabled(true);
        downloadWidget.b.setEnabled(true);
        // After re-enabling, the idle label is set back to the download text.
        downloadWidget.setIdleText(getContext().getString(R.string.download));
    }

    public SmartReplyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
