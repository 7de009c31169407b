package com.huawei.hiime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.huawei.hiime.Start;
import com.huawei.hiime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The privacy policy and open source notice pages show the bundled text.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyScreensTest {
    @Test
    public void privacyPolicyAndOpenSourceNoticeShowTheirPages() throws Exception {
        // The privacy page is loaded by URL, so its last loaded URL can be checked as soon as
        // setup returns.
        ImePrivacyPolicyActivity privacy = Robolectric.buildActivity(ImePrivacyPolicyActivity.class).setup().get();
        WebView privacyPage = privacy.findViewById(R.id.opensource_policy_content);
        assertEquals("file:///android_asset/html/ImePrivacyPolicy.html", shadowOf(privacyPage).getLastLoadedUrl());

        OpenSourcePolicyActivity openSource = Robolectric.buildActivity(OpenSourcePolicyActivity.class).setup().get();
        ShadowWebView notice = shadowOf((WebView) openSource.findViewById(R.id.opensource_policy_content));
        // The notice reaches the view through loadDataWithBaseURL, not a URL, and may arrive after
        // setup returns. Reading data before a call is recorded would dereference null.
        Start.await(() -> notice.getLastLoadDataWithBaseURL() != null);
        String html = notice.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<style type=\"text/css\">") && html.contains("<h1>Open Source Software Notice</h1>"));
    }
}
