/*
 * Rewrites an endpoint so its sort and type query parameters match the sort and filter options
 * saved in SkyPreferences, keeping every other parameter. Any sort or type already in the URL is
 * dropped. Defaults of LATEST and ALL apply when nothing is saved.
 */
package com.welravel.skystore.core.model.url;

import android.net.Uri;

import com.welravel.skystore.core.model.vo.client.enumeration.FilterOption;
import com.welravel.skystore.core.model.vo.client.enumeration.SortOption;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SortAndFilterUrlParameterAdder implements UrlParameterAdder {
    private static final String SORT_QUERY_PARAMETER = "sort";
    private static final String FILTER_QUERY_PARAMETER = "type";

    private final SkyPreferences skyPreferences;

    public SortAndFilterUrlParameterAdder(SkyPreferences skyPreferences) {
        this.skyPreferences = skyPreferences;
    }

    @Override
    public String addParamsToEndpoint(String baseEndpoint) {
        if(baseEndpoint == null) return null;
        Uri uri = Uri.parse(baseEndpoint);
        // Names are matched case-insensitively, so Sort or TYPE are dropped too. For a repeated
        // parameter only its first value survives, and HashMap order may reorder the rest.
        Set<String> queryParams = uri.getQueryParameterNames();
        Map<String, String> preservedParams = new HashMap<>(4);
        for(String queryParamName : queryParams){
            if(!queryParamName.equalsIgnoreCase(SORT_QUERY_PARAMETER) &&
                    !queryParamName.equalsIgnoreCase(FILTER_QUERY_PARAMETER)){
                preservedParams.put(queryParamName, uri.getQueryParameter(queryParamName));
            }
        }
        // clearQuery keeps the scheme, host, path and fragment. Example: ?page=2&sort=x becomes
        // ?page=2&sort=S&type=T, with S and T the saved values.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for(String p : preservedParams.keySet()){
            builder.appendQueryParameter(p, preservedParams.get(p));
        }
        String sortValue = getSavedSortQueryParam();
        String typeValue = getSavedFilterQueryParam();
        // An option whose query value is null adds no parameter.
        if(sortValue != null) builder.appendQueryParameter(SORT_QUERY_PARAMETER, sortValue);
        if(typeValue != null) builder.appendQueryParameter(FILTER_QUERY_PARAMETER, typeValue);
        return builder.build().toString();
    }

    private String getSavedFilterQueryParam() {
        // valueOf needs the stored string to be an exact constant name; anything else throws
        // IllegalArgumentException.
        return FilterOption.valueOf(skyPreferences.getString("selectedfilter", FilterOption.ALL.toString())).getQueryParamValue();
    }

    private String getSavedSortQueryParam() {
        return SortOption.valueOf(skyPreferences.getString("selectedsort", SortOption.LATEST.toString())).getQueryParamValue();

    }
}
