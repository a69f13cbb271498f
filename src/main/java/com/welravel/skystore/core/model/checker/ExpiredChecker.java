/*
 * Declares checks for whether one download's license, or any license, is near expiration.
 */
package com.welravel.skystore.core.model.checker;

import android.content.Context;

import com.welravel.skystore.core.model.vo.client.DrmDownload;

public interface ExpiredChecker {

	boolean isNearExpiration(DrmDownload drmDownload, Context context);

	boolean isAnyLicenseNearExpiration(Context context);
}
