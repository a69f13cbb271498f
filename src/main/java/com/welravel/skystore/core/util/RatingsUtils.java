/*
 * Builds a display label for a list of content ratings. For a non-empty list it joins the rating
 * titles with the localized separator, then fills the localized ratings string using a plural
 * argument chosen by the list size and a rating argument holding the joined titles. A null or
 * empty list gets the fixed ratings_0 string instead.
 */
package com.welravel.skystore.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.support.util.CollectionUtils;

import java.util.List;

public class RatingsUtils {

    public static String getLabel(List<RatingModel> ratings, Context context) {
        // For example, two ratings titled A and B with a separator of ", " give the joined text
        // "A, B" and a plural count of 2.
        if (null != ratings && ratings.size() > 0) {
            List<String> ratingsTitleList = CollectionUtils.map(ratings, rating -> rating.getTitle());
            String separator = context.getString(R.string.ratingsSeparator);
            String joinedTitlesList = TextUtils.join(separator, ratingsTitleList);
            return MainAppModule.resources().getLocalizedString(
                    R.string.ratings,
                    SkyLocalization.pluralArg(R.string.ratings, ratings.size()),
                    new LocalizationLabels.Argument[]{SkyLocalization.arg(R.string.rating, joinedTitlesList)});
        } else {
            return context.getResources().getString(R.string.ratings_0);
        }
    }
}
