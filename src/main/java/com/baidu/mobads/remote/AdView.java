/*
 * A RelativeLayout that wraps an AdContainer filling it, classifies itself by adSize into banner,
 * video, interstitial, splash and wall kinds, and gates visibility changes through a spam check. A
 * static map holds weak Context-to-AdView pairs, pruned lazily by getInstance, removeInstances and
 * removeInstance. Calls to setVisibility pass through getSpamReason, which may refuse the change.
 * Accepted changes, and OS window changes once the container is initialized, reach
 * onWindowVisibilityChanged, which tells the container it is shown or hidden and stops the
 * AdLifecycle on hide. Static setters keep the proxy class loader and package name, and app
 * credentials are forwarded to AdManager.
 */
package com.baidu.mobads.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.PatchLauncher;
import com.baidu.mobads.remote.download.DownloaderManager;
import com.baidu.mobads.remote.turnplate.TurnplateIcon;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AdView extends RelativeLayout {
    protected int color;
    
    /**
     * An adSize equal to this value makes the constructor set type 2 and mark the view preloaded.
     */
    protected static final int ICONS_ADS = 5;
    
    // -1
    protected static final int AD_TYPE_MEANINGLESS = -1;
    
    // 0
    protected static final int BANNER_ADS = 0;
    
    // 1
    protected static final int SQUARE_ADS = 1;
    
    // 6
    protected static final int INTERSTITIAL_GAME_ADS = 6;
    
    // 8
    protected static final int INTERSTITIAL_LAUNCH_ADS = 8;
    
    // 7
    protected static final int INTERSTITIAL_READER_ADS = 7;
    
    /**
     * Together with 6 and 7, sizes 9 and 10 make isInterstitialSdkView true.
     */
    protected static final int INTERSTITIAL_REFRESH_ADS = 9;
    
    protected static final int INTERSTITIAL_OTHER_ADS = 10;
    
    // 11
    protected static final int WALL_ADS = 11;
    
    // 2
    protected static final int VIDEO_Inter_ADS = 2;
    
    // 3
    protected static final int VIDEO_PAUSE_ADS = 3;
    
    // 4
    protected static final int VIDEO_SWITCH_ADS = 4;
    
    /**
     * Created once in the constructor and added as a child that fills this view; most methods
     * still null-check it.
     */
    AdContainer adContainer;
    
    private static List<AnimationSet> animationSets;
    
    /**
     * Chooses the view's kind: 0/1 banner, 2-4 video, 5 (ICONS_ADS), 6/7/9/10 interstitial, 8
     * splash, 11 wall, as tested by the is...SdkView methods.
     */
    protected int adSize;
    
    /**
     * Both key and value are weak, so neither the Context nor the view is kept alive by this map;
     * entries whose referents are gone are removed only when one of the static walkers reaches
     * them.
     */
    private static Map<WeakReference<Context>, WeakReference<AdView>> instances;
    
    /**
     * Null until setProxyLoader runs; getProxyLoader then falls back to the parent of this class's
     * own loader.
     */
    private static ClassLoader proxyLoader;
    
    private static String proxyPackName = "com.baidu.mobads";
    
    static String proxyVersion = "";
    
    // AdView的标识
    protected String adId;
    
    long createTime;
    
    // 当前的类型
    protected int type;
    
    /**
     * Set through setStopped; when true, both spam checks report "stopped" before testing anything
     * else.
     */
    private boolean stopped;
    
    /**
     * Set for type 5, adSize -2, interstitial sizes and size 5; prepareForInterstitial flips it
     * before refreshing the container.
     */
    protected boolean isPreLoad;
    
    public int iconAdResId;
    
    public int iconAdCloseId;
    
    private Lite lite;
    
    /**
     * Last window visibility reported by the OS, starting INVISIBLE; updated only while
     * changedByOS is true, so calls driven by setVisibility do not overwrite it. getSpamReason
     * reads it for "remoteGone".
     */
    private int osVisibility;

    /**
     * Visibility last applied by the OS or by setVisibility; -1 means none has been applied yet,
     * which getSpamReason uses for "firstInvisible". The getVisibility override returns this
     * value.
     */
    private int windowVisibility;
    
    /**
     * Picks the slide-in direction in setVisibility: from the left edge when true, otherwise from
     * the window's right side.
     */
    boolean leftAligned;
    
    boolean slideAnimation;
    
    /**
     * Set by setBackgroundColor on video views, which store the color in color instead of applying
     * it; AdReadyTask later applies it.
     */
    protected boolean colorSeted;
    
    /**
     * Cleared by setVisibility just before it calls onWindowVisibilityChanged itself, and set back
     * to true at the end of that handler.
     */
    private boolean changedByOS;

    static {
    	// 动画的set
    	AdView.animationSets = new ArrayList<AnimationSet>();
    	
    	AdView.instances = new HashMap<WeakReference<Context>, WeakReference<AdView>>();
    	AdView.proxyLoader = null;
    }
    
    /**
     * Passes an empty adId and type 0; registration is skipped only when adSize is -2.
     */
    public AdView(final Context context, final AttributeSet set,
            final boolean b, final int adSize) {
        this(context, set, b, false, null, adSize, "", 0);
    }
    
    public AdView(final Context context, final AttributeSet set,
            final boolean b, final int adSize, final String adId) {
        this(context, set, b, false, null, adSize, adId, 0);
    }
    
    /**
     * b and pageUrl go straight to AdContainer. b2 true skips the permission check done by
     * registerInstance. An adSize of -2 does the same and also marks the view as preloaded. XML
     * attributes override adSize and adId.
     */
    protected AdView(final Context context, final AttributeSet set, final boolean b, final boolean b2, final String pageUrl, final int adSize, String adId, final int type) {
        super(context, set);
        this.createTime = System.currentTimeMillis();
        this.adSize = 0;
        this.adId = "";
        this.isPreLoad = false;
        this.iconAdResId = 0;
        this.iconAdCloseId = 0;
        this.type = 0;
        this.osVisibility = View.INVISIBLE;// 不可见的
        this.windowVisibility = -1;
        this.changedByOS = true;
        // b3 starts as b2 and is forced true by adSize -2; it both skips registerInstance and, for
        // interstitial sizes, turns on the slide animation.
        boolean b3 = b2;
        this.leftAligned = false;
        this.slideAnimation = false;
        this.colorSeted = false;
        this.type = type;
        Logger.debug("AdView.constructor");
        
        // 如果是5，那么就是icon广告
        if (type == 5) {
            this.isPreLoad = true;
        }
        this.createTime = System.currentTimeMillis();
        this.adSize = adSize;
        if (adId != null) {
            this.adId = adId;
        }
        // Sentinel -2: new AdView(ctx, null, false, -2) ends with adSize 2 (a video size),
        // preloaded, with registration skipped, and XML attributes are not read.
        if (-2 == this.adSize) {
            this.isPreLoad = true;
            b3 = true;
            this.adSize = 2;
        }
        else {
        	if (set != null) {
                Logger.debug("AdView.attributeset=" + set
                                + "  attributeset.getIdAttribute=" + set.getIdAttribute());
                // Attributes are looked up in the app's own resource namespace, so a layout must
                // declare them under the app package prefix.
                final String namespace = "http://schemas.android.com/apk/res/" + context.getPackageName();
                try {
                    // -1 is the default returned when the attribute is absent, so only a value
                    // that is present replaces the constructor's adSize; an exception is logged
                    // and leaves the earlier value.
                    final int attributeUnsignedIntValue = set.getAttributeUnsignedIntValue(namespace, "adSize", -1);
                    Logger.debug(new Object[] {
                            "AdView adSize from xml:",
                            attributeUnsignedIntValue
                    });
                    if (attributeUnsignedIntValue != -1) {
                        this.adSize = attributeUnsignedIntValue;
                    }
                }
                catch (Exception ex) {
                    Logger.debug(ex);
                }
                try {
                    final String attributeValue = set.getAttributeValue(namespace, "adId");
                    Logger.debug(new Object[] {
                            "AdView adId from xml:",
                            attributeValue
                    });
                    if (attributeValue != null) {
                        this.adId = attributeValue;
                    }
                }
                catch (Exception ex2) {
                    Logger.debug(ex2);
                }
            }
		}
        // Interstitial sizes 6, 7, 9 and 10 force type 4 and preloading, whatever type was passed
        // in.
        if (this.isInterstitialSdkView()) {
            this.type = 4;
            this.isPreLoad = true;
            this.slideAnimation = b3;
        }
        if (this.adSize == 5) {
            this.type = 2;
            this.isPreLoad = true;
        }
        AdManager.checkSdk(context);
        // adContainer is assigned only on the next line, so the overridden setVisibility sees a
        // null container here and does nothing beyond logging.
        this.setVisibility(View.INVISIBLE);
        this.adContainer = new AdContainer(context, b, pageUrl, this);
        DownloaderManager.startDownload(context);
        // registerInstance is called with false, so it runs the permission check but never adds
        // this view to the instance map.
        if (!b3) {
            this.registerInstance(context, false);
        }
        // The container fills this view.
        this.getAdContainer().setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(this.getAdContainer());
    }
    
    /**
     * b and b2 are both true, so registration is skipped; adSize is SQUARE_ADS (1).
     */
    static AdView newInstance(final Context context, final String pageUrl, final int type) {
        return new AdView(context, null, true, true, pageUrl, SQUARE_ADS, "", type);
    }
    
    /**
     * Drops every entry for the given context, plus any entry whose context or view has been
     * collected; other live entries are kept.
     */
    static void removeInstances(final Context context) {
        final Iterator<WeakReference<Context>> iterator = AdView.instances.keySet().iterator();
        
        // 从第一个开始
        while (iterator.hasNext()) {
            final WeakReference<Context> contextRef = iterator.next();
            
            // 获取到对应的值的弱引用
            final WeakReference<AdView> viewRef = AdView.instances.get(contextRef);
            // 两者都还在且不是这个context的，保留
            if (contextRef.get() != null && viewRef.get() != null
                    && contextRef.get() != context) {
                continue;
            }
            iterator.remove();
        }
    }
    
    // 只有register为true时，才将这个AdView登记到实例表中
    private void registerInstance(final Context context, final boolean register) {
        // The permission check runs even when register is false.
        AdManager.checkPermissions(context);
        if (!register) {
            return;
        }
        // Contexts are compared by identity; a second registration for the same context throws
        // SecurityException and adds nothing.
        final Iterator<WeakReference<Context>> iterator = AdView.instances.keySet().iterator();
        Logger.debug("instances:" + AdView.instances.size());
        boolean contains = false;
        while (iterator.hasNext()) {
            if (iterator.next().get() == context) {
                contains = true;
                break;
            }
        }
        if (contains) {
            throw new SecurityException("More than one AdView instance in an activity!");
        }
        AdView.instances.put(new WeakReference<Context>(context), new WeakReference<AdView>(this));
    }
    
    /**
     * Uses the container's center point: a 200x50 container at (-120, 300) has centerX -20, which
     * is <= 0, so it counts as outside. A center lying exactly on an edge also counts as outside.
     */
    private boolean isOutsideWindow() {
        final int[] location = new int[2];
        // 获取到在屏幕中的位置
        this.adContainer.getLocationOnScreen(location);
        // 屏幕的宽度和高度
        final int windowWidth = AdManager.getWindowWidth(this.adContainer.getContext());
        final int windowHeight = AdManager.getWindowHeight(this.adContainer.getContext());
        // 中心坐标是否在屏幕之外
        final int centerX = location[0] + this.adContainer.getWidth() / 2;
        final int centerY = location[1] + this.adContainer.getHeight() / 2;
        return centerX <= 0 || centerX >= windowWidth || centerY <= 0 || centerY >= windowHeight;
    }
    
    /**
     * Reflection failures propagate; the callers' catch blocks then fall back to their default
     * answer ("false" or "normal").
     */
    private boolean isScreenOn() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // 先获取到电源的对象
        final PowerManager powerManager = (PowerManager)this.adContainer.getContext().getSystemService("power");
        return (boolean)powerManager.getClass().getMethod("isScreenOn", new Class[0]).invoke(powerManager, new Object[0]);
    }
    
    private boolean isStopped() {
        return this.stopped;
    }
    
    /**
     * onWindowVisibilityChanged null-checks the result before using it.
     */
    private AdLifecycle getAdLifecycle() {
        return this.getAdContainer().getJsInterface().getAdLifecycle();
    }
    
    /**
     * Returns the live view registered for this exact context, removing entries whose context or
     * view is gone along the way; null when nothing matches. An exception on one entry is logged
     * and the walk goes on.
     */
    public static AdView getInstance(final Context context) {
    	// 返回的AdView
    	AdView adView=null;
    	
        final Iterator<WeakReference<Context>> iterator = AdView.instances.keySet().iterator();
        while (iterator.hasNext()) {
        	try {
				
                final WeakReference<Context> contextRef = iterator.next();
                
                // 弱引用
                final WeakReference<AdView> viewRef = AdView.instances.get(contextRef);
                adView = viewRef.get();
                if (contextRef.get() != null && adView != null) {
                    if (contextRef.get() == context) {
                        return adView;
                    }
                }else{
                	iterator.remove();
                }
				
			} catch (Exception e) {
				Logger.debug(e);
			}
            
        }
        // 什么都没有
        return null;
    }
    
    public static boolean getLogable() {
    	// 不可以打印
        return false;
    }
    
    public static ClassLoader getProxyLoader() {
    	
        return (AdView.proxyLoader == null) ? AdView.class.getClassLoader().getParent() : AdView.proxyLoader;
    }
    
    public static String getProxyPackName() {
        return AdView.proxyPackName;
    }
    
    /**
     * Only non-empty appSid and appSec values are forwarded to AdManager; a null object does
     * nothing.
     */
    public static void onPreLoad(final Context context, final JSONObject jsonObject) {
        Logger.debug("Remote.AdView.onPreLoad " + jsonObject);
        if (jsonObject != null) {
            final String appSid = jsonObject.optString("appSid", "");
            final String appSec = jsonObject.optString("appSec", "");
            if (appSid != null && !appSid.equals("")) {
                AdManager.setAppId(appSid);
            }
            if (appSec != null && !appSec.equals("")) {
                AdManager.setAppSec(appSec);
            }
            jsonObject.optInt("loadTimes");
        }
    }
    
    /**
     * Removes the first entry matching both the context and this exact view object, detaching the
     * view from its parent first. If o is not an AdView the cast throws, which is logged, and
     * nothing is removed.
     */
    public static void removeInstance(final Context context, final Object o) {
        final Iterator<WeakReference<Context>> iterator = AdView.instances.keySet().iterator();
        try {
            final AdView adView = (AdView)o;
            while (iterator.hasNext()) {
                try {
                    final WeakReference<Context> contextRef = iterator.next();
                    final WeakReference<AdView> viewRef = AdView.instances.get(contextRef);
                    final AdView registeredView = viewRef.get();
                    if (contextRef.get() == context && registeredView == adView) {
                        if (adView.getParent() != null) {
                            ((ViewGroup)adView.getParent()).removeView(adView);
                        }
                        iterator.remove();
                        return;
                    }
                }
                catch (Exception ex) {
                    Logger.debug(ex);
                }
            }
        }
        catch (Exception ex) {
            Logger.debug(ex);
        }
    }
    
    public static void setAppSec(final String appSec) {
        AdManager.setAppSec(appSec);
    }
    
    public static void setAppSid(final String appId) {
        AdManager.setAppId(appId);
    }
    
    public static void setPackageName(final String proxyPackName) {
        Logger.debug(new Object[] {
                ">>>setPackageName setted, package=", proxyPackName
        });
        AdView.proxyPackName = proxyPackName;
    }
    
    public static void setProxyLoader(final ClassLoader proxyLoader) {
        Logger.debug(">>>setProxyLoader setted");
        AdView.proxyLoader = proxyLoader;
    }
    
    void refreshContainer() {
        this.getAdContainer().refresh();
    }
    
    void setStopped(final boolean stopped) {
        this.stopped = stopped;
    }
    
    /**
     * Returns the first matching reason in a fixed order, or "false" when none applies or a check
     * throws; setVisibility compares against these exact strings, so renaming one changes which
     * visibility requests are accepted.
     */
    String getSpamReason() {
        Logger.debug("AdView.hasSpam =>");
        try {
        	// 如果是暂停
            if (this.isStopped()) {
                return "stopped";
            }
            // "remoteGone" here means the OS last reported GONE after the ad loaded.
            if (this.adContainer != null && this.adContainer.isAdLoaded() && this.osVisibility == View.GONE) {
                return "remoteGone";
            }
            if (this.isSplashSdkView()) {
            	// 可见性不对
                if (this.getWindowVisibility() != View.VISIBLE) {
                    return "remoteGone";
                }
                // Splash only (adSize 8): a 1080x90 view fails on height and yields "tooSmall".
                final int height = this.getHeight();
                final int width = this.getWidth();
                // 开屏广告的宽度和高度不能小于100
                if (height < 100 || width < 100) {
                    Logger.warn("SplashAd Rect is too small");
                    return "tooSmall";
                }
            }
            // firstInvisible: the ad is loaded, the parent is INVISIBLE and no visibility has been
            // applied yet. A parent that is not a RelativeLayout throws ClassCastException, which
            // the catch turns into "false".
            if (this.adContainer != null && this.getParent() != null && this.adContainer.isAdLoaded() && ((RelativeLayout)this.getParent()).getVisibility() == View.INVISIBLE && this.windowVisibility == -1) {
                return "firstInvisible";
            }
            // proxyInvisible: the last applied visibility is VISIBLE while the parent is
            // INVISIBLE.
            if (this.adContainer != null && this.getParent() != null && this.adContainer.isAdLoaded() && this.windowVisibility == View.VISIBLE && ((RelativeLayout)this.getParent()).getVisibility() == View.INVISIBLE) {
                return "proxyInvisible";
            }
            // Geometry and screen checks run last whenever the container exists, even if the ad
            // has not loaded.
            if (this.adContainer != null) {
                if (this.isOutsideWindow()) {
                    return "outsideWindow";
                }
                if (!this.isScreenOn()) {
                    return "screenOff";
                }
            }
        }
        catch (Exception ex) {
            Logger.debug(ex);
        }
        return "false";
    }
    
    public void destroy() {
        if (this.adContainer != null) {
            // Teardown is queued on the main looper, so it runs on the UI thread even when destroy
            // is called from another thread; without a container nothing is queued.
            try {
            	// 延迟2秒中执行
                new Handler(Looper.getMainLooper()).postDelayed(new DestroyTask(this), 2000L);
            }
            catch (Exception ex) {
                Logger.debug("adview.destroy", ex);
            }
        }
    }
    
    public AdContainer getAdContainer() {
        return this.adContainer;
    }
    
    /**
     * Uses a different order from getSpamReason: missing container, stopped, screen off, container
     * not shown, container under 10 pixels on a side, center outside the window. Returns "normal"
     * when all pass or when a check throws.
     */
    protected String getAdViewSpamReason() {
        String reason = "normal";
        try {
            if (this.adContainer == null) {
                reason = "webviewIsNull";
            }
            else if (this.isStopped()) {
                reason = "stopped";
            }
            else if (!this.isScreenOn()) {
                reason = "screenOff";
            }
            else if (!this.isAdViewShown()) {
                reason = "proxyInvisible";
            }
            else if (this.isAdViewTooSmall()) {
                reason = "tooSmall";
            }
            else if (this.isOutsideWindow()) {
                reason = "outsideWindow";
            }
        }
        catch (Exception ex) {
            Logger.debug(ex);
        }
        Logger.debug("AdView.hasSpam => " + reason);
        return reason;
    }
    
    public AdViewListener getListener() {
        return this.adContainer.getAdListener();
    }
    
    public Lite getLite() {
        return this.lite;
    }
    
    /**
     * Returns the tracked windowVisibility rather than View's own flag, so it is -1 before any
     * visibility has been applied.
     */
    @Override
    public int getVisibility() {
        return this.windowVisibility;
    }
    
    protected boolean isAdViewShown() {
        return this.adContainer != null && this.adContainer.isShown();
    }
    
    protected boolean isAdViewTooSmall() {
        // A 320x8 container counts as too small because one side is under 10 pixels.
        return this.adContainer != null && (this.adContainer.getWidth() < 10 || this.adContainer.getHeight() < 10);
    }
    
    protected boolean isBannerSdkView() {
        return this.adSize == 0 || 1 == this.adSize;
    }
    
    protected boolean isInterstitialSdkView() {
        return 6 == this.adSize || 7 == this.adSize || 9 == this.adSize || 10 == this.adSize;
    }
    
    protected boolean isSplashSdkView() {
        return 8 == this.adSize;
    }
    
    /**
     * True for video sizes 2-4, interstitial sizes 6, 7, 9, 10 and splash 8; false for 0, 1, 5 and
     * 11.
     */
    protected boolean isVideoOrInterstitialSdkView() {
        return 2 == this.adSize || 3 == this.adSize || 4 == this.adSize || 6 == this.adSize || 7 == this.adSize || 8 == this.adSize || 9 == this.adSize || 10 == this.adSize;
    }
    
    protected boolean isVideoSdkView() {
        return 2 == this.adSize || 3 == this.adSize || 4 == this.adSize;
    }
    
    protected boolean isWallSdkView() {
        return 11 == this.adSize;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        Logger.debug("AdView.onDetachedFromWindow");
        this.getAdContainer().onDetached();
        // Video views also clear this context's entries, and any dead ones, from the instance map.
        if (this.isVideoSdkView()) {
            removeInstances(this.getContext());
        }
        super.onDetachedFromWindow();
    }
    
    public void onLPFinish(final String s) {
        this.adContainer.onLPFinish(s);
    }
    
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Logger.debug("remote.AdView.onLayout", changed, left, top, right, bottom);
        // Type 0 views ask TurnplateIcon to reposition relative to this view after every layout
        // pass.
        if (this.type == 0) {
            TurnplateIcon.getInstance(this.getContext()).calRePositionMore(this);
        }
    }
    
    public void onVideoPlayEnd(final String s) {
        this.adContainer.onVideoPlayEnd(s);
    }
    
    @Override
    protected void onWindowVisibilityChanged(final int osVisibility) {
        // While changedByOS is false, that is during a setVisibility-driven call, osVisibility
        // keeps the last value reported by the OS.
        if (this.changedByOS) {
            Logger.debug("AdView.onWindowVisibilityChanged changedByOS=true v=" + osVisibility);
            this.osVisibility = osVisibility;
        }
        // A change to VISIBLE is ignored until the container exists and is initialized; any other
        // change is processed even without a container.
        if (osVisibility != View.VISIBLE || this.getAdContainer() != null && this.getAdContainer().isInitialized()) {
            super.onWindowVisibilityChanged(osVisibility);
            this.windowVisibility = osVisibility;
            Logger.debug(new Object[] {
                    "AdView.onWindowVisibilityChanged",
                    String.format("visibility: %s dim(%d, %d)", osVisibility, this.getWidth(), this.getHeight())
            });
            // Non-video views clear the parent's background to 0; a null parent or one that is not
            // a ViewGroup throws, and the exception is only logged.
            if (!this.isVideoSdkView()) {
                try {
                    final ViewGroup viewGroup = (ViewGroup)this.getParent();
                    viewGroup.setBackgroundColor(0);
                    Logger.debug("AdView getParent:" + viewGroup);
                }
                catch (Exception ex) {
                    Logger.debug("AdView getParent Exception:" + ex);
                }
            }
            final AdLifecycle adLifecycle = this.getAdLifecycle();
            if (osVisibility == View.VISIBLE) {
                if (this.getAdContainer() != null) {
                    Logger.debug(this + " visible-----------------");
                    this.getAdContainer().onShown();
                }
                if (this.type == 0) {
                    TurnplateIcon.getInstance(this.getContext()).showAgainForJC(this.getContext());
                }
            }
            else {
                if (adLifecycle != null) {
                    //做些生命周期的回调
                    adLifecycle.stopAll();
                }
                // Any open PatchLauncher dialog is closed when this view stops being visible.
                if (PatchLauncher.dialog != null) {
                    PatchLauncher.dialog.dismiss();
                }
                if (this.getAdContainer() != null) {
                    Logger.debug(this + " invisible-----------------");
                    this.getAdContainer().onHidden();
                }
                if (this.type == 0) {
                    TurnplateIcon.getInstance(this.getContext()).hideForJC(this.getContext());
                }
            }
            // Restores OS tracking for the next call, including after a setVisibility-driven call.
            this.changedByOS = true;
        }
    }
    
    /**
     * show true clears isPreLoad and false sets it; either way the container is refreshed
     * afterwards.
     */
    public void prepareForInterstitial(final boolean show) {
        if (show) {
            this.isPreLoad = false;
        }
        else {
            this.isPreLoad = true;
        }
        this.refreshContainer();
    }
    
    /**
     * The requested alpha is ignored; the view keeps its current alpha.
     */
    @Override
    public void setAlpha(final float alpha) {
        Logger.debug(new Object[] {
                "AdView.setAlpha", "override, do nothing"
        });
    }
    
    @Override
    public void setBackgroundColor(final int color) {
        Logger.debug(new Object[] {
                "AdView.setBackgroundColor", color
        });
        // On video views the color is only stored and is applied later through setRealBackColor;
        // other views apply it immediately.
        if (!this.isVideoSdkView()) {
            super.setBackgroundColor(color);
        }
        else {
            this.colorSeted = true;
            this.color = color;
        }
    }
    
    @Override
    public void setLayoutParams(final ViewGroup.LayoutParams layoutParams) {
        Logger.debug("AdView.setLayoutParams", layoutParams.width, layoutParams.height, this.getWidth(), this.getHeight());
        
        // Banner (adSize 0) only: on a 1080x1920 screen at density 3, a width of 300 is raised to
        // 600 and a height of 60 to 90. A width of MATCH_PARENT (-1) becomes 1080, and a height of
        // WRAP_CONTENT (-2) becomes (int)(1080*0.15) = 162. The caller's params object is changed
        // in place.
        if (this.adSize == 0) {
            int width = layoutParams.width;
            int height = layoutParams.height;
            
            // 这个类是描述一种显示的尺寸，密度和字体缩放
			DisplayMetrics displayMetrics = new DisplayMetrics();
			
			// 获取到窗口管理器
			WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
			//windowManager.getDefaultDisplay()获得分辨率的宽高
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            final int widthPixels = displayMetrics.widthPixels;
            final int heightPixels = displayMetrics.heightPixels;
            final float density = displayMetrics.density;
            Logger.debug("AdView.setLayoutParams", widthPixels, heightPixels, density);
            
            // 如果小于等于0的话，就是取一个最小的
            if (width <= 0) {
                width = Math.min(widthPixels, heightPixels);
            }
            else if (width > 0 && width < 200.0f * density) {
                width = (int)(200.0f * density);
            }
            // 高度
            if (height <= 0) {
                height = (int)(Math.min(widthPixels, heightPixels) * 0.15f);
            }
            else if (height > 0 && height < 30.0f * density) {
                height = (int)(30.0f * density);
            }
            layoutParams.width = width;
            layoutParams.height = height;
            Logger.debug("AdView.setLayoutParams adapter", layoutParams.width, layoutParams.height);
        }
        super.setLayoutParams(layoutParams);
    }
    
    public void setListener(final Handler.Callback callback) {
        this.getAdContainer().setListener(callback);
    }
    
    public void setLite(final Lite lite) {
        this.lite = lite;
    }
    
    /**
     * Calls the superclass directly, past the override, so video views can still receive a
     * background.
     */
    protected void setRealBackColor(final int color) {
        Logger.debug(new Object[] {
                "AdView.setBackColor", color
        });
        super.setBackgroundColor(color);
    }
    
    @Override
    public void setVisibility(final int visibility) {
        Logger.debug(new Object[] {
                "AdView.setVisibility", "visibility:" + visibility
        });
        // Until the container is initialized, every call is dropped, including the constructor's
        // INVISIBLE.
        if (this.getAdContainer() != null && this.getAdContainer().isInitialized()) {
            final String spamReason = this.getSpamReason();
            // 可见
            if (visibility == View.VISIBLE) {
            	// 这两个表示的可见
                if (!spamReason.equals("false") && !spamReason.equals("firstInvisible")) {
                    return;
                }
            }
            else if (View.INVISIBLE == visibility) {
                // 逐一判断隐藏了
                if (spamReason.equals("proxyInvisible")) {
                    Logger.debug("AdView.setVisibility this.v=" + this.getVisibility() + " proxy.v=" + 4);
                    return;
                }
                if (spamReason.equals("outsideWindow")) {
                    Logger.debug("AdView.hasSpam outside of window");
                    return;
                }
                if (spamReason.equals("screenOff")) {
                    Logger.debug("AdView.hasSpam outside of window");
                    return;
                }
                if (spamReason.equals("firstInvisible")) {
                    Logger.debug("AdView.hasSpam first invisible");
                    return;
                }
            }
            // GONE always gets here; INVISIBLE gets here unless the reason is proxyInvisible,
            // outsideWindow, screenOff or firstInvisible.
            super.setVisibility(visibility);
            this.windowVisibility = visibility;
            Logger.debug("AdView.setVisibility to=" + this.windowVisibility);
            // With changedByOS false, the nested handler updates windowVisibility but leaves
            // osVisibility alone.
            this.changedByOS = false;
            this.onWindowVisibilityChanged(visibility);
            // 尝试着播放一下动画
            if (this.isInterstitialSdkView() && visibility == View.VISIBLE) {
                this.getAdContainer().requestFocus();
                if (this.slideAnimation) {
                    TranslateAnimation translateAnimation;
                    if (this.leftAligned) {
                        // The slide starts with the view's right edge at x 0 when left-aligned, or
                        // with its left edge at the window's right edge otherwise, and eases to
                        // the laid-out position over 200 ms.
                        translateAnimation = new TranslateAnimation(-this.getRight(), 0.0f, 0.0f, 0.0f);
                    }
                    else {
                        translateAnimation = new TranslateAnimation(AdManager.getWindowWidth(this.getContext()) - this.getLeft(), 0.0f, 0.0f, 0.0f);
                    }
                    translateAnimation.setDuration(200L);
                    translateAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
                    this.startAnimation(translateAnimation);
                }
            }
        }
    }
}
