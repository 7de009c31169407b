/*
 * Shows a bundled HTML page in a WebView, styled with colors from the current theme. onCreate sets
 * up the WebView, then starts a background task. The task reads the localized HTML asset and a CSS
 * asset, fills the CSS format placeholders with the theme's primary text color and link color, and
 * puts the result in front of the page as a style element. The page is then loaded on the main
 * thread with the asset folder as its base URL. The back key walks the WebView's history before
 * leaving the page, and onDestroy releases the WebView.
 */
package com.huawei.hiime.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.util.BitmapUtil;
import com.huawei.hiime.util.FileUtil;
import com.huawei.hiime.util.Logger;

import java.io.File;
import java.lang.ref.WeakReference;

public class OpenSourcePolicyActivity extends BaseActivity
{
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opensource_policy_layout);
        initWebView();
        // The task holds the activity only through a weak reference, so a task still running after
        // the activity is destroyed does not keep it in memory; onPostExecute then skips loading.
        new LoadHtmlTask(new WeakReference<>(this)).execute();
    }

    /**
     * init webView
     */
    private void initWebView()
    {
        webView = (WebView)findViewById(R.id.opensource_policy_content);
        // set background color transparent
        webView.setBackgroundColor(0);
        webView.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed only when the WebView had a page to go back to; otherwise default
        // handling runs and normally finishes the activity.
        if (KeyEvent.KEYCODE_BACK == keyCode && handleBackPress())
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (webView != null)
        {
            webView.destroy();
            // Nulled so that handleBackPress and onPostExecute, which both check for null, do
            // nothing once the activity is destroyed.
            webView = null;
        }
    }

    private boolean handleBackPress()
    {
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return false;
    }

    private static class LoadHtmlTask extends AsyncTask<Void, Void, String>
    {
        private WeakReference<OpenSourcePolicyActivity> activityRef = null;

        LoadHtmlTask(WeakReference<OpenSourcePolicyActivity> activityRef)
        {
            this.activityRef = activityRef;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            return buildHtml();
        }

        protected String buildHtml()
        {
            Context ctx = ChocolateApp.getInstance().getApplicationContext();
            String path = FileUtil.matchLocalizedAssetPath(ctx, "html", "HiInput.html");
            String html = FileUtil.readAssetTextLimited(ctx, path, 1024 * 1024);

            String cssPath = "html" + File.separator + "style_HiInput.css";
            Logger.debug("OpenSourcePolicyActivity",
                "open source style sheet file path: " + cssPath);
            String css = FileUtil.readAssetTextLimited(ctx, cssPath, 1024 * 1024);

            // The activity is looked up only after both assets are read, because its resources are
            // needed for the theme colors; if it is gone, null is returned and onPostExecute loads
            // nothing.
            OpenSourcePolicyActivity activity = this.activityRef.get();
            if (activity == null)
            {
                return null;
            }

            String linkColor = BitmapUtil
                    .formatColor(activity.getResources().getColor(R.color.attr_text_color_link,
                            activity.getTheme()));
            String css_backgroundPrimary = BitmapUtil
                .formatColor(activity.getResources().getColor(R.color.attr_text_color_primary,
                    activity.getTheme())
                );

            // fill the style sheet's placeholders with the theme colors
            String privacyCss = String.format(css, css_backgroundPrimary, linkColor);

            // %n is the platform line separator, so the output is a style element followed by a
            // line break, then the page, e.g. "<style type=...>\n...css...</style>\n<html>...".
            String maskStyle = String.format("<style type=\"text/css\">%n%s</style>%n", privacyCss);

            return String.format("%s%s", maskStyle, html);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // A null result, produced when the activity was gone during the build, is never
            // loaded.
            if (!TextUtils.isEmpty(result) && activityRef != null)
            {
                OpenSourcePolicyActivity activity = activityRef.get();
                if (activity != null && activity.webView != null)
                {
                    // The asset base URL lets relative links and images in the page resolve
                    // against the app's assets.
                    activity.webView.loadDataWithBaseURL("file:///android_asset/", result, "text/html",
                        "utf-8", null);
                }
            }
        }

    }
}
