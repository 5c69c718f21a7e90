/*
 * Robolectric tests that drive AdView end to end, with the test playing the page. They fetch the
 * object registered under AdContainer.BRIDGE, call its methods as the script would, and then read
 * the last adEvent script the WebView evaluated. Host notifications are captured through a
 * Handler.Callback into received. Work posted to the main looper needs idle() before results are
 * checked, and show fires onPageFinished by hand because Robolectric's WebView runs no page.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.util.PatchLauncher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * A shown ad view with the test playing the page's part through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPageTest {
    private Activity activity;
    
    /**
     * Message objs handed to the host listener, in arrival order; JUnit makes a new instance per
     * test, so it starts empty.
     */
    private final List<Object> received = new ArrayList<Object>();
    
    @Before
    public void setUp() {
        this.activity = Robolectric.buildActivity(Activity.class).setup().get();
        // INTERNET is the permission AdManager.checkPermissions demands; fine location lets the
        // GPS registration succeed in the AR test.
        shadowOf(this.activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION);
        // Called before any AdView exists; AdManager.checkSdk's message names it as the source of
        // the app id.
        AdView.setAppSid("app");
    }
    
    /**
     * Creates the view as a host does, lays it out and lets the page finish loading.
     */
    private AdView show(final AdView adView) {
        adView.setListener(message -> this.received.add(message.obj));
        final RelativeLayout layout = new RelativeLayout(this.activity);
        layout.addView(adView);
        this.activity.setContentView(layout);
        // Runs posted main-looper work, so attach and layout finish before the page is reported
        // finished.
        idle();
        final WebView webView = adView.getAdContainer().webView;
        // Calls the client's onPageFinished with the last loaded URL, which sets the container's
        // initialized flag.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        return adView;
    }
    
    private AdView show(final int adSize) {
        // Tests pick the ad size here: 0 for banners, 6 for the reload, and 2 and 3 for the
        // background case.
        return this.show(new AdView(this.activity, null, false, adSize));
    }
    
    private static JsInterface page(final AdView adView) {
        // The same object the page's script reaches, so calls on it stand for script calls.
        return (JsInterface)shadowOf(adView.getAdContainer().webView).getJavascriptInterface(AdContainer.BRIDGE);
    }
    
    private static String lastScript(final AdView adView) {
        return shadowOf(adView.getAdContainer().webView).getLastEvaluatedJavascript();
    }
    
    private static void idle() {
        // Drains the main looper, where ready, AR start and AR stop tasks are posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    @Test
    public void readyPageReportsToTheHost() {
        final AdView banner = this.show(0);
        // ready(false) still runs through the UI handler but neither notifies the host nor marks
        // the ad loaded.
        page(banner).ready(false);
        idle();
        assertTrue(this.received.isEmpty());
        assertFalse(banner.getAdContainer().isAdLoaded());
        // Only ready(true) yields exactly one onAdReady message and sets adLoaded.
        page(banner).ready(true);
        idle();
        assertEquals(List.of("onAdReady"), this.received);
        assertTrue(banner.getAdContainer().isAdLoaded());
    }
    
    @Test
    public void readyVideoGetsItsBackground() {
        final AdView stored = this.show(2);
        stored.setBackgroundColor(Color.RED);
        // A color set before ready is held back, so getBackground stays null until the page
        // reports ready.
        assertNull(stored.getBackground());
        page(stored).ready(true);
        final AdView plain = this.show(3);
        page(plain).ready(true);
        idle();
        assertEquals(Color.RED, ((ColorDrawable)stored.getBackground()).getColor());
        // Size 3 with no color set gets translucent black 0x7F000000 instead.
        assertEquals(0x7F000000, ((ColorDrawable)plain.getBackground()).getColor());
    }
    
    @Test
    public void visibilityReachesThePage() {
        final AdView adView = this.show(0);
        page(adView).ready(true);
        idle();
        adView.setVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, adView.getVisibility());
        // Setting VISIBLE sends shown to the page even though the view already was visible.
        assertEquals("adEvent(\"shown\",\"\")", lastScript(adView));
        
        final Dialog dialog = new Dialog(this.activity);
        dialog.show();
        // A dialog registered in PatchLauncher.dialog must be dismissed when the view hides.
        PatchLauncher.dialog = dialog;
        adView.setVisibility(View.INVISIBLE);
        assertEquals(View.INVISIBLE, adView.getVisibility());
        assertEquals("adEvent(\"hidden\",\"\")", lastScript(adView));
        assertFalse(dialog.isShowing());
        PatchLauncher.dialog = null;
        
        // Window visibility changes send the same shown and hidden events as setVisibility.
        adView.onWindowVisibilityChanged(View.VISIBLE);
        assertEquals("adEvent(\"shown\",\"\")", lastScript(adView));
        adView.onWindowVisibilityChanged(View.GONE);
        assertEquals("adEvent(\"hidden\",\"\")", lastScript(adView));
    }
    
    @Test
    public void visibilityIgnoredForSpamReasons() {
        final AdView adView = this.show(0);
        page(adView).ready(true);
        idle();
        adView.setVisibility(View.VISIBLE);
        // A hidden host layout: hiding the view is not the host's to do.
        ((View)adView.getParent()).setVisibility(View.INVISIBLE);
        adView.setVisibility(View.INVISIBLE);
        // The INVISIBLE request is refused while the parent is hidden, so the view stays VISIBLE.
        assertEquals(View.VISIBLE, adView.getVisibility());
        ((View)adView.getParent()).setVisibility(View.VISIBLE);
        // Screen off is the other refusal: the view again stays VISIBLE.
        shadowOf((PowerManager)this.activity.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        adView.setVisibility(View.INVISIBLE);
        assertEquals(View.VISIBLE, adView.getVisibility());
    }
    
    @Test
    public void interstitialTakesFocusAndSlidesIn() {
        // The eight-argument constructor with size 6 sets up an interstitial; becoming visible
        // must start a TranslateAnimation and move focus into the container.
        final AdView adView = this.show(new AdView(this.activity, null, false, true, null, 6, "", 0));
        // Robolectric's WebView takes no focus: the container stands in for it.
        adView.getAdContainer().setFocusableInTouchMode(true);
        adView.setVisibility(View.VISIBLE);
        assertTrue(adView.getAnimation() instanceof TranslateAnimation);
        assertTrue(adView.getAdContainer().hasFocus());
    }
    
    @Test
    public void pageAsksTheSpamReason() {
        final AdView adView = this.show(0);
        // screenOff replaces normal, and once set, stopped takes precedence even with the screen
        // still off.
        assertEquals("normal", page(adView).getAdViewSpamReason());
        shadowOf((PowerManager)this.activity.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        assertEquals("screenOff", page(adView).getAdViewSpamReason());
        adView.setStopped(true);
        assertEquals("stopped", page(adView).getAdViewSpamReason());
    }
    
    @Test
    public void prepareForInterstitialReloadsThePage() {
        final AdView adView = this.show(6);
        // Saved before the page is blanked, so the reload can be compared with the original ad
        // request.
        final String adRequest = shadowOf(adView.getAdContainer().webView).getLastLoadedUrl();
        page(adView).ready(true);
        idle();
        adView.getAdContainer().webView.loadUrl("about:blank");
        // prepareForInterstitial(true) clears isPreLoad and adLoaded and loads the ad request
        // again, as refresh does.
        adView.prepareForInterstitial(true);
        assertFalse(adView.isPreLoad);
        assertFalse(adView.getAdContainer().isAdLoaded());
        assertEquals(adRequest, shadowOf(adView.getAdContainer().webView).getLastLoadedUrl());
    }
    
    @Test
    public void hostEventsReachThePage() {
        final AdView adView = this.show(2);
        adView.onLPFinish("lp");
        assertEquals("adEvent(\"lpFinish\",\"lp\")", lastScript(adView));
        adView.onVideoPlayEnd("v\"1");
        // The quote in v"1 arrives escaped by JSONObject.quote.
        assertEquals("adEvent(\"videoPlayEnd\",\"v\\\"1\")", lastScript(adView));
        ((ViewGroup)adView.getParent()).removeView(adView);
        assertEquals("adEvent(\"detached\",\"\")", lastScript(adView));
    }
    
    @Test
    public void destroyRunsTwoSecondsLater() {
        final AdView adView = this.show(0);
        adView.destroy();
        // At 1999 ms the delayed DestroyTask has not run and the view is still attached; one more
        // millisecond runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(adView.getParent() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNull(adView.getParent());
        // DestroyTask's setStopped makes the spam reason stopped, and the WebView is destroyed.
        assertEquals("stopped", adView.getAdViewSpamReason());
        assertTrue(shadowOf(adView.getAdContainer().webView).wasDestroyCalled());
    }
    
    @Test
    public void arShowsCameraAndWatchesLocationUntilHidden() {
        final AdView adView = this.show(0);
        final LocationManager locationManager = (LocationManager)this.activity.getSystemService(Context.LOCATION_SERVICE);
        page(adView).startAr();
        idle();
        // The preview sits at index 0, below the WebView.
        assertTrue(adView.getAdContainer().getChildAt(0) instanceof ArController.CameraPreview);
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(1.5);
        location.setLongitude(2.5);
        // A simulated GPS position reaches the page as latitude,longitude.
        shadowOf(locationManager).simulateLocation(location);
        idle();
        assertEquals("adEvent(\"location\",\"1.5,2.5\")", lastScript(adView));
        
        // Hiding the window runs the AR stop: the preview is removed, only the WebView remains,
        // and the location listener is unregistered.
        adView.onWindowVisibilityChanged(View.GONE);
        idle();
        assertSame(adView.getAdContainer().webView, adView.getAdContainer().getChildAt(0));
        assertEquals(1, adView.getAdContainer().getChildCount());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
    
    @Test
    public void arStopFromAViewThatWasRefusedLeavesTheSessionToItsOwner() {
        final AdView first = this.show(0);
        final AdView second = new AdView(this.activity, null, false, 0);
        final AdView third = new AdView(this.activity, null, false, 0);
        page(first).startAr();
        page(first).startAr();
        // first already holds the session, so second's start is refused and its stopAr must not
        // end first's session.
        page(second).startAr();
        page(second).stopAr();
        page(third).startAr();
        idle();
        // third is refused too, which shows second's stop left the session with first.
        assertEquals(1, third.getAdContainer().getChildCount());
        page(first).stopAr();
        idle();
        // first's own stop removes its preview, leaving only the WebView.
        assertEquals(1, first.getAdContainer().getChildCount());
    }
    
    @Test
    public void downloadHeldBackWhileHiddenStartsWithTheNextView() {
        final ShadowDownloadManager downloads = shadowOf((DownloadManager)this.activity.getSystemService(Context.DOWNLOAD_SERVICE));
        final AdView adView = this.show(0);
        page(adView).download("http://localhost/app.apk");
        // The download is enqueued at once while the view is shown.
        assertEquals(1, downloads.getRequestCount());
        adView.onWindowVisibilityChanged(View.GONE);
        // Hiding cancels it and holds its URL back.
        assertEquals(0, downloads.getRequestCount());
        new AdView(this.activity, null, false, 0);
        // Building any new AdView enqueues the held-back URL again.
        assertEquals(1, downloads.getRequestCount());
    }
    
    @Test
    public void bannerIconFollowsLayoutAndVisibility() {
        final AdView banner = new AdView(this.activity, null, false, 0);
        // A nonzero icon id makes calRePositionMore place an icon.
        banner.iconAdResId = android.R.drawable.star_on;
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(300, 50);
        params.leftMargin = 10;
        params.topMargin = 20;
        banner.setLayoutParams(params);
        this.show(banner);
        final ViewGroup content = this.activity.findViewById(android.R.id.content);
        // The host layout is child 0 of the content frame and the icon is added after it, at index
        // 1.
        final ImageView icon = (ImageView)content.getChildAt(1);
        // x is the left margin 10 plus the width 300 less the 24 px icon; y equals the top margin
        // 20.
        assertEquals(10 + 300 - 24, icon.getX(), 0.0f);
        assertEquals(20, icon.getY(), 0.0f);
        // Window visibility changes hide and show the icon.
        banner.onWindowVisibilityChanged(View.GONE);
        assertEquals(View.GONE, icon.getVisibility());
        banner.onWindowVisibilityChanged(View.VISIBLE);
        assertEquals(View.VISIBLE, icon.getVisibility());
    }
    
    /**
     * A patch class of the test's own.
     */
    public static class Patch {
        /**
         * Static, so it persists across calls; records each call's arguments in order.
         */
        static final List<Object> calls = new ArrayList<Object>();
        
        public static void record(final Context context, final String value) {
            Patch.calls.add(context);
            Patch.calls.add(value);
        }
    }
    
    @Test
    public void patchMethodRunsOnlyWhenInstalled() {
        // A missing class and a missing method are each caught and logged, leaving calls empty.
        PatchLauncher.callPatchMethod(this.activity, "no.such.Patch", "record", "{activity}|||x");
        PatchLauncher.callPatchMethod(this.activity, Patch.class.getName(), "missing", "{activity}|||x");
        assertTrue(Patch.calls.isEmpty());
        // The matching method gets the activity for {activity} and "x" for the second part.
        PatchLauncher.callPatchMethod(this.activity, Patch.class.getName(), "record", "{activity}|||x");
        assertEquals(List.of(this.activity, "x"), Patch.calls);
    }
}
