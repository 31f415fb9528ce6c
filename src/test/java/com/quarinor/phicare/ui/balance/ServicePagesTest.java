/*
 * Drives the app's web-page screens under Robolectric by calling each screen's WebViewClient
 * callbacks directly, in the order a real load would fire them. The static helpers read the client
 * and the last loaded URL from the web view's shadow. Each test opens an activity, then replays
 * onPageStarted, onPageFinished, onReceivedError or shouldOverrideUrlLoading, then checks whether
 * the web view or the no_network_ll panel is visible. Load timeouts are tested by advancing the
 * main looper's clock on either side of ChatServiceClient.LOAD_TIMEOUT_MS. pageLoads and
 * outsideLinkIsNotLoaded are package-visible and are reused by the share screen tests.
 */
package com.quarinor.phicare.ui.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.balance.wfc.ChatServiceClient;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.me.MePage;
import com.quarinor.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The service's web pages: guide, FAQ/help, details and other pages, their watchdog and retry. */
@RunWith(RobolectricTestRunner.class)
public class ServicePagesTest extends AppTestSupport {

    /** The screen's web view, whose client the test drives as the page would. */
    private static WebView webView(Activity activity, int id) {
        // The cast throws ClassCastException if the id names some other kind of view, and the
        // result is null if the activity's layout has no view with that id.
        return (WebView) activity.findViewById(id);
    }

    private static WebViewClient client(WebView webView) {
        // This is whatever client the activity set on the web view, so calling its methods runs
        // the screen's own page handling without any network load.
        return shadowOf(webView).getWebViewClient();
    }

    /** The page starts and finishes loading, as the web view reports it. */
    static void pageLoads(WebView webView) {
        // Both callbacks get the same last loaded URL, so the client sees one page start and then
        // finish, with no favicon.
        String url = shadowOf(webView).getLastLoadedUrl();
        client(webView).onPageStarted(webView, url, null);
        client(webView).onPageFinished(webView, url);
    }

    /** The title bar's first child of the type: its title text or its back button. */
    static View titleBarChild(Activity activity, int id, Class<? extends View> type) {
        ViewGroup bar = (ViewGroup) activity.findViewById(id);
        // Only direct children are searched, in child order, so the first match wins; a bar
        // holding two TextViews yields the earlier one.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (type.isInstance(bar.getChildAt(i))) {
                return bar.getChildAt(i);
            }
        }
        // An AssertionError makes a missing child fail the test here, rather than return a null
        // that would throw later at the cast.
        throw new AssertionError("no " + type.getSimpleName() + " in the title bar");
    }

    /** A link to a site other than the service's stays out of the page's web view. */
    static void outsideLinkIsNotLoaded(WebView webView) {
        String shown = shadowOf(webView).getLastLoadedUrl();
        // Returning true tells the web view the client handled the URL itself; the next check
        // shows it did not load that URL into this view.
        assertTrue(client(webView).shouldOverrideUrlLoading(webView, "https://elsewhere.example/"));
        // The last loaded URL must still be the one captured before the call.
        assertEquals(shown, shadowOf(webView).getLastLoadedUrl());
    }

    static boolean noNetworkShown(Activity activity) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both read as not shown.
        return activity.findViewById(R.id.no_network_ll).getVisibility() == View.VISIBLE;
    }

    private static void assertPageShown(Activity activity, WebView webView) {
        // A page counts as shown only when the web view is visible and the panel is GONE, not
        // merely INVISIBLE.
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_network_ll).getVisibility());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so any load started in those
        // callbacks has already happened when the test reads the URL.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ConnectivityManager connectivity() {
        // The application's own ConnectivityManager, whose shadow lets a test remove and restore
        // the active network.
        return (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void guideAndFaqOpenFromTheScalePageAndShowTheServicesPages() {
        signIn();
        MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // The balance tab is selected first; the guide and FAQ rows clicked below are looked up on
        // the home activity after that.
        home.findViewById(R.id.tab_balance).performClick();

        home.findViewById(R.id.balance_set_unbind_operation).performClick();
        BalanceOperationGuide guide =
                open(BalanceOperationGuide.class, shadowOf(home).getNextStartedActivity());
        WebView guidePage = webView(guide, R.id.cordovaWebView);
        String url = shadowOf(guidePage).getLastLoadedUrl();
        assertTrue(url, url.contains("/balance-app/h5/operation/guide/"));
        // Fetching the URL through StandIns.control checks that the address serves the guide's
        // content, not only that its path looks right.
        assertTrue(StandIns.control("GET", url).contains("Operation guide"));
        pageLoads(guidePage);
        assertPageShown(guide, guidePage);
        // After onPageFinished the progress bar must be GONE as well as the page being shown.
        assertEquals(View.GONE, guide.findViewById(R.id.operationprogressbar).getVisibility());
        outsideLinkIsNotLoaded(guidePage);

        home.findViewById(R.id.balance_set_unbind_faq).performClick();
        BalanceFaqActivity faq = open(BalanceFaqActivity.class, shadowOf(home).getNextStartedActivity());
        WebView faqPage = webView(faq, R.id.faqWebView);
        assertTrue(StandIns.control("GET", shadowOf(faqPage).getLastLoadedUrl())
                .contains("Common problems"));
        pageLoads(faqPage);
        assertPageShown(faq, faqPage);
    }

    @Test
    public void theHelpRowShowsTheHelpPageAndALateOneShowsTheNoNetworkPageUntilARetry() {
        signIn();
        // The FAQ screen is built from the intent that tapping the Help row starts.
        ActivityController<BalanceFaqActivity> controller = Robolectric.buildActivity(
                BalanceFaqActivity.class, MePage.tapRow("Help", BalanceFaqActivity.class)).setup();
        // Made anew, as after a rotation, it is still the help page.
        BalanceFaqActivity faq = controller.recreate().get();
        WebView page = webView(faq, R.id.faqWebView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("/h5/help/"));
        assertEquals("Help", ((TextView) titleBarChild(faq, R.id.balance_faq_title_bar,
                TextView.class)).getText().toString());

        client(page).onPageStarted(page, url, null);
        // Advancing the clock to 1000 ms before LOAD_TIMEOUT_MS leaves the watchdog pending. The
        // next 1000 ms reaches the timeout exactly, so the panel must appear at the timeout and
        // not before it.
        ShadowLooper.idleMainLooper(ChatServiceClient.LOAD_TIMEOUT_MS - 1000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, faq.findViewById(R.id.no_network_ll).getVisibility());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(noNetworkShown(faq));
        // The page that ends late does not come back over the no-network page.
        client(page).onPageFinished(page, url);
        assertTrue(noNetworkShown(faq));
        // The web view itself is hidden as well, not just covered by the panel.
        assertEquals(View.GONE, page.getVisibility());

        // Tapping the no-network text retries: the progress bar returns and the panel hides before
        // any new load event arrives.
        faq.findViewById(R.id.tv_no_network).performClick();
        assertEquals(View.VISIBLE, faq.findViewById(R.id.faqprogressbar).getVisibility());
        assertEquals(View.GONE, faq.findViewById(R.id.no_network_ll).getVisibility());
        pageLoads(page);
        assertPageShown(faq, page);
        // A full timeout's worth of time after a finished load leaves the page up, so the finish
        // must have stopped the watchdog.
        ShadowLooper.idleMainLooper(ChatServiceClient.LOAD_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertPageShown(faq, page);
    }

    @Test
    public void withoutNetworkAWebPageShowsTheNoNetworkPageAndRetriesWhenTapped() {
        ConnectivityManager connectivity = connectivity();
        // Kept so the same NetworkInfo can be restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null for the screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String url = "https://scale-server.example:20011/balance-app/health/advertisement/redirect"
                + "?advertisementId=1";
        WebViewActivity activity = open(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                        .putExtra(WebViewActivity.URL, url).putExtra(WebViewActivity.TITLE, "Offer"));
        WebView page = webView(activity, R.id.systemWebView);
        // Drains the main looper so posted work has run before the panel is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(noNetworkShown(activity));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.tv_no_network).performClick();
        // The retry loads the same URL that came in the URL extra.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        pageLoads(page);
        assertPageShown(activity, page);
        // After a successful retry the scroll view holding the page is visible too.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_scrollview).getVisibility());
    }

    @Test
    public void failuresOfThePageShowTheNoNetworkPageAndThoseOfItsPartsDoNot() {
        String missing = "https://scale-server.example:20011/balance-app/h5/no/such/page";
        WebViewActivity activity = open(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                        .putExtra(WebViewActivity.URL, missing));
        // Polled with waitFor rather than checked once, because the failure for the missing page
        // does not arrive synchronously.
        waitFor(() -> noNetworkShown(activity));

        BalanceOperationGuide guide = Robolectric.buildActivity(BalanceOperationGuide.class).setup().get();
        WebView page = webView(guide, R.id.cordovaWebView);
        String url = shadowOf(page).getLastLoadedUrl();
        client(page).onPageStarted(page, url, null);
        // A failed subresource request (isForMainFrame false) is ignored, so the page still shows
        // once it finishes.
        client(page).onReceivedError(page, request(url + "/logo.png", false), error());
        client(page).onPageFinished(page, url);
        assertPageShown(guide, page);
        // The same error for the main frame brings up the panel even after onPageFinished.
        client(page).onReceivedError(page, request(url, true), error());
        assertTrue(noNetworkShown(guide));
    }

    @Test
    public void faqBackWalksThePagesHistoryBeforeLeaving() {
        BalanceFaqActivity faq = Robolectric.buildActivity(BalanceFaqActivity.class).setup().get();
        WebView page = webView(faq, R.id.faqWebView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The web view keeps the history of the pages it has loaded.
        shadowOf(page).pushEntryToHistory(url);
        pageLoads(page);
        // The in-site link swaps /problem/ for /help/; if the URL had no /problem/, link would
        // equal url and the check would pass without following a link.
        String link = url.replace("/problem/", "/help/");
        // Overridden yet loaded: the client loads the service's own links into the same web view
        // itself.
        assertTrue(client(page).shouldOverrideUrlLoading(page, link));
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        outsideLinkIsNotLoaded(page);
        shadowOf(page).pushEntryToHistory(link);

        View back = titleBarChild(faq, R.id.balance_faq_title_bar, ImageView.class);
        back.performClick();
        // With two history entries, the first back click calls goBack once and keeps the screen
        // open.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(faq.isFinishing());
        back.performClick();
        // The second back click finds no history left to walk and finishes the screen.
        assertTrue(faq.isFinishing());
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        // The client can branch only on the URL and the main-frame flag; everything else is fixed
        // as a plain GET with no redirect, gesture or headers.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    static WebResourceError error() {
        // One fixed host-lookup failure is used for both the subresource and the main-frame
        // errors, so only isForMainFrame differs between them.
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }
}
