/*
 * Two static collections drive downloads: URLs waiting to be enqueued, and enqueued ids with their
 * URLs. download queues a URL and then flushes the queue. stopDownloads removes every running id
 * from DownloadManager and moves its URL back to waiting, so a later startDownload enqueues it
 * again as a new request. All three methods are synchronized on the class, so the collections
 * change together.
 */
package com.baidu.mobads.remote.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The downloads that ads ask for, run by the system DownloadManager. Downloads stopped while an ad
 * is hidden are held back until the next startDownload.
 */
public final class DownloaderManager {
    private static final List<String> heldBack = new ArrayList<String>();
    
    // Enqueued download id to its URL.
    private static final Map<Long, String> running = new HashMap<Long, String>();
    
    private DownloaderManager() {
    }
    
    public static synchronized void download(final Context context, final String url) {
        DownloaderManager.heldBack.add(url);
        // Flushes every waiting URL, including those held back by an earlier stop, not only the
        // new one.
        startDownload(context);
    }
    
    public static synchronized void startDownload(final Context context) {
        final DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        for (final String url : DownloaderManager.heldBack) {
            DownloaderManager.running.put(downloadManager.enqueue(new DownloadManager.Request(Uri.parse(url))), url);
        }
        DownloaderManager.heldBack.clear();
    }
    
    public static synchronized void stopDownloads(final Context context) {
        if (DownloaderManager.running.isEmpty()) {
            return;
        }
        final long[] ids = new long[DownloaderManager.running.size()];
        int i = 0;
        // Copied into a primitive array because DownloadManager.remove takes the ids as long
        // varargs.
        for (final long id : DownloaderManager.running.keySet()) {
            ids[i++] = id;
        }
        ((DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE)).remove(ids);
        DownloaderManager.heldBack.addAll(DownloaderManager.running.values());
        DownloaderManager.running.clear();
    }
}
