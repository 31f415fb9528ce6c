/*
 * Runs the ad SDK through ExampleActivity under Robolectric and checks each result against the
 * call records of a server driven by StandIns.control. Each test opens the activity and uses
 * waitFor until the expected view, dialog, log line or recorded call appears. It then asserts on
 * log lines tagged "example", on views in the activity's windows and dialogs, and on the server's
 * records. The @Before method clears AdManager and HttpSupport fields by reflection and resets the
 * server's records, so each test begins with an SDK that has not been started.
 */
package com.belnelia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.inner.logic.AdManager;
import com.belnelia.inner.logic.Env;
import com.belnelia.inner.logic.HttpSupport;
import com.belnelia.inner.logic.RealTimeTrackProcessor;
import com.belnelia.inner.logic.dao.SdkVarsDao;
import com.belnelia.inner.logic.service.platform.PlatformRegistry;
import com.belnelia.inner.logic.service.platform.harmight.HarmightPlatform;
import com.belnelia.inner.logic.service.platform.mapping.MappingPlatform;
import com.belnelia.inner.logic.utils.http.EnhCookieManager;
import com.belnelia.inner.widget.AdEntry;
import com.belnelia.inner.widget.FloatingAdView;
import com.belnelia.inner.widget.YtbWebView;
import com.belnelia.logic.CMain;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The ad SDK as its example host runs it: init and settings, the interstitials of the "ssp"
 * platform and of a mediated one, the landing-page browser, cookies, signing and retries.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest extends AppTestSupport {

    /**
     * Image, landing and download addresses in the tests are built from this base plus the ad
     * number that lastAd returns.
     */
    private static final String SSP = "https://ssp.example/ssp/";

    /**
     * The SDK is started once per process and keeps the Application it was started with; each
     * test here gets a new Application, so the SDK goes back to before its start.
     */
    @Before
    public void sdkBeforeItsStart() throws Exception {
        RealTimeTrackProcessor.shutdown();
        AdManager sdk = AdManager.getIt();
        set(sdk, "context", null);
        set(sdk, "settingsService", null);
        set(sdk, "systemInfo", null);
        set(sdk, "ready", new CountDownLatch(1));
        set(null, HttpSupport.class, "httpClient", null);
        set(null, HttpSupport.class, "trackParams", null);
        // Clears the server's call records, so calls() and kindsAt() report only this test's
        // traffic.
        StandIns.control("POST", "https://ssp.example/standin/ads/reset");
    }

    /**
     * Looks the field up on the target's runtime class only, so inherited fields are not found. A
     * null target would throw here, which is why static fields go through the four-argument
     * overload with a null target.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        set(target, target.getClass(), name, value);
    }

    /**
     * getDeclaredField sees private fields of exactly this class. setAccessible lets set write
     * them, and a null target writes a static field.
     */
    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    // The example host and what it shows.

    private static ExampleActivity open(String adSpaceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class);
        // Without the extra, ExampleActivity uses its default space, which the image test shows to
        // be "interstitial-image".
        if (adSpaceId != null) {
            intent.putExtra("adSpaceId", adSpaceId);
        }
        // Clearing the log before setup means logged() holds only messages from this activity and
        // anything after it. When a test opens a second activity, the first one's messages are
        // dropped.
        ShadowLog.clear();
        // setup() takes the activity through creation, start and resume, so the SDK's start and ad
        // request begin here.
        return Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
    }

    /** What the example logged, e.g. "interstitial shown". */
    private static List<String> logged() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("example")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * A depth-first search that checks the root itself before its children. It returns the first
     * match or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of that type in the activity's windows (its popups' too), or null. */
    private static <T extends View> T onScreen(Activity activity, Class<T> type) {
        // The window manager's root views include popups added on the activity's behalf. A match
        // is kept only if its context unwraps to this activity, which skips views left by an
        // activity opened earlier in the same test.
        for (View window : ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews()) {
            T found = find(window, type);
            if (found != null && activityOf(found.getContext()) == activity) {
                return found;
            }
        }
        return null;
    }

    private static Activity activityOf(Context context) {
        // Follows the ContextWrapper chain down to an Activity. It returns null when the chain
        // ends elsewhere, for example at the Application.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The interstitial's view, once it is shown (its exposure reported). */
    private static FloatingAdView shownAd(Activity activity) {
        // isShown also needs every ancestor to be visible, so the HTML interstitial passes only
        // after its page has loaded. The lookup is repeated because the popup may not exist yet on
        // early polls.
        waitFor(() -> onScreen(activity, FloatingAdView.class) != null
                && onScreen(activity, FloatingAdView.class).isShown());
        assertTrue(logged().contains("interstitial shown"));
        return onScreen(activity, FloatingAdView.class);
    }

    /** The last dialog the activity shows. */
    private static Dialog dialogOf(Activity activity) {
        Dialog last = null;
        // Later entries replace earlier ones, so the result is the last showing dialog of this
        // activity in the order ShadowDialog lists them.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && activityOf(dialog.getContext()) == activity) {
                last = dialog;
            }
        }
        return last;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (1, 1) with equal down and event times and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static WebView page(View webView) {
        // The view passed in must be a YtbWebView. Its getView result is cast to the WebView that
        // holds the page.
        return (WebView) ((YtbWebView) webView).getView();
    }

    private static WebViewClient client(WebView page) {
        return shadowOf(page).getWebViewClient();
    }

    // The stand-in's records.

    private static List<JsonObject> calls(String kind) {
        // The server filters by kind, and a null kind asks for every call; kindsAt relies on that.
        String reply = StandIns.control("GET", "https://ssp.example/standin/ads/tracked"
                + (kind == null ? "" : "?kind=" + kind));
        List<JsonObject> calls = new ArrayList<>();
        for (JsonElement call : JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("calls")) {
            calls.add(call.getAsJsonObject());
        }
        return calls;
    }

    private static String field(JsonObject call, String name) {
        // A missing member and a JSON null both give null, so the equals checks in the callers
        // return false instead of throwing.
        return call.has(name) && !call.get(name).isJsonNull() ? call.get(name).getAsString() : null;
    }

    /** The number of the last ad the platform answered. */
    private static String lastAd() {
        List<JsonObject> ads = calls("ad");
        assertFalse("an ad was asked for", ads.isEmpty());
        // Takes the newest "ad" record, so after a second open this is the second ad's number.
        return field(ads.get(ads.size() - 1), "ad");
    }

    private static boolean tracked(String kind, String ad) {
        for (JsonObject call : calls(kind)) {
            if (ad.equals(field(call, "ad"))) {
                return true;
            }
        }
        return false;
    }

    /** The kinds of the calls to that path, in order ("delayed", "failed", "settings" ...). */
    private static List<String> kindsAt(String path) {
        List<String> kinds = new ArrayList<>();
        for (JsonObject call : calls(null)) {
            // Matches the path exactly and keeps the server's order, which the retry tests compare
            // as a whole sequence.
            if (path.equals(field(call, "path"))) {
                kinds.add(field(call, "kind"));
            }
        }
        return kinds;
    }

    // 31: init, settings sync, platforms.

    @Test
    public void startSyncsTheEncryptedSettingsKeepsThemAndReadiesThePlatforms() {
        ExampleActivity activity = open(null);
        // awaitReady(0) does not block, so waitFor polls it until the start has finished.
        waitFor(() -> AdManager.getIt().awaitReady(0));

        List<JsonObject> settings = calls("settings");
        assertEquals(1, settings.size());
        assertEquals("example-app", field(settings.get(0), "appid"));
        assertEquals("valid", field(settings.get(0), "checksum"));
        String stored = new SdkVarsDao(RuntimeEnvironment.getApplication()).queryByName("settings").value;
        // The stored value must be the settings JSON itself and must name the mediated space.
        assertTrue(stored, stored.startsWith("{") && stored.contains("\"interstitial-mediation\""));
        assertEquals(1, AdManager.getIt().getSettings().version);
        assertTrue(PlatformRegistry.getInstance().get("ssp") instanceof HarmightPlatform);
        assertTrue(PlatformRegistry.getInstance().get("standin") instanceof MappingPlatform);
        // The default interstitial also has to appear once the start is complete.
        shownAd(activity);
    }

    @Test
    public void blankAppIdOrSecretIsRefusedAndTheSdkStaysStopped() {
        Application app = RuntimeEnvironment.getApplication();
        // One case blanks the appId and the other nulls the secret. Both must be refused with the
        // same message.
        for (String[] credentials : new String[][]{{"", "example-secret"}, {"example-app", null}}) {
            try {
                CMain.setAppId(app, credentials[0], credentials[1]);
                fail("accepted " + credentials[0] + "/" + credentials[1]);
            } catch (RuntimeException expected) {
                assertEquals("must set appId and appSecret", expected.getMessage());
            }
        }
        // The context stays null as @Before left it, and no settings call reaches the server.
        assertNull(AdManager.getIt().getContext());
        assertTrue(calls("settings").isEmpty());
    }

    @Test
    public void newerSettingsNamedInAnAdReplyAreFetchedAndKept() {
        // The first settings address does not answer; the next one does.
        String[] addresses = Env.settingsUrl;
        // The unreachable address comes first and the usual one second. The finally block restores
        // the array for later tests.
        Env.settingsUrl = new String[] {"https://adconf.example/sdk/gone", addresses[0]};
        shownAd(open(null));
        // From here on, ad replies name settings version 2.
        StandIns.control("POST", "https://ssp.example/standin/ads/settings-version?v=2");
        try {
            shownAd(open("interstitial-imagetext"));
            waitFor(() -> AdManager.getIt().getSettings().version == 2);
            // Two settings calls reach this server: the start's call and the one made for version
            // 2. The first address lies on another host, so it is not in these records.
            assertEquals(2, calls("settings").size());
            String stored = new SdkVarsDao(RuntimeEnvironment.getApplication()).queryByName("settings").value;
            assertTrue(stored, stored.contains("\"version\":2"));
        } finally {
            Env.settingsUrl = addresses;
            StandIns.control("POST", "https://ssp.example/standin/ads/settings-version?v=1");
        }
    }

    @Test
    public void keptSettingsServeTheNextStartWhenTheServerFails() throws Exception {
        shownAd(open(null));
        // The host's process starts again on the same install; the settings server answers 500.
        sdkBeforeItsStart();
        StandIns.control("POST", "https://ssp.example/standin/ads/fail?status=500&count=1");
        shownAd(open(null));
        // The one settings call failed and nothing else was recorded, yet version 1 is in use, so
        // it came from the stored settings.
        assertEquals(Collections.singletonList("failed"), kindsAt("/sdk/settings"));
        assertEquals(1, AdManager.getIt().getSettings().version);
    }

    // 32: the landing title style.

    @Test
    public void landingPagesWearTheHostsTitleBarStyle() {
        ExampleActivity activity = open(null);
        // For the default space, child 0 is the ad image, and clicking it opens the landing
        // dialog.
        shownAd(activity).getChildAt(0).performClick();
        Dialog landing = dialogOf(activity);
        assertTrue(landing.isShowing());
        // The title bar is looked up by the view id 1.
        View titleBar = landing.findViewById(1);
        assertEquals(0xFF2B7BE4, ((ColorDrawable) titleBar.getBackground()).getColor());
        TextView title = find(titleBar, TextView.class);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        WebView page = page(find(landing.getWindow().getDecorView(), YtbWebView.class));
        // The page title reported through the chrome client becomes the title bar's text.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Stand-in landing");
        assertEquals("Stand-in landing", title.getText().toString());
        // The SDK's own close button: no close image was given.
        ImageView close = find(titleBar, ImageView.class);
        // A BitmapDrawable is what the SDK's own close image is expected to be.
        assertTrue(close.getDrawable() instanceof BitmapDrawable);
        close.performClick();
        assertFalse(landing.isShowing());
    }

    // 33: interstitials of the "ssp" platform.

    @Test
    public void imageInterstitialIsShownTrackedClickedAndClosed() {
        ExampleActivity activity = open(null);
        FloatingAdView ad = shownAd(activity);
        String n = lastAd();
        assertEquals("interstitial-image", field(calls("ad").get(0), "space"));
        // An "image" record for ad n shows that its picture was fetched from the server.
        assertTrue(tracked("image", n));
        ImageView image = (ImageView) ad.getChildAt(0);
        assertNotNull(image.getDrawable());
        waitFor(() -> tracked("impress", n));

        image.performClick();
        assertTrue(logged().contains("interstitial clicked"));
        assertTrue(logged().contains("interstitial opened its landing page"));
        waitFor(() -> tracked("click", n));
        dialogOf(activity).dismiss();

        ad.getChildAt(1).performClick();
        // Idling the main looper lets the queued close work run before the popup is looked up.
        shadowMainLooper().idle();
        assertTrue(logged().contains("interstitial closed"));
        assertNull(onScreen(activity, FloatingAdView.class));
    }

    @Test
    public void imageAndTextInterstitialShowsItsTitleTextAndImage() {
        ExampleActivity activity = open("interstitial-imagetext");
        FloatingAdView ad = shownAd(activity);
        String n = lastAd();
        ViewGroup content = (ViewGroup) ad.getChildAt(0);
        assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
        assertEquals("Stand-in ad " + n, ((TextView) content.getChildAt(1)).getText().toString());
        assertEquals("An ad of the stand-in platform.", ((TextView) content.getChildAt(2)).getText().toString());
        waitFor(() -> tracked("impress", n));

        // Only ACTION_DOWN is sent, and it is enough to count as a click.
        touch(content, MotionEvent.ACTION_DOWN);
        assertTrue(logged().contains("interstitial clicked"));
        waitFor(() -> tracked("click", n));
    }

    @Test
    public void htmlInterstitialShowsItsPageAndALinkTapIsAClick() {
        ExampleActivity activity = open("interstitial-html");
        waitFor(() -> onScreen(activity, FloatingAdView.class) != null);
        String n = lastAd();
        // The popup stays hidden until its page has loaded.
        FloatingAdView ad = onScreen(activity, FloatingAdView.class);
        // The popup exists but is hidden, and no exposure has been logged yet.
        assertFalse(ad.isShown());
        assertFalse(logged().contains("interstitial shown"));
        WebView page = page(ad.getChildAt(0));
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(page).getLastLoadDataWithBaseURL();
        // The ad's HTML must link to landing/n under the base address.
        assertTrue(data.data, data.data.contains("href=\"" + SSP + "landing/" + n + "\""));
        // Reporting the page as loaded is what lets the popup be shown.
        client(page).onPageFinished(page, data.baseUrl);
        shownAd(activity);
        waitFor(() -> tracked("impress", n));

        // With a hit-test result on an image link, loading the link counts as a user tap: it
        // returns true, logs a click and opens the landing dialog.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, SSP + "image/" + n + ".png"));
        assertTrue(client(page).shouldOverrideUrlLoading(page, SSP + "landing/" + n));
        assertTrue(logged().contains("interstitial clicked"));
        waitFor(() -> tracked("click", n));
        WebView landing = page(find(dialogOf(activity).getWindow().getDecorView(), YtbWebView.class));
        assertEquals(SSP + "landing/" + n, shadowOf(landing).getLastLoadedUrl());
    }

    @Test
    public void spaceTheSettingsDoNotNameGetsNoAd() {
        open("interstitial-unknown");
        // The space is not in the settings, so the failure log with code 2 appears and no ad is
        // requested.
        waitFor(() -> logged().contains("no interstitial: 2"));
        assertTrue(calls("ad").isEmpty());
    }

    // 34: the landing-page browser.

    @Test
    public void clickOpensTheLandingPageWhoseApkLinkDownloads() throws Exception {
        ExampleActivity activity = open(null);
        shownAd(activity).getChildAt(0).performClick();
        String n = lastAd();
        Dialog dialog = dialogOf(activity);
        WebView landing = page(find(dialog.getWindow().getDecorView(), YtbWebView.class));
        assertEquals(SSP + "landing/" + n, shadowOf(landing).getLastLoadedUrl());
        client(landing).onPageFinished(landing, SSP + "landing/" + n);
        // Finishing the landing page load reports an "open" record for ad n.
        waitFor(() -> tracked("open", n));
        // The page reached is no second click for the host.
        assertEquals(1, Collections.frequency(logged(), "interstitial clicked"));

        String apk = SSP + "download/app-" + n + ".apk";
        // The APK link is intercepted, and idling the looper lets the landing dialog close.
        assertTrue(client(landing).shouldOverrideUrlLoading(landing, apk));
        shadowMainLooper().idle();
        assertFalse(dialog.isShowing());
        waitFor(() -> tracked("download", n));
        File file = new File(AdManager.getIt().getDataRoot(), "download/app-" + n + ".apk");
        // The file is kept under the data root's download folder with its address's name. APKs are
        // zip archives, so the file must begin with "PK".
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("PK"));
        // The download is followed by an install intent for the saved file, which is started from
        // the Application.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getAbsolutePath(), install.getData().getPath());

        // A file whose address has no extension, such as the landing page, is kept as well.
        String page = new HttpSupport() {
        }.download(SSP + "landing/" + n, AdManager.getIt().getDataRoot());
        assertNotNull(page);
        assertTrue(new File(page).isFile());
    }

    @Test
    public void landingLinkForAnotherAppOpensThatApp() {
        ExampleActivity activity = open(null);
        shownAd(activity).getChildAt(0).performClick();
        Dialog dialog = dialogOf(activity);
        WebView landing = page(find(dialog.getWindow().getDecorView(), YtbWebView.class));
        String market = "market://details?id=com.example.standin";
        assertTrue(client(landing).shouldOverrideUrlLoading(landing, market));
        shadowMainLooper().idle();
        assertFalse(dialog.isShowing());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(market, opened.getDataString());
    }

    // 35: mediation.

    @Test
    public void mediatedSpaceShowsTheThirdPartyAdaptersAd() {
        ExampleActivity activity = open("interstitial-mediation");
        waitFor(() -> dialogOf(activity) != null);
        assertTrue(logged().contains("interstitial shown"));
        Dialog dialog = dialogOf(activity);
        // The adapter's dialog shows its ad as the first child of the content view.
        TextView content = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Stand-in interstitial standin-placement-1", content.getText().toString());
        // A mediated space never asks this server for an ad.
        assertTrue(calls("ad").isEmpty());

        content.performClick();
        assertTrue(logged().contains("interstitial clicked"));
        dialog.dismiss();
        shadowMainLooper().idle();
        assertTrue(logged().contains("interstitial closed"));
    }

    // 36: cookies, signing, retries.

    @Test
    public void cookiesAreKeptPerPin() {
        Application app = RuntimeEnvironment.getApplication();
        HttpSupport client = new HttpSupport() {
        };
        shownAd(open(null));
        String first = lastAd();
        Map<String, String> firstCookies = client.getCookies();
        // Cookies are keyed by host. The value carries the first ad's number, so each ad reply
        // sets a new ssp_uid.
        assertEquals("ssp_uid=u" + first, firstCookies.get("ssp.example"));
        // The landing page's cookie, as its web view keeps it.
        String landing = SSP + "landing/" + first;
        CookieManager.getInstance().setCookie(landing, "seen=" + first);
        // Keeps the ad entry and the client's cookies under the pin "first". The file with that
        // name in the data root appears asynchronously, hence waitFor.
        EnhCookieManager.get().saveCurCookies(app, "first",
                new HashSet<>(Collections.singleton(new AdEntry(landing))), firstCookies);
        File saved = new File(AdManager.getIt().getDataRoot(), "first");
        waitFor(saved::exists);
        shownAd(open(null));
        assertEquals("ssp_uid=u" + lastAd(), client.getCookies().get("ssp.example"));
        // Removing the web cookies shows that the later sync restores them from the pin's file.
        CookieManager.getInstance().removeAllCookies(null);
        assertNull(CookieManager.getInstance().getCookie(landing));

        boolean[] synced = {false};
        // Syncing the pin puts back both the client's cookies and the landing page's web cookie,
        // then runs the callback.
        EnhCookieManager.get().syncCookies(app, "first", client, () -> synced[0] = true);
        waitFor(() -> synced[0]);
        assertEquals(firstCookies, client.getCookies());
        assertEquals("seen=" + first, CookieManager.getInstance().getCookie(landing));
        // With the records reset, this tracking call shows that the restored cookie from the first
        // ad is sent.
        StandIns.control("POST", "https://ssp.example/standin/ads/reset");
        RealTimeTrackProcessor.get().send(SSP + "track/open?ad=cookie", null, null);
        waitFor(() -> tracked("open", "cookie"));
        assertEquals("ssp_uid=u" + first, field(calls("open").get(0), "cookie"));
    }

    @Test
    public void adRequestsAndStrictUrlsAreSigned() {
        shownAd(open(null));
        // The ad request is signed: its "ck" field is "valid".
        assertEquals("valid", field(calls("ad").get(0), "ck"));
        String strict = SSP + "track/click?ad=strict&x=a%20b";
        // Only the URL registered as strict, with its encoded space, gets a valid checksum. The
        // plain one is recorded as "none".
        HttpSupport.addStrictUrl(strict);
        RealTimeTrackProcessor.get().send(strict, null, null);
        RealTimeTrackProcessor.get().send(SSP + "track/click?ad=plain", null, null);
        waitFor(() -> tracked("click", "strict") && tracked("click", "plain"));
        for (JsonObject call : calls("click")) {
            assertEquals(field(call, "ad"), "strict".equals(field(call, "ad")) ? "valid" : "none",
                    field(call, "checksum"));
        }
    }

    @Test
    public void settingsSyncRetriesAfterATimeoutAndA502() {
        // The first settings call is held for 7000 ms, and the next one fails with 502.
        StandIns.control("POST", "https://ssp.example/standin/ads/delay?ms=7000&count=1");
        StandIns.control("POST", "https://ssp.example/standin/ads/fail?status=502&count=1");
        shownAd(open(null));
        // The held call is answered late, after the retries.
        waitFor(() -> calls("settings").size() == 2);
        // The held call is answered after the retry, so waitFor needs two "settings" records
        // before the whole sequence is checked.
        assertEquals(Arrays.asList("delayed", "failed", "settings", "settings"), kindsAt("/sdk/settings"));
    }

    @Test
    public void adRequestRetriesAfterATimeout() {
        shownAd(open(null));
        StandIns.control("POST", "https://ssp.example/standin/ads/delay?ms=7000&count=1");
        // The first open's ad call is recorded normally. The second open's call is held and then
        // retried.
        shownAd(open("interstitial-imagetext"));
        // The held call is answered late, after the retry.
        waitFor(() -> calls("ad").size() == 3);
        assertEquals(Arrays.asList("ad", "delayed", "ad", "ad"), kindsAt("/ssp/ad"));
    }

    @Test
    public void trackingRetriesAfterA502() {
        FloatingAdView ad = shownAd(open(null));
        String n = lastAd();
        waitFor(() -> tracked("impress", n));
        // The next call fails with 502 once, so the click's first attempt is recorded as "failed"
        // and the retry as "click".
        StandIns.control("POST", "https://ssp.example/standin/ads/fail?status=502&count=1");
        ad.getChildAt(0).performClick();
        waitFor(() -> tracked("click", n));
        assertEquals(Arrays.asList("failed", "click"), kindsAt("/ssp/track/click"));
    }
}
