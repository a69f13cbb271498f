/*
 * Decides when to show the rate-this-app prompt, using a usage counter persisted in SkyPreferences
 * under "rateAppCounter". add() increments it. validate() shows the popup once the counter reaches
 * the resource-defined maximum while online and with no recorded crash. The popup buttons either
 * reset the counter to 0 or set it to -1, which stops both counting and prompting until reset() is
 * called. initialize must supply an Activity before the popup or the store link is used.
 */
package com.welravel.skystore.core.controller;

import android.app.Activity;
import android.content.res.Resources;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.module.util.AppCrashControllerModule;
import com.welravel.skystore.core.util.AppCrashController;
import com.welravel.skystore.core.util.Orientation;
import com.welravel.skystore.core.util.PlayStoreUtils;
import com.welravel.skystore.core.util.SkyAlert;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.util.ArrayList;

public class SkyRateAppController implements RateAppController {

    private final String applicationID;
    private final int maxCount;
    private final SkyPreferences skyPreferences;
    private final ConnectivityChecker connectivityChecker;

    /**
     * Zero or more counts uses; -1 marks an opt-out that add() and validate() both honour.
     */
    private int counter;
    private Activity activity;

    public SkyRateAppController(SkyPreferences skyPreferences, Resources resources, ConnectivityChecker connectivityChecker, String applicationID) {
        this.skyPreferences = skyPreferences;
        this.connectivityChecker = connectivityChecker;
        this.applicationID = applicationID;
        this.maxCount = resources.getInteger(R.integer.rate_app_max_count);
        // Loaded here and reloaded in validate, so each check uses the stored value.
        this.counter = skyPreferences.getInt("rateAppCounter", 0);
    }

    @Override
    public void initialize(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void validate() {
        AppCrashController appCrashController = AppCrashControllerModule.appCrashController();
        counter = skyPreferences.getInt("rateAppCounter", 0);

        //We validate if the counter is not minus 1 and the app count has reached the max count, and also is the app has connectivity and no crashes have occured
        if (counter != -1 && counter >= maxCount && connectivityChecker.isConnected() && !appCrashController.getAppCrashState()) {
            reset();
            showRateAppPopup();
        }
        // Runs whether or not the popup was shown, so a recorded crash blocks only one validate
        // call.
        appCrashController.saveAppCrashState(false);
    }

    @Override
    public void showRateAppPopup() {
        // Requires initialize to have been called, since the stored activity supplies the
        // resources and hosts the alert.
        Resources resources = activity.getResources();

        SkyAlert skyAlert = NavigationController.getInstance().createAlert(activity);
        skyAlert.setTitle(resources.getString(R.string.rateAppTitle));
        skyAlert.setMessage(resources.getString(R.string.rateAppMessage));
        skyAlert.renderButtons(
                getListButton(resources),
                Orientation.VERTICAL);

        skyAlert.show();
    }

    private ArrayList<DialogButtonVO> getListButton(Resources resources) {
        ArrayList<DialogButtonVO> listButtonVOS = new ArrayList<>();
        // The primary button opens the store and then opts out through rateApp.
        listButtonVOS.add(DialogButtonVO.Builder.aDialogButtonVO()
                .isPrimary(true)
                .label(resources.getString(R.string.rateSkyStore))
                .listener(this::rateApp)
                .build());

        // Remind later sets the counter back to 0, so prompting returns after maxCount more add()
        // calls.
        listButtonVOS.add(DialogButtonVO.Builder.aDialogButtonVO()
                .isPrimary(false)
                .label(resources.getString(R.string.remindLater))
                .listener(this::reset)
                .build());

        // No thanks opts out by storing -1.
        listButtonVOS.add(DialogButtonVO.Builder.aDialogButtonVO()
                .isPrimary(false)
                .label(resources.getString(R.string.noThanks))
                .listener(this::ignore)
                .build());

        return listButtonVOS;
    }

    @Override
    public void add() {
        // Once opted out, increments stop, so -1 never climbs back to 0.
        if (counter != -1) {
            counter += 1;
            skyPreferences.addOrUpdateInt("rateAppCounter", counter);
        }
    }

    @Override
    public void ignore() {
        counter = -1;
        skyPreferences.addOrUpdateInt("rateAppCounter", counter);
    }

    @Override
    public void reset() {
        counter = 0;
        skyPreferences.addOrUpdateInt("rateAppCounter", counter);
    }

    @Override
    public void rateApp() {
        if (activity != null) {
            // Falls back to the activity's package name when no application ID was given, then
            // opts out so the prompt is not shown again; with no activity nothing happens, not
            // even the opt-out.
            String appID = applicationID == null ? activity.getPackageName() : applicationID;
            PlayStoreUtils.goToAppInPlayStore(activity, appID);
            ignore();
        }
    }

}
