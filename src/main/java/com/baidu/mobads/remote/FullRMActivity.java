/*
 * The static field is written by every instance on create, so it holds the requested orientation
 * of the last one created, shared by all.
 */
package com.baidu.mobads.remote;

import android.app.Activity;
import android.os.Bundle;

/**
 * Records its requested orientation when created; the AR camera preview reads it.
 */
public class FullRMActivity extends Activity {
    static int curOrientation;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FullRMActivity.curOrientation = this.getRequestedOrientation();
    }
}
