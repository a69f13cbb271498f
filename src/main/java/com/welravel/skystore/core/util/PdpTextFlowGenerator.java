/*
 * Fills product page sections for directors, cast and genres with one tappable DynamicTextView per
 * item. Each generate call clears its layout and, for an empty list, hides the section. Otherwise
 * it shows the section, sets the heading and adds one view per item. Taps are sent to the
 * OnTextFlowActionListener given through initialize, and no taps are wired when the
 * NavigationController acts as a player. Genres may open a template filter option or a navigation
 * id. When neither applies, the genre's view is disabled.
 */
package com.welravel.skystore.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.listener.OnTextFlowActionListener;
import com.welravel.skystore.core.model.vo.client.enumeration.PdpFlowItemType;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.core.view.widget.DynamicTextView;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.Option;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.GenreModel;
import com.welravel.skystore.models.catalog.PersonModel;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.ArrayList;
import java.util.List;

public class PdpTextFlowGenerator implements TextFlowGenerator {

    private final SkyResources resources;
    /**
     * Set by initialize. The click handlers read it when tapped, so initialize has to run before
     * the user can tap an item.
     */
    private OnTextFlowActionListener actionListener;
    private final NavigationController navigationController;

    /**
     * The Resources passed in must be a SkyResources, because the constructor casts it.
     */
    public PdpTextFlowGenerator(Resources resources, NavigationController navigationController) {
        this.resources = (SkyResources) resources;
        this.navigationController = navigationController;
    }

    @Override
    public void initialize(OnTextFlowActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void generateDirectorsFlow(Context context, List<PersonModel> personModels, ViewGroup generatorLayout, View managedView, TextView messageView) {
        // The heading uses a plural form chosen by how many directors there are.
        generatePersonFlow(context, personModels, generatorLayout, managedView, messageView, PdpFlowItemType.Directors,
                resources.getLocalizedString(R.string.pdpDirector, SkyLocalization.pluralArg(R.string.directorPlural, personModels.size())));
    }

    @Override
    public void generateGenreFlow(Context context, List<GenreModel> items, ViewGroup generatorLayout,
                                  View managedView, TextView messageView, CatalogSectionType type,
                                  Optional<Template> template) {
        // Clearing first means that calling this again replaces the genre views instead of adding
        // to them.
        generatorLayout.removeAllViews();
        if (items.size() > 0) {
            managedView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(resources.getLocalizedString(R.string.pdpGenre, SkyLocalization.pluralArg(R.string.genrePlural, items.size())));
            // Stays null when there is no template, so optionsContainGenre fails and the
            // navigation-id check is used instead.
            ArrayList<Option> filterOptions = null;
            if (template.isPresent()) {
                filterOptions = template.get().getGenres();
            }
            for (GenreModel genreModel : items) {
                DynamicTextView dynamicTextView = new DynamicTextView(context);
                dynamicTextView.setText(genreModel.getLabel());
                setupTextGenre(template, filterOptions, genreModel, dynamicTextView);
                generatorLayout.addView(dynamicTextView);
            }
        } else {
            managedView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
        }
    }


    /**
     * Chooses each genre's tap target in this order: a matching template filter option, then an
     * existing navigation id. When neither matches, the view is disabled. In act-as-player mode
     * the view is left as it is.
     */
    protected void setupTextGenre(Optional<Template> template, ArrayList<Option> filterOptions, GenreModel genreModel, DynamicTextView dynamicTextView) {
        if (!navigationController.isActAsPlayer()) {
            if (optionsContainGenre(template, filterOptions, genreModel)) {
                Option genre = template.get().getSelectedOption(filterOptions, genreModel.getKey());
                // Sends the option's value, or the genre key when the value is null. The link is
                // the Self link's href, or the href of HypermediaLink.EMPTY when there is none.
                dynamicTextView.setOnClickListener(view -> actionListener.onDataClicked(genre.getValue() != null ? genre.getValue() : genreModel.getKey(), genreModel.tryGetLink(RelType.Self).or(HypermediaLink.EMPTY).getHRef(), PdpFlowItemType.Genre));
            } else if (navigationController.navIdExist(genreModel.getKey())) {
                dynamicTextView.setOnClickListener(view -> actionListener.onDataClicked(genreModel.getKey(), genreModel.tryGetLink(RelType.Self).or(HypermediaLink.EMPTY).getHRef(), PdpFlowItemType.NavId));
            } else {
                dynamicTextView.setEnabled(false);
                dynamicTextView.setClickable(false);
            }
        }
    }

    protected boolean optionsContainGenre(Optional<Template> template, ArrayList<Option> filterOptions, GenreModel genreModel) {
        // Checks that filterOptions is not null and that the template is present, so the following
        // template.get() is only reached when a template exists.
        return filterOptions != null && template.isPresent() && template.get().isFilterContained(filterOptions, genreModel.getKey());
    }

    @Override
    public void generateCastFlow(Context context, List<PersonModel> personModels, ViewGroup generatorLayout, View managedView, TextView messageView) {
        // Unlike directors, the cast heading is a fixed string with no plural form.
        generatePersonFlow(context, personModels, generatorLayout, managedView, messageView, PdpFlowItemType.Cast, resources.getString(R.string.pdpCast));
    }

    /**
     * Only managedView's visibility is changed here; messageView gets its text but its visibility
     * is left as it is.
     */
    private void generatePersonFlow(Context context, List<PersonModel> items, ViewGroup generatorLayout,
                                    View managedView, TextView messageView, PdpFlowItemType sectionType, String messageText) {
        generatorLayout.removeAllViews();
        if (items.size() > 0) {
            managedView.setVisibility(View.VISIBLE);
            messageView.setText(messageText);
            for (PersonModel personModel : items) {
                DynamicTextView dynamicTextView = new DynamicTextView(context);
                dynamicTextView.setText(personModel.getName());
                // Reads the act-as-player flag from NavigationController.getInstance(). A tap
                // sends the person's name, a null link and the section type.
                if (!NavigationController.getInstance().isActAsPlayer()) {
                    dynamicTextView.setOnClickListener(view -> actionListener.onDataClicked(personModel.getName(), null, sectionType));
                }
                generatorLayout.addView(dynamicTextView);
            }
        } else {
            managedView.setVisibility(View.GONE);
        }
    }
}
