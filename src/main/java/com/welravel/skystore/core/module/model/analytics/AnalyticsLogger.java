/*
 * Sends named analytics events. Each method fills keys on the analytics context from
 * AnalyticsModule and ends with trackState, or with trackAction for downloads; sign-up, sign-in
 * and sign-out are also sent to Firebase. Most methods begin with newContext(), but
 * fireAnalyticsSignOut and fireDownloadStarted put their keys onto the context as it stands. Both
 * collaborators are fetched once, when the logger is constructed.
 */
package com.welravel.skystore.core.module.model.analytics;

import static com.welravel.skystore.core.model.analytics.AnalyticDataKey.*;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.analytics.FirebaseAnalytics;
import com.welravel.skystore.core.model.vo.client.MetaDataProvider;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.models.catalog.AssetDetailModel;

@Deprecated
public class AnalyticsLogger {

    /**
     * Sent as CONTENT_TYPE by the catalog and sort events.
     */
    private static final String PARAM_CLICK = "click";

    private AnalyticsContext analyticsContext = AnalyticsModule.analytics();
    private final FirebaseAnalytics mFirebaseAnalytics = AnalyticsModule.firebaseAnalytics();

    public void fireAnalyticsRRDFindOutMoreClick(String programmeName, String message) {
        analyticsContext
                .newContext()
                .put(RRD_ANALYTICS_FIND_OUT_MORE, message)
                .put(VIDEO_TITLE, programmeName)
                .put(SECTION_0, "pdp")
                .put(SECTION_1, "remotedownload")
                .trackState();
    }

    public void fireAnalyticsRRDResponse(String programmeName, boolean success, String message) {
        analyticsContext
                .newContext()
                .put(RRD_ANALYTICS_MESSAGE, message)
                .put(VIDEO_TITLE, programmeName)
                .put(SECTION_0, "pdp")
                .put(SECTION_1, "remotedownload")
                .trackState();
    }

    public void fireAnalyticsSignUpComplete(){
        analyticsContext
                .newContext()
                .put(SECTION_0, "signup")
                .put(SECTION_1, "success")
                .trackState();
        mFirebaseAnalytics.userSignUp();
    }

    public void fireAnalyticsSignInComplete(){
        analyticsContext
                .newContext()
                .put(SECTION_0, "signin")
                .put(SECTION_1, "success")
                .trackState();
        mFirebaseAnalytics.userSignIn();
    }


    /**
     * Writes onto the current context without calling newContext(), and calls newUser() only after
     * the sign-out state has been tracked; a null isUserInitiated throws NullPointerException when
     * it is unboxed for the ternary.
     */
    public void fireAnalyticsSignOut(Boolean isUserInitiated){
        analyticsContext
                .put(SECTION_0, "signout")
                .put(TECHNICAL_MESSAGE, isUserInitiated ? "user" : "auto")
                .trackState();
        analyticsContext.newUser();
        mFirebaseAnalytics.userSignOut(isUserInitiated);
    }

    public void fireAnalyticsCatalog(ContentType contentType){
        String section0 = getSection0(contentType);
        // Nothing is sent for a null contentType, because getSection0 then returns null.
        if (section0 != null){
            analyticsContext
                    .newContext()
                    .put(SECTION_0, section0)
                    .put(CONTENT_TYPE, PARAM_CLICK)
                    .trackState();
        }
    }

    /**
     * Unlike fireAnalyticsCatalog, this still sends when contentType is null, with SECTION_0 set
     * to null.
     */
    public void fireAnalyticsSortOption(String sortMessage, ContentType contentType){
        analyticsContext
                .newContext()
                .put(SECTION_0, getSection0(contentType))
                .put(SECTION_1, "sort added")
                .put(SORT_SELECTED, sortMessage)
                .put(CONTENT_TYPE, PARAM_CLICK)
                .trackState();
    }

    public void fireDownloadStarted(@Nullable AssetDetailModel assetDetailModel, @Nullable AssetDetailModel boxSet, String section, String downloadType) {
        // A null asset gives an empty title, which also routes the event into the single-title
        // branch below.
        final String title = assetDetailModel != null ? assetDetailModel.getSlug() : "";
        analyticsContext
                .put(SECTION_0, section)
                .put(LINK_AREA, section)
                .put(TITLE, title)
                .put(LINK_NAME, "download")
                .put(ACTION, "downloadstart")
                .put(DOWNLOAD_TYPE, downloadType)
                .put(PURCHASE_TYPE, "buy")
                .put(DOWNLOADED, null);

        // The box-set form needs both a box set and a non-empty title, and a non-empty title means
        // assetDetailModel is non-null here; TITLE becomes the box set's slug and the episode's
        // slug moves to CONTENT_TITLE.
        if (boxSet != null && !TextUtils.isEmpty(title)) {
            analyticsContext.put(EPISODE_NUMBER, String.format("%d", assetDetailModel.getNumber()));
            analyticsContext.put(TITLE, boxSet.getSlug());
            analyticsContext.put(CONTENT_TITLE, assetDetailModel.getSlug());
            // A season number above 0 marks a TV box set, e.g. season 2 sends SEASON_NUMBER "2"; 0
            // or below is sent as a movie box set with no season.
            if (assetDetailModel.getSeasonNumber() > 0){
                analyticsContext
                        .put(SEASON_NUMBER, String.format("%d",assetDetailModel.getSeasonNumber()))
                        .put(TITLE_TYPE, "tv-box-set");
            }else{
                analyticsContext
                        .put(TITLE_TYPE, "movie-box-set");
            }
        } else {
            // Single titles send TITLE_TYPE "sku" and put the same TITLE again.
            analyticsContext
                    .put(TITLE_TYPE, "sku")
                    .put(TITLE, title);
        }

        // instanceof is false for null, so a null asset skips the genre step.
        if(assetDetailModel instanceof MetaDataProvider){
            MetaDataProvider provider = (MetaDataProvider) assetDetailModel;
            if(provider.getMetaData() != null && provider.getMetaData().getGenres() != null){
                // Puts "|" between genres, e.g. Drama and Comedy become "Drama|Comedy"; an empty
                // list joins to "" and nothing is sent.
                String contentType = TextUtils.join("|", provider.getMetaData().getGenres());
                if( contentType != null && ! contentType.isEmpty()){
                    analyticsContext.put(CONTENT_TYPE, contentType);
                }
            }
        }
        // Ends with trackAction rather than the trackState that every other method here uses.
        analyticsContext.trackAction();
    }

    /**
     * A null contentType gives null, a nav id equal to ContentType.FilterProgramme gives "Movies",
     * and any other nav id, null included, gives "Tv".
     */
    private String getSection0(ContentType contentType) {
        return (contentType != null)
                ? ContentType.FilterProgramme.equals(contentType.getNavId())
                ? "Movies" : "Tv"
                : null;
    }
}
