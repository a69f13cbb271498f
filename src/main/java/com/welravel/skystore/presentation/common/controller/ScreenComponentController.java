/*
 * Framework fragment base for screen components. Each one receives its CTA dispatcher from the
 * hosting PageController on attach and cannot start activities, since all four start methods are
 * final and throw IllegalAccessError.
 */
package com.welravel.skystore.presentation.common.controller;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public abstract class ScreenComponentController<CTADispatcherT> extends Fragment {
    private static final String START_ACTIIVTY_FORBIDDEN_MSG = "Only pageControllers should startActivities from CTA events, should this be an exception override startActivity(Intent, Bundle)\\startActivityForResult(Intent,int,Bundle)";
    /**
     * Stays null until the host's onAttachFragment passes in the page's dispatcher.
     */
    protected CTADispatcherT ctaDispatcher;

    public final void setCTADispatcher(CTADispatcherT ctaDispatcher) {
        this.ctaDispatcher = ctaDispatcher;
    }

    @Override
    public final void startActivity(Intent intent, Bundle options) {
        throw new IllegalAccessError(START_ACTIIVTY_FORBIDDEN_MSG);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        throw new IllegalAccessError(START_ACTIIVTY_FORBIDDEN_MSG);
    }

    @Override
    public final void startActivity(Intent intent) {
        throw new IllegalAccessError(START_ACTIIVTY_FORBIDDEN_MSG);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        throw new IllegalAccessError(START_ACTIIVTY_FORBIDDEN_MSG);
    }
}
