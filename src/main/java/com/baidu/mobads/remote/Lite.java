package com.baidu.mobads.remote;

/**
 * Handed in by the host through AdView.setLite; only its type is used here.
 */
public interface Lite {
}
