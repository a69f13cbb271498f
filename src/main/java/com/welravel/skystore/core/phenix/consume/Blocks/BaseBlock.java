/*
 * Default Block that stores one success and one fail listener and lets subclasses report their
 * outcome through endOnSuccess and endOnFail; run and onDestroy do nothing unless overridden.
 */
package com.welravel.skystore.core.phenix.consume.Blocks;

import android.app.Activity;

import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.view.AlertType;

public class BaseBlock implements Block {
    private Block.BlockComplete successListener;
    protected Block.BlockFail failListener;

    @Override
    public void run() {
        // override in subclass
    }

    @Override
    public Block onComplete(BlockComplete successListener) {
        // A later call replaces the earlier listener; only one is kept per outcome.
        this.successListener = successListener;
        return this;
    }

    @Override
    public Block onFail(BlockFail failListener) {
        this.failListener = failListener;
        return this;
    }

    protected void endOnSuccess(Block block) {
        // With no listener set, the outcome is dropped without any effect.
        if (successListener != null) {
            successListener.onComplete(block);
        }
    }

    protected void endOnFail(Block block) {
        if (failListener != null) {
            failListener.onFail(block);
        }
    }

    protected void dispatchDialogError(Activity activity, int title, int details) {
        activity.startActivity(NavigationController.getSkyGenericDialogIntent(activity,
                title, details, AlertType.ERROR));
        // The activity is finished right after the dialog is started, so the caller's screen
        // closes behind it.
        activity.finish();
    }

    @Override
    public void onDestroy() {
        // override in subclass
    }
}
