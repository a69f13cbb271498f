/*
 * Contract for a consume-preparation controller: start begins preparation, and the other two
 * methods feed back parental PIN validation and alert dialog results.
 */
package com.welravel.skystore.core.phenix.consume;

import android.app.Activity;
import android.os.Bundle;

import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;

public interface ConsumeController {

    void start(Activity context, PreparationListener listener, AssetPlayable playable, boolean fromBingeViewing);

    void onParentalPinValidated();

    void onAlertDialogResult(int requestCode, int resultCode, boolean isCameraPermissionAllowed, Bundle args);
}
