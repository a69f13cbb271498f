/*
 * Builds colored expiry labels for rented or downloaded titles and does simple period arithmetic
 * on dates. The two public getExpiryLabel overloads pull the same fields from either entitlement
 * model, plus an optional download, into one private method. That method picks the first available
 * expiry source, asks getExpiryAsString for localized text and tints the whole text.
 * getExpiryAsString relies on getDate, which parses a timestamp through the shared time formatter.
 * getDate then splits the signed distance from now into days, hours, minutes and seconds.
 */
package com.welravel.skystore.core.util.time;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.module.util.time.TimeFormatterModule;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.models.user.entitlement.DetailedPeriod;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class EntitlementUtils {

    /**
     * Unit lengths in milliseconds: 86,400,000 per day, 3,600,000 per hour and 60,000 per minute.
     */
    private static long DAYS_TO_MILLIS = TimeUnit.DAYS.toMillis(1);
    private static long HOURS_TO_MILLIS = TimeUnit.HOURS.toMillis(1);
    private static long MINUTES_TO_MILLIS = TimeUnit.MINUTES.toMillis(1);

    public static Spanned getExpiryLabel(SkyResources resources, Entitlement entitlement, DrmDownload download) {
        // With a download, three of its values feed the label: its own licence expiry, its
        // playback-block flag, and whether its state is CORRUPTED. Without a download, those
        // inputs are null and false.
        if (download != null) {
            return getExpiryLabel(resources, R.string.expires, R.string.myLibraryDaysToPressPlay, R.string.rentalExpired,
                    entitlement.getLicenseIssue(), entitlement.getLicenseExpires(), entitlement.getExpireOnStoreDate(),
                    download.getEntitlementLicenseExpires(), download.shouldBlockPlayback(), download.getDownloadState().equals(DownloadState.CORRUPTED));
        } else {
            return getExpiryLabel(resources, R.string.expires, R.string.myLibraryDaysToPressPlay, R.string.rentalExpired,
                    entitlement.getLicenseIssue(), entitlement.getLicenseExpires(), entitlement.getExpireOnStoreDate(), null, false, false);
        }
    }

    /**
     * Same as the Entitlement overload, but reads the fields from the client value object instead.
     */
    public static Spanned getExpiryLabel(SkyResources resources, EntitlementVO entitlementVO, DrmDownload download) {
        if (download != null) {
            return getExpiryLabel(resources, R.string.expires, R.string.myLibraryDaysToPressPlay, R.string.rentalExpired,
                    entitlementVO.getLicenseIssue(), entitlementVO.getLicenseExpires(), entitlementVO.getExpireOnStoreDate(),
                    download.getEntitlementLicenseExpires(), download.shouldBlockPlayback(), download.getDownloadState().equals(DownloadState.CORRUPTED));
        } else {
            return getExpiryLabel(resources, R.string.expires, R.string.myLibraryDaysToPressPlay, R.string.rentalExpired,
                    entitlementVO.getLicenseIssue(), entitlementVO.getLicenseExpires(), entitlementVO.getExpireOnStoreDate(), null, false, false);
        }
    }

    private static Spanned getExpiryLabel(SkyResources resources, int expires, int daysToPressPlay, int rentalExpired,
                                          String licenseIssue, String licenseExpires, String expireOnStoreDate,
                                          String entitlementLicenseExpires, boolean isExpired, boolean isCorrupted) {

        Spannable spannable = null;
        Integer color = null;

        // Sources are tried in a fixed order. First comes an issued licence with an expiry, then
        // the download's licence expiry, then the store expiry shown in grey as days to press
        // play. The last source is a blocked download. If none applies, the result is null.
        if (!Strings.isNullOrEmpty(licenseIssue) && !Strings.isNullOrEmpty(licenseExpires)) {
            spannable = getExpiryAsString(resources, expires, rentalExpired, licenseExpires);
            color = R.color.yellow;

        } else if (!Strings.isNullOrEmpty(entitlementLicenseExpires)) {
            spannable = getExpiryAsString(resources, expires, rentalExpired, entitlementLicenseExpires);
            color = R.color.yellow;

        } else if (!Strings.isNullOrEmpty(expireOnStoreDate)) {
            spannable = getExpiryAsString(resources, daysToPressPlay, rentalExpired, expireOnStoreDate);
            color = R.color.grey;

        } else if (isExpired) {
            color = R.color.yellow;
            // A corrupted download gets the corrupted-download message, and any other blocked
            // download gets the download-blocked message. Both messages are parsed as HTML.
            spannable = isCorrupted ? new SpannableString(Html.fromHtml(resources.getString(
                    R.string.errorCorruptedDownloadsBody))) : new SpannableString(Html.fromHtml(resources.getString(R.string.downloadBlocked)));
        }

        // Every branch that sets spannable also sets color, so color is only unboxed here when it
        // is non-null.
        if (spannable != null)
            spannable.setSpan(new ForegroundColorSpan(resources.getColor(color)), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    private static Spannable getExpiryAsString(SkyResources resources, int expires, int rentalExpired, String entitlementLicenseExpires) {
        Spannable result;
        Optional<DetailedPeriod> option = getDate(entitlementLicenseExpires);

        String resultString = null;

        // More than one whole day left is shown in days; for example, 3 days 5 hours shows as 3
        // days.
        if (option.isPresent() && option.get().getDays() > 1) {
            int days = option.get().getDays();

            resultString = resources.getLocalizedString(R.string.expireDays,
                    SkyLocalization.pluralArg(R.string.dayPlural, days),
                    SkyLocalization.arg(R.string.numExpire, days)
            );
        } else if (option.isPresent() && (option.get().getDays() >= 1 || option.get().getHours() >= 1)) {
            // Exactly one day, or less than a day with at least one hour, is shown in hours; for
            // example, 1 day 5 hours becomes 29 hours.
            int hours = option.get().getHours() + option.get().getDays() * 24;

            resultString = resources.getLocalizedString(R.string.expireHours,
                    SkyLocalization.pluralArg(R.string.hourPlural, hours),
                    SkyLocalization.arg(R.string.numExpire, hours)
            );
        } else if (option.isPresent() && option.get().getMinutes() > 0) {
            // Less than an hour left is shown as whole minutes. A past expiry has all parts
            // negative, and less than a minute left leaves minutes at zero, so both cases skip
            // every branch.
            int minutes = option.get().getMinutes();

            resultString = resources.getLocalizedString(R.string.expireMinutes,
                    SkyLocalization.pluralArg(R.string.minutePlural, minutes),
                    SkyLocalization.arg(R.string.numExpire, minutes)
            );
        }

        if (resultString == null) {
            // No text means the date was missing, already past, or less than a minute away. In
            // those cases the rental-expired message replaces the expires template.
            result = new SpannableString(Html.fromHtml(resources.getString(rentalExpired)));
        } else {
            // The chosen amount text fills the expires template's format argument before the HTML
            // is parsed.
            result = new SpannableString(Html.fromHtml(resources.getString(expires, resultString)));
        }
        return result;
    }

    /**
     * Gets the period between the given date string and now. Will be negative if in the past.
     */
    private static Optional<DetailedPeriod> getDate(final String dateString) {

        if (Strings.isNullOrEmpty(dateString)) {
            return Optional.fromNullable(null);
        }

        // The string must match the shared formatter's zone-less timestamp pattern.
        Date startDate = TimeFormatterModule.timeFormatter().getDate(dateString);
        Date endDate = new Date(System.currentTimeMillis());
        double difference = startDate.getTime() - endDate.getTime();

        // The sign (-1, 0 or 1) is applied to every part at the end. A date 90 minutes ago gives
        // (0, -1, -30, 0), and a date equal to now gives all zeros.
        int prefix = (int) Math.signum(difference);

        // Work on the absolute difference so that flooring rounds towards zero for past dates too
        double absoluteDiff = Math.abs(difference);

        // Days
        int days = (int) Math.floor(absoluteDiff / DAYS_TO_MILLIS);
        // Removing the whole days leaves less than one day, so hours stay within 0 to 23.
        // Likewise, minutes and seconds below stay within 0 to 59.
        absoluteDiff -= days * DAYS_TO_MILLIS;

        // Hours
        int hours = (int) Math.floor(absoluteDiff / HOURS_TO_MILLIS);
        absoluteDiff -= hours * HOURS_TO_MILLIS;

        // Minutes
        int minutes = (int) Math.floor(absoluteDiff / MINUTES_TO_MILLIS);
        absoluteDiff -= minutes * MINUTES_TO_MILLIS;

        // Seconds
        int seconds = (int) Math.floor(absoluteDiff / 1000);

        return Optional.fromNullable(new DetailedPeriod(prefix * days, prefix * hours, prefix * minutes, prefix * seconds));
    }

    public static Date dateAdd(Date date, DetailedPeriod period) {

        // Each part is converted to milliseconds and summed as a long, so negative parts move the
        // date backwards. A period of 1 day 2 hours adds 93,600,000 ms.
        long millisToAdd = period.getDays() * DAYS_TO_MILLIS + period.getHours() * HOURS_TO_MILLIS
                + period.getMinutes() * MINUTES_TO_MILLIS + TimeUnit.SECONDS.toMillis(period.getSeconds());
        return new Date(date.getTime() + millisToAdd);
    }
}
