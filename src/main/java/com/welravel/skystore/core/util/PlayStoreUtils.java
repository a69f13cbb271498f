package com.welravel.skystore.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.welravel.skystore.core.R;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.support.util.Log;

/**
 * Static helpers that open Play Store pages or the Sky service app. Each fallback is picked by the
 * resolution result of the call that precedes it.
 */
public class PlayStoreUtils {

    /**
     * Open an application on the Play Store.
     * 
     * @param activity
     *            The activity opening the Play Store.
     * @param appId
     *            The id of the app you want to open in the Play Store.
     */
    public static void goToAppInPlayStore(Activity activity, String appId) {
        // A missing handler for the app-details intent falls back to the web page; a missing
        // handler for that too is only logged, so the caller gets no signal that nothing opened.
        try {
            activity.startActivity(getPlayStoreIntent(appId));
        } catch (ActivityNotFoundException e) {
            try {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationModule.resources().getString(
                                R.string.play_store_web_details, appId)));
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(webIntent);
            } catch (ActivityNotFoundException webException) {
                Log.d("error", webException.getMessage());
            }
        }
    }

    /**
     * Builds a view intent from the app-details URI resource formatted with appId. The new-task
     * flag lets it be started from any context.
     */
    public static Intent getPlayStoreIntent(final String appId) {
        Uri packageNameUri = Uri.parse(ApplicationModule.resources().getString(R.string.play_store_app_details, appId));
        Intent intent;

        try {
            intent = new Intent(Intent.ACTION_VIEW, packageNameUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (ActivityNotFoundException e) {
            Uri webPageUri = Uri.parse(ApplicationModule.resources().getString(R.string.play_store_web_details, appId));

            intent = new Intent(Intent.ACTION_VIEW, webPageUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
    
    /**
     * Open other Sky applications on the Play Store.
     * 
     * @param activity
     *            The activity opening the Play Store.
     */
    public static void goToOtherSkyAppsInPlayStore(Activity activity) {
        // Both the app URI and the web URI are formatted with the same publisher id resource.
        String publisherId = ApplicationModule.resources().getString(R.string.playStorePublisherId);
        Uri playStoreUri = Uri.parse(ApplicationModule.resources().getString(R.string.play_store_app_publisher_uri,
                        publisherId));

        // startActivityForResult throws ActivityNotFoundException when no app handles the
        // publisher URI. The catch then retries with the web URI, and a second failure there is
        // not caught.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, playStoreUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, 0);
        } catch (android.content.ActivityNotFoundException anfe) {
            Uri playStoreWebUri = Uri.parse(ApplicationModule.resources().getString(
                            R.string.play_store_web_publisher_uri, publisherId));
            Intent webIntent = new Intent(Intent.ACTION_VIEW, playStoreWebUri);
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(webIntent, 0);
        }
    }
    
    public static void goToSkyServiceApp(Activity activity){
        String skyServiceAppId = ApplicationModule.resources().getString(R.string.skyServiceAppId);
        
        // A null launch intent means the package is not installed or has no launcher entry. The
        // user is then sent to its store page instead.
        Intent skyServiceIntent = activity.getPackageManager().getLaunchIntentForPackage(skyServiceAppId);
        if (skyServiceIntent != null) {
            activity.startActivityForResult(skyServiceIntent, 0);
        } else {
            goToAppInPlayStore(activity, skyServiceAppId);
        }
    }
}
