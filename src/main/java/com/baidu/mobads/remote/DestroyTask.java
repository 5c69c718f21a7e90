/*
 * Tears down one AdView in a fixed order and is meant to be posted to run later.
 */
package com.baidu.mobads.remote;

import android.view.ViewGroup;

/**
 * Runs two seconds after AdView.destroy: stops the view and everything its ad runs, takes it out
 * of its parent and the registry, and destroys the page.
 */
class DestroyTask implements Runnable {
    private final AdView adView;
    
    DestroyTask(final AdView adView) {
        this.adView = adView;
    }
    
    @Override
    public void run() {
        // Marked stopped first, so getAdViewSpamReason answers stopped before the page hears its
        // stop events.
        this.adView.setStopped(true);
        this.adView.getAdContainer().getJsInterface().getAdLifecycle().stopAll();
        if (this.adView.getParent() != null) {
            ((ViewGroup)this.adView.getParent()).removeView(this.adView);
        }
        AdView.removeInstance(this.adView.getContext(), this.adView);
        // Destroyed last, after stopAll's adEvent calls have been sent to it and the view is
        // detached.
        this.adView.getAdContainer().webView.destroy();
    }
}
