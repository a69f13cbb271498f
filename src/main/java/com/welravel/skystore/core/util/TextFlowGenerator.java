/*
 * Declares how genre, cast and director entries are laid out into a container, with initialize
 * supplying the listener for text-flow actions.
 */
package com.welravel.skystore.core.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravel.skystore.core.controller.listener.OnTextFlowActionListener;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.GenreModel;
import com.welravel.skystore.models.catalog.PersonModel;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public interface TextFlowGenerator {

    /**
     * Only the genre variant receives a price view, a section type and an optional price template
     * alongside the clickable view.
     */
    void generateGenreFlow(Context context, List<GenreModel> genres, ViewGroup container, View clickableView, TextView priceView, CatalogSectionType sectionType, Optional<Template> priceTemplate);

    void generateCastFlow(Context context, List<PersonModel> castMembers, ViewGroup container, View anyView, TextView anyOtherView);

    void generateDirectorsFlow(Context context, List<PersonModel> directors, ViewGroup container, View anyView, TextView anyOtherView);

    void initialize(OnTextFlowActionListener onTextFlowActionListener);
}
