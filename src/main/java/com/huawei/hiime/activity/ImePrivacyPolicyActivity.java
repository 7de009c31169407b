package com.huawei.hiime.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.huawei.hiime.R;
import com.huawei.hiime.util.FileUtil;

/**
 * Shows the input method's privacy policy, a localized HTML asset, in a WebView.
 */
public class ImePrivacyPolicyActivity extends BaseActivity
{
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opensource_policy_layout);
        webView = (WebView) findViewById(R.id.opensource_policy_content);
        // Color 0 is fully transparent, so the layout's background shows behind the page.
        webView.setBackgroundColor(0);
        Context ctx = getApplicationContext();
        String path = FileUtil.matchLocalizedAssetPath(ctx, "html", "ImePrivacyPolicy.html");
        webView.loadUrl("file:///android_asset/" + path);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back walks the page history first.
        if (KeyEvent.KEYCODE_BACK == keyCode && webView != null && webView.canGoBack())
        {
            webView.goBack();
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
            // Cleared after destroy so a late onKeyDown finds null and falls through to the
            // default handling.
            webView.destroy();
            webView = null;
        }
    }
}
