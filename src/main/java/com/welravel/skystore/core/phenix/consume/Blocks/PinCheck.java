/*
 * Asks for the adult PIN before playback when the content rating requires it. The constructor
 * registers a local broadcast receiver. run either ends at once or starts the PIN validation
 * activity. The outcome returns as a local broadcast: the validation action ends the block in
 * success, and the cancel action marks it cancelled and fails it. The receiver is unregistered on
 * validation, on cancel, or in onDestroy.
 */
package com.welravel.skystore.core.phenix.consume.Blocks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.listener.OnParentalPinValidatedListener;
import com.welravel.skystore.core.model.checker.ParentalPinChecker;
import com.welravel.skystore.support.util.Log;

public class PinCheck extends BaseBlock implements OnParentalPinValidatedListener {


    /**
     * Prefix passed to the validation activity; the success broadcast's action is this value plus
     * ".action".
     */
    private static final String ADULT_PIN_VALIDATION = "adultPinValidation";
    private final String TAG = PinCheck.class.getName();
    private final ParentalPinChecker pinChecker;
    private final String ratingId;
    private final boolean fromBingeViewing;
    private Activity activity;
    private boolean isPlayerRestart;
    /**
     * Set only when the cancel broadcast arrives, so callers can tell a user cancel from other
     * failures.
     */
    private boolean adultPinCancelled;

    public PinCheck(ParentalPinChecker parentalPinChecker, String contentRatingId,
                    boolean fromBingeViewingListener, Activity activity, boolean isPlayerRestart) {
        this.pinChecker = parentalPinChecker;
        ratingId = contentRatingId;
        fromBingeViewing = fromBingeViewingListener;
        this.activity = activity;
        this.isPlayerRestart = isPlayerRestart;
        // Instance field initializers run before the constructor body, so adultPinCheckListener is
        // already built here even though it is declared further down.
        initializeLocalBroadcast();
        adultPinCancelled = false;
    }

    @Override
    public void run() {
        boolean pinCheckRequired = pinChecker.isAdultPinRequired(ratingId);
        Log.i(TAG, String.format("Start (ratingId:%s) (pinCheckRequired:%s) (fromBingeViewing:%s)",
                ratingId,
                pinCheckRequired,
                fromBingeViewing));

        // Content that needs no PIN, or playback started from binge viewing, passes without a
        // prompt.
        if (!pinCheckRequired || fromBingeViewing) {
            endOnSuccess(this);
        } else {
            // While the PIN is locked, the block fails at once without showing the validation
            // screen.
            if (pinChecker.isPinLocked())
                endOnFail(this);
            else {

                Intent intent = NavigationController.getAdultPinValidationController(activity, ratingId, ADULT_PIN_VALIDATION, isPlayerRestart);

                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(adultPinCheckListener);
    }


    @Override
    public void onParentalPinValidated() {
        endOnSuccess(this);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(adultPinCheckListener);
    }

    @Override
    public void cancelled() {
        endOnFail(this);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(adultPinCheckListener);
    }

    /**
     * Maps the two actions it handles to the listener methods, which end the block and unregister
     * this receiver.
     */
    private BroadcastReceiver adultPinCheckListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ADULT_PIN_VALIDATION + ".action":
                    onParentalPinValidated();
                    break;
                case "adultPinCancel" + ".action":
                    adultPinCancelled = true;
                    cancelled();
                    break;
            }
        }
    };

    public void initializeLocalBroadcast() {
        IntentFilter filter = new IntentFilter("adultPinCheck" + ".success");
        filter.addAction(ADULT_PIN_VALIDATION + ".action");
        filter.addAction("adultPinCancel" + ".action");
        LocalBroadcastManager.getInstance(activity).registerReceiver(adultPinCheckListener, filter);
    }

    public boolean isAdultPinCancelled() {
        return adultPinCancelled;
    }
}
