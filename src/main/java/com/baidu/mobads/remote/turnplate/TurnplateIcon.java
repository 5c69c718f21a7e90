/*
 * Keeps one icon holder per Context in a WeakHashMap, so a context nothing else holds can be
 * collected. calRePositionMore creates the ImageView lazily in the activity's content frame and
 * pins it to the banner's top-right corner on every call. hideForJC and showAgainForJC only toggle
 * its visibility and do nothing before it exists.
 */
package com.baidu.mobads.remote.turnplate;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mobads.remote.AdView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The host's icon (AdView.iconAdResId, 0 for none) over a banner's top-right corner, one per
 * context.
 */
public final class TurnplateIcon {
    private static final Map<Context, TurnplateIcon> instances = new WeakHashMap<Context, TurnplateIcon>();
    
    // Weak, so that the icon, which holds the context, doesn't keep the key alive.
    private WeakReference<ImageView> iconRef = new WeakReference<ImageView>(null);
    
    private TurnplateIcon() {
    }
    
    public static synchronized TurnplateIcon getInstance(final Context context) {
        // Synchronized, so two threads asking for the same context get the same holder.
        TurnplateIcon turnplateIcon = TurnplateIcon.instances.get(context);
        if (turnplateIcon == null) {
            turnplateIcon = new TurnplateIcon();
            TurnplateIcon.instances.put(context, turnplateIcon);
        }
        return turnplateIcon;
    }
    
    /**
     * Adds the icon to the activity's content view on the first call with an icon id, and moves it
     * to the banner's top-right corner.
     */
    public void calRePositionMore(final AdView adView) {
        // With no icon id, nothing is created or moved.
        if (adView.iconAdResId == 0) {
            return;
        }
        ImageView icon = this.iconRef.get();
        if (icon == null) {
            icon = new ImageView(adView.getContext());
            icon.setImageResource(adView.iconAdResId);
            // 24 dp converted to pixels by density and truncated; the test's density of 1 gives
            // 24.
            final int size = (int)(24.0f * adView.getResources().getDisplayMetrics().density);
            ((ViewGroup)((Activity)adView.getContext()).findViewById(android.R.id.content)).addView(icon, new ViewGroup.LayoutParams(size, size));
            this.iconRef = new WeakReference<ImageView>(icon);
        }
        final int[] banner = new int[2];
        final int[] content = new int[2];
        adView.getLocationInWindow(banner);
        ((View)icon.getParent()).getLocationInWindow(content);
        // Window positions are made relative to the content frame and then shifted right by the
        // banner width less the icon width. A banner at (10,20) that is 300 wide gives x =
        // 10+300-24 = 286 and y = 20.
        icon.setX(banner[0] - content[0] + adView.getWidth() - icon.getLayoutParams().width);
        icon.setY(banner[1] - content[1]);
    }
    
    public void hideForJC(final Context context) {
        // The context argument is ignored; only this holder's icon is hidden.
        this.setVisibility(View.GONE);
    }
    
    public void showAgainForJC(final Context context) {
        this.setVisibility(View.VISIBLE);
    }
    
    private void setVisibility(final int visibility) {
        final ImageView icon = this.iconRef.get();
        if (icon != null) {
            icon.setVisibility(visibility);
        }
    }
}
