/*
 * Exercises AdView under Robolectric as a host app would use it. Each test builds a live Activity,
 * constructs views with different sizes and slot ids, and checks the child container, the URL its
 * WebView loads, the size mapping, layout sizing, listener messages and the static host settings.
 * setUp resets the app id and the INTERNET grant because construction fails without them and
 * several tests change these static settings.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Message;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Creating and configuring an ad view as a host does.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private Activity activity;
    
    @Before
    public void setUp() {
        this.activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(this.activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // The app id is static and shared across tests, so it is set again each time because other
        // tests clear or change it.
        AdView.setAppSid("app");
        AdView.setAppSec("");
    }
    
    /**
     * Reads the URL that the container's WebView loaded last, which is the ad request or page the
     * view sent out.
     */
    private String requestedPage(final AdView adView) {
        return shadowOf(adView.getAdContainer().webView).getLastLoadedUrl();
    }
    
    @Test
    public void createsViewFilledByItsContainer() {
        final AdView adView = new AdView(this.activity, null, false, 0, "slot");
        assertEquals(1, adView.getChildCount());
        assertSame(adView.getAdContainer(), adView.getChildAt(0));
        // Both -1 values mean MATCH_PARENT, so the container fills the AdView.
        assertEquals(-1, adView.getAdContainer().getLayoutParams().width);
        assertEquals(-1, adView.getAdContainer().getLayoutParams().height);
        // The query joins app id, secret, slot id and size, in that order.
        assertEquals("http://localhost:8080/ad?appid=app&appsec=&adid=slot&adsize=0", this.requestedPage(adView));
        assertFalse(adView.isPreLoad);
    }
    
    @Test
    public void createFailsWithoutAppIdOrInternet() {
        // Clearing the id through AdManager is expected to make the AdView constructor throw.
        AdManager.setAppId(null);
        assertThrows(IllegalStateException.class, () -> new AdView(this.activity, null, false, 0));
        // The id is restored first, so only the denied permission can cause the next failure.
        AdView.setAppSid("app");
        shadowOf(this.activity.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        final SecurityException ex = assertThrows(SecurityException.class, () -> new AdView(this.activity, null, false, 0));
        assertTrue(ex.getMessage().contains("android.permission.INTERNET"));
        // Size -2 and newInstance skip the permission check.
        assertEquals(2, new AdView(this.activity, null, false, -2).adSize);
        // newInstance loads the given URL as it stands instead of building an ad request.
        assertEquals("http://localhost/page.html", this.requestedPage(AdView.newInstance(this.activity, "http://localhost/page.html", 3)));
    }
    
    @Test
    public void sizeSetsTypeAndPreload() {
        // Expected mapping: size -2 preloads, size 6 gives type 4 and size 5 gives type 2, both
        // preloaded, while newInstance with size 5 records adSize 1.
        final AdView preloaded = new AdView(this.activity, null, false, -2);
        assertTrue(preloaded.isPreLoad);
        final AdView interstitial = new AdView(this.activity, null, false, 6);
        assertEquals(4, interstitial.type);
        assertTrue(interstitial.isPreLoad);
        final AdView size5 = new AdView(this.activity, null, false, 5);
        assertEquals(2, size5.type);
        assertTrue(size5.isPreLoad);
        final AdView page = AdView.newInstance(this.activity, "http://localhost/page.html", 5);
        assertEquals(1, page.adSize);
        assertTrue(page.isPreLoad);
    }
    
    @Test
    public void hostSettingsReachTheAdRequest() throws Exception {
        AdView.setAppSid("sid");
        AdView.setAppSec("sec");
        assertEquals("http://localhost:8080/ad?appid=sid&appsec=sec&adid=&adsize=1", this.requestedPage(new AdView(this.activity, null, false, 1)));
        // onPreLoad overrides both, but not with empty values.
        AdView.onPreLoad(this.activity, new JSONObject().put("appSid", "pre").put("appSec", ""));
        assertEquals("http://localhost:8080/ad?appid=pre&appsec=sec&adid=&adsize=1", this.requestedPage(new AdView(this.activity, null, false, 1)));
        
        AdView.setPackageName("host.proxy");
        assertEquals("host.proxy", AdView.getProxyPackName());
        AdView.setProxyLoader(null);
        // With null, the getter falls back to the parent of the loader that loaded AdView.
        assertSame(AdView.class.getClassLoader().getParent(), AdView.getProxyLoader());
        final ClassLoader loader = new ClassLoader() {};
        AdView.setProxyLoader(loader);
        assertSame(loader, AdView.getProxyLoader());
        assertFalse(AdView.getLogable());
    }
    
    @Test
    public void bannerLayoutParamsGrowToTheMinimum() {
        // Robolectric's screen: 320x470 pixels at density 1.
        final AdView banner = new AdView(this.activity, null, false, 0);
        // On the 320-pixel-wide screen, -1 by -2 resolves to the full 320 width and a height of
        // 48.
        banner.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        assertEquals(320, banner.getLayoutParams().width);
        assertEquals(48, banner.getLayoutParams().height);
        // A 100 by 10 request is raised to 200 by 30.
        banner.setLayoutParams(new ViewGroup.LayoutParams(100, 10));
        assertEquals(200, banner.getLayoutParams().width);
        assertEquals(30, banner.getLayoutParams().height);
        final AdView square = new AdView(this.activity, null, false, 1);
        // Size 1 keeps the requested 100 width, so this growth is not applied to size 1.
        square.setLayoutParams(new ViewGroup.LayoutParams(100, 10));
        assertEquals(100, square.getLayoutParams().width);
    }
    
    @Test
    public void listenerHandsTheHostAMessage() {
        final AdView adView = new AdView(this.activity, null, false, 0);
        // Before setListener is called, the default listener must accept a callback without
        // throwing.
        adView.getListener().onAdReady(adView);
        final List<Message> messages = new ArrayList<Message>();
        // Message.obtain copies the message, so the recorded fields stay intact whatever the
        // caller does with the original afterward.
        adView.setListener(message -> messages.add(Message.obtain(message)));
        adView.getListener().onAdReady(adView);
        assertEquals(1, messages.size());
        assertEquals("onAdReady", messages.get(0).obj);
        
        final Lite lite = new Lite() {};
        adView.setLite(lite);
        assertSame(lite, adView.getLite());
    }
    
    @Test
    public void noViewRegistersItself() {
        final AdView adView = new AdView(this.activity, null, false, 0);
        // Constructing a view does not register it, and removing entries that are absent must
        // neither throw nor add one.
        assertNull(AdView.getInstance(this.activity));
        AdView.removeInstance(this.activity, adView);
        AdView.removeInstances(this.activity);
        assertNull(AdView.getInstance(this.activity));
    }
}
