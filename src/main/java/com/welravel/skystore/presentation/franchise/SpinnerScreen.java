/*
 * Screen that only inflates the generic spinner layout while asset details load. It holds no
 * fields, so it has no state to save.
 */
package com.welravel.skystore.presentation.franchise;

import android.os.Bundle;

import com.welravel.skystore.core.R;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;

public class SpinnerScreen extends ScreenController<CTAHandler.Dispatcher> {

    @Override
    public void onShow(PageController controller) {
        controller.setContentView(R.layout.generic_spinner_screen);
    }

    @Override
    public void saveScreenState(Bundle state) {
        // intentionally empty
    }
}
