/*
 * Callback a subscriber gets for one asset: either the updated download, or notice that the
 * download was deleted.
 */
package com.welravel.skystore.core.model.download;

import com.welravel.skystore.core.model.vo.client.DrmDownload;

public interface OnDownloadProgressListener {

    void onDownloadChanged(DrmDownload download);

    void onDownloadDeleted();
}
