/*
 * Hosts WebViewFragment through Screens.host, with a page URL from a local server as its only
 * argument. One test checks the first load, the mixed-content setting, and that back presses go
 * through the web history before finishing the activity. The other checks that the error view
 * reloads the page the fragment was opened with.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;

import com.ralrivia.danke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import app.testing.TestHost;
import app.web.fragment.WebViewFragment;
import stub.server.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void webPageLoadsItsUrlAndGoesBack() {
        ApiStubServer server = TestHost.startServer();
        try {
            String first = server.baseUrl() + "files/first.html";
            WebViewFragment page = Screens.host(new WebViewFragment(), Screens.args(first));
            // The shadow records loads, history and goBack calls; no page is actually fetched.
            ShadowWebView web = shadowOf(page.webView);
            assertEquals(first, web.getLastLoadedUrl());
            // Content loaded over plain HTTP is never allowed inside an HTTPS page.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.webView.getSettings().getMixedContentMode());
            // it has a title bar (the hidden key holds the URL, read as "has title": true), so no own back button
            assertEquals(View.GONE, page.getView().findViewById(R.id.fragment_back).getVisibility());

            web.pushEntryToHistory(first); // the page history, as the engine keeps it
            page.webView.loadUrl(server.baseUrl() + "files/second.html");
            // The shadow's history changes only when pushed, so pushing both pages gives the view
            // one entry to go back to.
            web.pushEntryToHistory(web.getLastLoadedUrl());
            Activity activity = page.getActivity();
            // With history to go back to, back calls goBack on the view instead of finishing.
            activity.onBackPressed();
            assertEquals(1, web.getGoBackInvocations());
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void errorViewLoadsThePageAgain() {
        ApiStubServer server = TestHost.startServer();
        try {
            String url = server.baseUrl() + "files/notice.html";
            WebViewFragment page = Screens.host(new WebViewFragment(), Screens.args(url));
            ShadowWebView web = shadowOf(page.webView);
            String link = server.baseUrl() + "files/missing.html";
            // A different URL is loaded first, so the retry can be told apart: it must load the
            // fragment's own URL, not the failed link.
            page.webView.loadUrl(link); // a link on the page, whose connection fails
            // Called by hand because the shadow makes no connections; -6 is
            // WebViewClient.ERROR_CONNECT.
            web.getWebViewClient().onReceivedError(page.webView, -6, "connection failed", link);
            View error = page.getView().findViewById(R.id.base_page_error);
            assertEquals(View.VISIBLE, error.getVisibility());
            error.performClick();
            assertEquals(url, web.getLastLoadedUrl());
            assertEquals(View.GONE, error.getVisibility());
            // Retrying hides the error view and shows the loading view while the page loads again.
            assertEquals(View.VISIBLE, page.getView().findViewById(R.id.base_page_loading).getVisibility());
        } finally {
            server.stop();
        }
    }
}
