/*
 * Turns download state changes into Android notifications. One shared, ongoing main notification
 * covers the active download or the paused state, and one auto-cancelling secondary notification
 * per download id covers completed, failed or corrupted outcomes. showNotification picks the path
 * from the download's state. showMainNotification reuses one builder while the listener reports
 * the main notification as visible, and resets the speed-tracking fields when it starts afresh.
 * The listener does the posting and hiding, so it must be set with setListener before any show
 * method is called.
 */
package com.welravel.skystore.core.controller;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.DynamicLabelsModule;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.util.ConverterUtils;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.core.util.time.TimeFormatter;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Calendar;
import java.util.UnknownFormatConversionException;

public class SkyDownloadNotifier implements DownloadNotifier {

    /**
     * Joins title and content for ticker text, so a title Film and content Paused give Film:
     * Paused.
     */
    private static final String SEPARATOR = ": ";
    /**
     * Reused across updates while the main notification stays visible, so settings from earlier
     * calls persist; showMainNotification replaces it with a fresh builder otherwise.
     */
    private NotificationCompat.Builder mainNotificationBuilder = null;
    private DownloadNotifierListener listener;
    /**
     * Last packshot Glide delivered for downloadingPDP; set to null after a failed load or an
     * empty URL.
     */
    private Bitmap downloadingBitmap = null;
    /**
     * PDP endpoint whose packshot was last requested; it starts null, so the first download always
     * triggers a load.
     */
    private String downloadingPDP = null;
    /**
     * Speed-tracking state for the remaining-time estimate: the previous sample's epoch millis and
     * byte count, plus the previous smoothed estimate in seconds; all three reset to 0 when a
     * fresh main builder is made.
     */
    private long previousTime;
    private long previousDownloadedSize;
    private int previousTimeLeft;

    private final Context context;
    private final ImageUrlGenerator imageUrlGenerator;
    private final TimeFormatter timeFormatter;

    public SkyDownloadNotifier(Context context, ImageUrlGenerator imageUrlGenerator, TimeFormatter timeFormatter) {
        this.context = context;
        this.imageUrlGenerator = imageUrlGenerator;
        this.timeFormatter = timeFormatter;
    }

    @Override
    public void showNotification(@NonNull DrmDownload drmDownload, long size) {
        switch (drmDownload.getDownloadState()) {
            // Both states share the generic paused notification, which does not carry this
            // download's title.
            case INTERRUPTED:
            case PAUSED:
                showPausedNotification();
                break;
            case FAILED:
                showSecondaryNotificationFailed(drmDownload, getPackshot(drmDownload), drmDownload.getId());
                listener.hideMainNotification();
                break;
            case CORRUPTED:
                showSecondaryNotificationCorrupted(drmDownload, getPackshot(drmDownload), drmDownload.getId());
                listener.hideMainNotification();
                break;
            // The empty subtext clears remaining-time text that an earlier DOWNLOADING update left
            // on the reused builder.
            case WAITING_FOR_LOCALE:
                showMainNotification(
                        drmDownload.getTitle(),
                        context.getResources().getString(R.string.notificationWaitingForLocale),
                        R.drawable.ic_fill_alert,
                        notificationBuilder -> notificationBuilder
                                .setLargeIcon(getPackshot(drmDownload))
                                .setSubText(""));
                break;
            case WAITING_FOR_NETWORK:
                showMainNotification(
                        drmDownload.getTitle(),
                        context.getResources().getString(R.string.notificationWaitingForNetwork),
                        R.drawable.ic_fill_alert,
                        notificationBuilder -> notificationBuilder
                                .setLargeIcon(getPackshot(drmDownload))
                                .setSubText(""));
                break;
            case DOWNLOADING:
                // Clears any completed, failed or corrupted notification with this id, so an old
                // outcome is not left beside the progress.
                listener.hideSecondaryNotification(drmDownload.getId());
                String progressText = getProgressText(drmDownload);
                // A null text means the percentage could not be formatted; the update is skipped
                // and the last notification stays as it was.
                if (progressText != null) {
                    // The bar runs from 0 to 100 and is indeterminate while the percentage is 0:
                    // at 0 it shows a moving bar, and at 37 it is filled to 37.
                    showMainNotification(
                            drmDownload.getTitle(),
                            progressText,
                            android.R.drawable.stat_sys_download,
                            notificationBuilder -> notificationBuilder
                                    .setLargeIcon(getPackshot(drmDownload))
                                    .setSubText(getRemainingTimeString(drmDownload.getSizeDownloaded(), size))
                                    .setProgress(100, drmDownload.getPercentageDownloaded(), drmDownload.getPercentageDownloaded() == 0));
                }
                break;
            case DOWNLOADED:
                listener.hideMainNotification();
                showSecondaryNotificationCompleted(drmDownload, getPackshot(drmDownload), drmDownload.getId());
                break;
            // Any other state leaves the notifications unchanged.
            default:
                break;
        }
    }

    @Override
    public void showPlaceholderNotification() {
        // Uses the paused title with empty content and no callback; on a reused builder, the large
        // icon, subtext and progress from earlier callbacks remain.
        showMainNotification(
                context.getResources().getString(R.string.notificationPausedTitle),
                "",
                R.drawable.ic_linear_download,
                null);
    }

    @Override
    public void setListener(DownloadNotifierListener listener) {
        this.listener = listener;
    }

    /**
     * Get icon from url.
     * A new icon is only requested when the PDP changes; until it has loaded, null is returned.
     */
    private Bitmap getPackshot(@NonNull DrmDownload drmDownload) {
        // getPdpEndpoint must not return null, or equals throws; on a change, the URL is the
        // packshot endpoint with its parameters stripped, plus the notification width and height
        // from resources.
        if (!drmDownload.getPdpEndpoint().equals(downloadingPDP)) {
            String imageUrl = imageUrlGenerator.addArtworkSize(
                    ConverterUtils.stripParameters(drmDownload.getPackshotEndpoint()),
                    context.getResources().getInteger(R.integer.image_notification_width),
                    context.getResources().getInteger(R.integer.image_notification_height));
            imageRequest(imageUrl);
            downloadingPDP = drmDownload.getPdpEndpoint();
            return null;
        } else {
            return downloadingBitmap;
        }
    }

    private void imageRequest(String packshotUrl) {
        // A null or empty URL clears the cached bitmap instead of starting a load.
        if (packshotUrl != null && !packshotUrl.isEmpty()) {
            // Loading with the application context ties the request to the application's lifecycle
            // rather than to a screen's.
            Glide.with(MainAppModule.mainAppContext())
                    .asBitmap()
                    .load(packshotUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            // Only stores the bitmap and reposts nothing, so the image appears at
                            // the next notification update.
                            downloadingBitmap = resource;
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            downloadingBitmap = null;
                        }
                    });
        } else {
            downloadingBitmap = null;
        }
    }

    @Override
    public void showPausedNotification() {
        showMainNotification(
                context.getResources().getString(R.string.notificationPausedTitle),
                context.getResources().getString(R.string.notificationPausedContent),
                R.drawable.ic_linear_download,
                null);
    }

    @Nullable
    private String getProgressText(@NonNull DrmDownload drmDownload) {
        // Above 0, the percentage is formatted into notificationProgressText (for example 42); at
        // 0, the fixed downloading text is used.
        try {
            return drmDownload.getPercentageDownloaded() > 0 ?
                    context.getResources().getString(R.string.notificationProgressText, drmDownload.getPercentageDownloaded()) :
                    context.getResources().getString(R.string.notificationDownloading);
        } catch (UnknownFormatConversionException ex) {
            // A bad format specifier in the localized string is logged as non-fatal along with the
            // percentage, and the null return tells the caller to skip the update.
            FirebaseEventLogger.logNonFatal(new UnknownFormatConversionException("Conversion error occurred when percentage progress was: " + drmDownload.getPercentageDownloaded()));
            return null;
        }
    }

    /**
     * Estimates time left from the speed since the previous call. Example: samples 2000 ms apart
     * at 1,000,000 then 3,000,000 bytes give 1,000,000 B/s; a 13,000,000-byte asset then has 10 s
     * left, and a previous estimate of 20 s smooths this to 15 s.
     */
    private String getRemainingTimeString(long downloadSize, long assetSize) {
        String remainingTimeString = "";
        try {
            Calendar c = Calendar.getInstance();
            long millisSinceEpoch = c.getTimeInMillis();
            // Integer division: calls less than one second apart give 0, so the next line throws
            // ArithmeticException and the previous estimate is reused.
            long secondsInterval = (millisSinceEpoch - previousTime) / 1000;
            // Zero progress also ends in the fallback. On the first call after a reset,
            // previousTime is 0, so the interval spans the whole epoch and the speed rounds to 0
            // unless more bytes than elapsed seconds have been downloaded.
            long bytesPerSecond = (downloadSize - previousDownloadedSize) / secondsInterval;
            // The sample is recorded only after the speed is computed, so a throw on the line
            // above leaves the old sample for the next call.
            previousDownloadedSize = downloadSize;
            previousTime = millisSinceEpoch;
            int secondsLeft = (int) ((assetSize - downloadSize) / bytesPerSecond);
            // Each estimate is averaged with the last, so older ones weigh half as much per
            // update; for example, 60 after 100 gives 80.
            secondsLeft = (secondsLeft + previousTimeLeft) / 2;
            previousTimeLeft = secondsLeft;
            // A zero estimate leaves the string empty, which clears the subtext.
            if (secondsLeft != 0) {
                remainingTimeString = timeFormatter.formatFromSeconds(secondsLeft);
                remainingTimeString = context.getResources().getString(R.string.notificationTimeLeft, remainingTimeString);
            }
        } catch(Exception e) {
            // Any failure, including a division by zero or a formatting error, reuses the last
            // smoothed estimate, or yields the empty string if there is none.
            if (previousTimeLeft != 0) {
                remainingTimeString = timeFormatter.formatFromSeconds(previousTimeLeft);
                remainingTimeString = context.getResources().getString(R.string.notificationTimeLeft, remainingTimeString);
            }
        }
        return remainingTimeString;
    }

    private Notification showMainNotification(
            String title,
            String content,
            int iconRes,
            notificationBuilderExtraParamsCallback callback) {
        // Only when no main notification is visible, or no builder exists yet, are labels re-read,
        // the speed state reset and a new builder made, so a re-shown notification starts its
        // estimate fresh.
        if (!listener.isMainNotificationVisible() || mainNotificationBuilder == null) {
            //first progress notification
            readLabels();
            previousTime = 0;
            previousDownloadedSize = 0;
            previousTimeLeft = 0;
            mainNotificationBuilder =
                    new NotificationCompat.Builder(context, context.getResources().getString(R.string.download_channel_id));
        }

        // These common fields are set on every call; setOngoing keeps the notification from being
        // swiped away while it is shown.
        mainNotificationBuilder.setContentIntent(getDownloadsPendingIntent())
                .setContentText(content)
                .setSmallIcon(iconRes)
                .setOngoing(true)
                .setContentTitle(title)
                .setChannelId(context.getResources().getString(R.string.download_channel_id))
                .setTicker(title + SEPARATOR + content);
        // The callback runs after the common fields and adds the large icon, subtext or progress;
        // without one, those keep whatever an earlier call set on this builder.
        if (callback != null) {
            callback.onBuild(mainNotificationBuilder);
        }
        Notification notification = mainNotificationBuilder.build();
        // The listener does the posting; the built notification is also returned to the caller.
        listener.showMainNotification(notification);
        return notification;
    }

    public void showSecondaryNotification(String id, Notification notification) {
        listener.showSecondaryNotification(id, notification);
    }

    private void showSecondaryNotificationCompleted(@NonNull DrmDownload drmDownload, Bitmap packshot, String downloadId) {
        // Acts only for DOWNLOADED; tapping opens the programme details intent for the download's
        // endpoint, asset type and section, and auto-cancel removes the notification on tap.
        if (drmDownload.getDownloadState() == DownloadState.DOWNLOADED) {
            String completeContent = context.getResources().getString(R.string.notificationCompleted);
            showSecondaryNotification(
                    downloadId,
                    new NotificationCompat.Builder(context, context.getResources().getString(R.string.download_channel_id))
                            .setLargeIcon(packshot)
                            .setSmallIcon(android.R.drawable.stat_sys_download_done)
                            .setContentIntent(getPdpPendingIntent(drmDownload.getPdpEndpoint(), drmDownload.getAssetType(), drmDownload.getCatalogSectionType()))
                            .setAutoCancel(true)
                            .setChannelId(context.getResources().getString(R.string.download_channel_id))
                            .setContentText(completeContent)
                            .setTicker(createTicker(drmDownload, completeContent))
                            .setContentTitle(drmDownload.getTitle())
                            .build());
        }
    }

    private void showSecondaryNotificationFailed(@NonNull DrmDownload drmDownload, Bitmap packshot, String downloadId) {
        // Acts only for FAILED; tapping opens the MyDownloads browse intent.
        if (drmDownload.getDownloadState() == DownloadState.FAILED) {
            String failedContent = context.getResources().getString(R.string.notificationFailedContent);
            showSecondaryNotification(
                    downloadId,
                    new NotificationCompat.Builder(context, context.getResources().getString(R.string.download_channel_id))
                            .setLargeIcon(packshot)
                            .setSmallIcon(R.drawable.ic_fill_alert)
                            .setContentIntent(getDownloadsPendingIntent())
                            .setAutoCancel(true)
                            .setContentText(failedContent)
                            .setChannelId(context.getResources().getString(R.string.download_channel_id))
                            .setTicker(createTicker(drmDownload, failedContent))
                            .setContentTitle(drmDownload.getTitle())
                            .build());
        }
    }

    /**
     * Unlike the completed and failed variants, this posts regardless of the download state.
     */
    private void showSecondaryNotificationCorrupted(@NonNull DrmDownload drmDownload, Bitmap packshot, String downloadId) {
        String failedContent = context.getResources().getString(R.string.notificationCorruptedContent);
        showSecondaryNotification(
                downloadId,
                new NotificationCompat.Builder(context, context.getResources().getString(R.string.download_channel_id))
                        .setLargeIcon(packshot)
                        .setSmallIcon(R.drawable.ic_fill_alert)
                        .setContentIntent(getDownloadsPendingIntent())
                        .setAutoCancel(true)
                        .setContentText(failedContent)
                        .setChannelId(context.getResources().getString(R.string.download_channel_id))
                        .setTicker(createTicker(drmDownload, failedContent))
                        .setContentTitle(drmDownload.getTitle())
                        .build());
    }

    private String createTicker(@NonNull DrmDownload drmDownload, String content) {
        return drmDownload.getTitle() + SEPARATOR + content;
    }

    private PendingIntent getDownloadsPendingIntent() {
        // Apps targeting Android 12 (API 31, S) must state PendingIntent mutability, so
        // FLAG_IMMUTABLE is added there; FLAG_UPDATE_CURRENT replaces the extras of a matching
        // existing PendingIntent.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;

        Intent intent = NavigationController.getBrowseIntent(MainAppModule.mainAppContext(), ContentType.MyDownloads);
        // Shares NOTIFICATION_REQUEST_CODE with the PDP intent; the platform matches
        // PendingIntents by request code and intent equality, which ignores extras.
        return PendingIntent.getActivity(context, RequestCodes.NOTIFICATION_REQUEST_CODE, intent, flags);
    }

    private PendingIntent getPdpPendingIntent(String endpoint, AssetType assetType, CatalogSectionType catalogSectionType) {
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        Intent intent = NavigationController.getProgrammeDetailsIntent(MainAppModule.mainAppContext(), endpoint, assetType, catalogSectionType);
        return PendingIntent.getActivity(context, RequestCodes.NOTIFICATION_REQUEST_CODE, intent, flags);
    }

    /**
     * Runs only when a fresh main builder is made, so labels are re-read once per new main
     * notification rather than on every progress update.
     */
    private void readLabels() {
        DynamicLabelsModule.dynamicLabelsChecker().readFile();
    }

    /**
     * Lets a caller add state-specific settings after the common ones; passing null skips this
     * step.
     */
    private interface notificationBuilderExtraParamsCallback {
        void onBuild(NotificationCompat.Builder builder);
    }
}
