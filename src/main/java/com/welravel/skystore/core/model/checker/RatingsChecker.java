/*
 * Keeps the list of content ratings and answers lookups against it. downloadRatings requests the
 * list from the ratings URL. A result is kept in memory and also written as JSON to preferences
 * under "ratingList". Failed requests retry while connected. Requests also start on connectivity
 * broadcasts and, when no URL is known yet, when the ratings endpoint preference is written. Every
 * lookup goes through getRatingList, which prefers the memory copy and falls back to the stored
 * JSON. List order matters, because the limit and search methods work by position.
 */
package com.welravel.skystore.core.model.checker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.module.model.ConnectivityManagerModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.models.catalog.RatingContentDto;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.services.AsyncTransaction;
import com.welravel.skystore.services.platform.catalog.GetRatings;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RatingsChecker {


    private static final String TAG = RatingsChecker.class.getSimpleName();

    private static final int MAX_RETRY_TIMES = 4;
    /**
     * Counts requests made by this instance, successful ones as well as retries. It is never
     * reset, so at most four requests are ever made.
     */
    private int counter = 0;

    /**
     * Volatile so a value written by a request callback is visible to lookups made from any
     * thread.
     */
    private volatile RatingContentDto ratingContentDto;

    private final SkyPreferences skyPreferences;
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;
    private final RequestQueue requestQueue;
    private final SkyUrlProvider skyUrlProvider;

    private RatingsListener listener;
    private final AsyncTransaction.SuccessCallback<RatingContentDto> successCallback = new AsyncTransaction.SuccessCallback<RatingContentDto>() {
        @Override
        public void onSuccess(RatingContentDto result) {

            ratingContentDto = result;

            String value = null;
            try {
                ObjectWriter writer = ObjectMapperModule.objectMapper().writer();
                // If serialization fails, value stays null. That null is passed to the preference
                // store and the listener is not notified.
                value = writer.writeValueAsString(result);

            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            skyPreferences.addOrUpdateString("ratingList", value);

            if (listener != null && !TextUtils.isEmpty(value)) {
                listener.onRatingsUpdated();
            }

        }
    };

    private final AsyncTransaction.ErrorCallback errorCallback = new AsyncTransaction.ErrorCallback() {
        @Override
        public void onError(VolleyError error) {
            // Retries only while connected. Each retry counts against the request limit, so
            // repeated errors stop after the fourth request.
            if (androidConnectivityChecker.isConnected()) {
                downloadRatings();
            }
        }
    };

    private final AndroidConnectivityChecker androidConnectivityChecker;


    public RatingsChecker(Context context, SkyPreferences skyPreferences, RequestQueue requestQueue, SkyUrlProvider skyUrlProvider) {
        this.skyPreferences = skyPreferences;
        this.requestQueue = requestQueue;
        this.skyUrlProvider = skyUrlProvider;

        androidConnectivityChecker = new AndroidConnectivityChecker(ConnectivityManagerModule.connectivityManager(), context);

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (androidConnectivityChecker.isConnected()) {
                    downloadRatings();
                }
            }
        };

        // Only intents sent through LocalBroadcastManager reach this receiver. Each one that
        // arrives while connected starts another request.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setListener(RatingsListener listener) {
        this.listener = listener;
    }

    public void downloadRatings() {
        if (counter < MAX_RETRY_TIMES) {
            String ratingsUrl = skyUrlProvider.ratingsUrl();
            if (!TextUtils.isEmpty(ratingsUrl)) {
                new GetRatings(ratingsUrl, requestQueue, GetRatings.getGetFactoryRequestFactory(ObjectMapperModule.objectMapper(), HeaderProviderModule.authenticatedHeaderProvider(), CacheStrategyModule.mediumPriorityCacheStrategy())).execute(successCallback, errorCallback);
                // The counter rises when the request is issued, not when it completes.
                counter++;
            } else {
                // Wait for the ratings endpoint to be stored, then retry once
                onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                        // Other keys are ignored, and the listener stays registered until this key
                        // is written.
                        if ("endpointratings".equals(key)) {
                            // If the URL is still empty, this call registers a fresh listener
                            // before the current one removes itself.
                            downloadRatings();
                            skyPreferences.unregisterOnSharedPreferenceChangeListener(this);
                        }
                    }
                };
                skyPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
            }

        }
    }

    private ArrayList<RatingModel> getRatingList() {

        // The memory copy is used only when it holds at least one rating; an empty or missing one
        // falls through to the stored JSON.
        if (ratingContentDto != null && ratingContentDto.getContent() != null && ratingContentDto.getContent().size() > 0)
            return ratingContentDto.getContent();

        String contentPreferences = skyPreferences.getString("ratingList", null);

        if (!TextUtils.isEmpty(contentPreferences)) {
            try {
                // Keeps the parsed result in memory, so later calls skip parsing when it has
                // ratings.
                ratingContentDto = ObjectMapperModule.objectMapper().readerFor(RatingContentDto.class).readValue(contentPreferences);
                if (ratingContentDto != null && ratingContentDto.getContent() != null) {
                    return ratingContentDto.getContent();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Never returns null: with nothing loaded, callers get a new empty list.
        return new ArrayList<>();
    }

    public ArrayList<String> getRatingLabels() {
        ArrayList<RatingModel> ratingList = getRatingList();
        ArrayList<String> rateValues = new ArrayList<>();
        for (RatingModel item : ratingList) {
            rateValues.add(item.getTitle());
        }
        return rateValues;
    }

    public RatingModel getRatingWithId(String ratingIdToFind) {
        Log.i(TAG, String.format("getRatingWithId(ratingId:%s)", ratingIdToFind));
        ArrayList<RatingModel> ratingModels = getRatingList();
        for (RatingModel item : ratingModels) {
            // Matches on either id or title and returns the first match in list order. Returns
            // null when nothing matches.
            if (item.getId().equals(ratingIdToFind) || item.getTitle().equals(ratingIdToFind)) {
                return item;
            }
        }
        Log.e(TAG, String.format("getRatingWithId(ratingId:%s)(ratingModels.size:%s) not found ", ratingIdToFind, (ratingModels != null ? ratingModels.size() : "null") ));
        return null;
    }


    /**
     * Returns the position of the first rating whose id equals the argument, for example 1 for "b"
     * in ids [a, b, c]. An unknown id also yields 0, the same as the first entry.
     */
    public int getCurrentRatingLimit(String rating) {

        ArrayList<RatingModel> ratingModels = getRatingList();
        int counter = 0;
        while (counter < ratingModels.size()) {
            RatingModel item = ratingModels.get(counter);
            if (item.getId().equals(rating))
                return counter;
            counter++;
        }
        return 0;
    }

    public RatingModel getRatingAtPosition(int position) {

        ArrayList<RatingModel> ratingModels = getRatingList();
        // Positions at or past the end give RatingModel.UNRATED instead of an exception.
        if (ratingModels.size() > position)
            return ratingModels.get(position);

        return RatingModel.UNRATED;
    }

    public boolean hasRatings() {
        return !getRatingList().isEmpty();
    }

    /**
     * With a limit, only ratings from the limit's position onward are searched. For ids [a, b, c,
     * d] and limit c, searching for b returns null while d is found. An unknown limit maps to
     * position 0, so the whole list is searched. A null limit also searches everything.
     */
    public RatingModel findRating(String verificationRateLimit, String rating) {

        ArrayList<RatingModel> ratingModels = getRatingList();
        searchList:
        {
            List<RatingModel> searchList;
            if (verificationRateLimit != null) {
                int startIndex = getCurrentRatingLimit(verificationRateLimit);
                searchList = ratingModels.subList(startIndex, ratingModels.size());
            } else {
                searchList = ratingModels;
            }

            for (RatingModel item : searchList) {
                if (item.getId().equals(rating))
                    return item;
            }
        }

        Log.w(TAG,String.format("findRating(verificationRateLimit:%s)(ratingId:%s)(ratingModels.size:%s) Not Found", verificationRateLimit, rating, (ratingModels != null ? ratingModels.size() : "null") ));
        return null;
    }

    /**
     * Returns true regardless of which ratings are loaded.
     */
    public boolean showPinRating() {
        return true;
    }

    public interface RatingsListener {
        void onRatingsUpdated();
    }
}
