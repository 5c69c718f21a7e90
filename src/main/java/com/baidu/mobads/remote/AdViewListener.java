/*
 * Notified with the AdView once its ad page reports a ready ad.
 */
package com.baidu.mobads.remote;

public interface AdViewListener {
    void onAdReady(AdView adView);
}
