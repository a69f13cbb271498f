/*
 * Keeps a registry of progress listeners keyed by asset id and fans download events out to them.
 * Listeners come in through the observable side, while download code calls the broadcaster side,
 * and both share one plain HashMap with no locking of its own. A download that belongs to a box
 * set is also delivered to listeners registered under the box set's asset id. An asset id with no
 * listeners has no map entry at all.
 */
package com.welravel.skystore.core.model.download;

import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.support.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DrmDownloadServiceBroadcaster implements DrmDownloadBroadcaster, DrmDownloadObservable {

    private static String TAG = DrmDownloadServiceBroadcaster.class.getName();

    /**
     * Asset id to its listeners; an entry is dropped as soon as its set becomes empty, so an
     * absent key always means no listeners.
     */
    private final Map<String, Set<OnDownloadProgressListener>> progressListeners = new HashMap<>();


    /**
     * Writes one info line: the message widened with spaces to index characters, then one
     * "[assetId:count] " pair per map entry, e.g. "[a1:2] [b7:1] ".
     */
    private void logDebugInfo(String stringToLog, int index) {
        StringBuilder builder = new StringBuilder();
        builder.append(stringToLog);
        // Pad the message with spaces up to the given width
        for (int i = stringToLog.length(); i < index; i++) {
            builder.append(" ");
        }
        for (Map.Entry<String, Set<OnDownloadProgressListener>> entry : progressListeners.entrySet()) {
            builder.append(String.format("[%s:%s] ", entry.getKey(), entry.getValue().size()));
        }

        Log.i(TAG, builder.toString());
    }


    @Override
    public void addDownloadProgressListener(String assetId, OnDownloadProgressListener listener) {
        Set<OnDownloadProgressListener> listenersForId;
        // The set for an asset id is created lazily when its first listener arrives.
        if (progressListeners.containsKey(assetId)) {
            listenersForId = progressListeners.get(assetId);
        } else {
            listenersForId = new HashSet<>();
            progressListeners.put(assetId, listenersForId);
        }
        if (!listenersForId.contains(listenersForId)) {
            // HashSet ignores duplicates, so the same listener registered twice for one id is held
            // once and notified once.
            listenersForId.add(listener);
        }
    }

    @Override
    public void removeDownloadProgressListener(String assetId, OnDownloadProgressListener listener) {
        if (progressListeners.containsKey(assetId)) {
            Set<OnDownloadProgressListener> listenersForId = progressListeners.get(assetId);
            // Removing a listener that was never added leaves the set unchanged.
            listenersForId.remove(listener);
            // Dropping the emptied set keeps absent keys meaning no listeners, so logDebugInfo
            // never prints a zero count.
            if (listenersForId.size() == 0) {
                progressListeners.remove(assetId);
            }
       }

    }

    @Override
    public void notifyProgressChange(String assetId, DrmDownload download) {
        notifyListeners(assetId, download);

        // The null check must come first because belongsToABoxset is called on the download; box
        // set children are then delivered a second time under the box set id.
        if (download != null && download.belongsToABoxset()) {
            generateMoreNotifications(download);
        }
    }

    private void notifyListeners(String assetId, DrmDownload download) {
        if (progressListeners.containsKey(assetId)) {
            // Iterates over a copy so a listener may add or remove listeners inside its callback
            // without a ConcurrentModificationException.
            for (OnDownloadProgressListener progressListener : new HashSet<>(progressListeners.get(assetId))) {
                // A null download reaches no listener; deletion has its own callback in
                // notifyDeleted.
                if (download != null) {
                    progressListener.onDownloadChanged(download);
                }
            }
        }
    }

    @Override
    public void notifyStateChange(String assetId, DrmDownload download) {
        // Delivery is identical to notifyProgressChange, so listeners get both kinds of event
        // through onDownloadChanged and cannot tell them apart.
        notifyListeners(assetId, download);

        if (download != null && download.belongsToABoxset()) {
            generateMoreNotifications(download);
        }
    }

    @Override
    public void notifyDeleted(String assetId) {
        // Listeners stay registered after a deletion; only removeDownloadProgressListener drops
        // them.
        if (progressListeners.containsKey(assetId)) {
            for (OnDownloadProgressListener progressListener : new HashSet<>(progressListeners.get(assetId))) {
                progressListener.onDownloadDeleted();
            }
        }
    }

    /**
     * Forwards a child download to the listeners of its box set, e.g. an episode whose box set id
     * is S1 also reaches listeners registered for S1.
     */
    private void generateMoreNotifications(DrmDownload download) {
        String boxSetAssetId = download.getBoxSetAssetId();
        if (progressListeners.containsKey(boxSetAssetId)) {
            for (OnDownloadProgressListener progressListener : new HashSet<>(progressListeners.get(boxSetAssetId))) {
                progressListener.onDownloadChanged(download);
            }
        }
    }


}
