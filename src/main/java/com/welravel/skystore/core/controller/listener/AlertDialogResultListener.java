/*
 * Receives an alert dialog's request code, result code, info-dialog flag and data bundle; NO_OP
 * ignores all of them.
 */
package com.welravel.skystore.core.controller.listener;

import android.os.Bundle;

@Deprecated
public interface AlertDialogResultListener {
    AlertDialogResultListener NO_OP = (requestCode, resultCode, infoDialog, data) -> {};

    void onAlertDialogResult(final int requestCode, final int resultCode, final boolean infoDialog, final Bundle data);
}
