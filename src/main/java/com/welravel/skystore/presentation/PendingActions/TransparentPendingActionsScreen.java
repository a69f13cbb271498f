/*
 * Shows a screen with only the transparent pending-action layout and no listeners; it holds no
 * fields, so saveScreenState has nothing to write.
 */
package com.welravel.skystore.presentation.PendingActions;

import android.os.Bundle;

import com.welravel.skystore.core.R;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;

public class TransparentPendingActionsScreen extends ScreenController<CTAHandler.Dispatcher> {

    @Override
    public void saveScreenState(Bundle bundle) {
        // ignore
    }

    @Override
    public void onShow(PageController pageController) {
        pageController.setContentView(R.layout.transparent_pending_action_screen);
    }
}
