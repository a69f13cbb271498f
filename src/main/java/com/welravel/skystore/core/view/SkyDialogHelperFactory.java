/*
 * Returns whatever DialogHelper DialogHelperModule.skyDialogHelper() provides.
 */
package com.welravel.skystore.core.view;

import com.welravel.skystore.core.module.view.DialogHelperModule;

public class SkyDialogHelperFactory {

    public DialogHelper getDialogHelper() {
        return DialogHelperModule.skyDialogHelper();
    }

}
