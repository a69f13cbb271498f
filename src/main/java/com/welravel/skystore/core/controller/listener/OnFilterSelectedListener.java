/*
 * Filter events: a single selection with the watchlist and last options, a multiple-selection tap,
 * and a deselection.
 */
package com.welravel.skystore.core.controller.listener;

import com.welravel.skystore.models.Option;

public interface OnFilterSelectedListener {
    void onFilterSingleSelected(Option watchlistOption, Option lastOption);

    void onFilterMultipleSelected(Option tappedOption);

    void onFilterDeSelected(Option removeOption);
}
