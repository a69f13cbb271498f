/*
 * Models a filterable, sortable listing. It holds filter groups with selectable options, sort
 * options inside hrefVars, and links whose hrefs are URI templates. Callers change selection
 * through updateSelectedFilters and setSort. getFilterLinks then reconciles the selected list with
 * the option flags and asks getLinkWithOptions for a TEMPLATE link and a RESULTS link. Each link
 * is the matching href with its placeholders stripped and the filters, sort and, for results only,
 * extra parameters appended.
 */
package com.welravel.skystore.core.phenix.model.vo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.models.HrefVars;
import com.welravel.skystore.models.Option;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@JsonInclude(content = JsonInclude.Include.NON_NULL)
public class Template implements Parcelable {

    private static final String PARAM_TO_ENABLE_SORT = "sort";
    private static final String PARAM_TO_ENABLE_PAGINATION = "top";
    private static final String VALUE_NUMBER_ELEMENTS_PER_PAGE = "500";
    /**
     * Query parameters appended only to RESULTS links; the static block fills it once, so each
     * results link carries top=500.
     */
    private static final HashMap<String, String> resultsExtraParams = new HashMap<String, String>();

    private int totalAssetsCount;
    private ArrayList<Filter> filtering;
    private HrefVars hrefVars;
    private ArrayList<Link> links;

    private String baseUrl;
    /**
     * Running list of options selected across all filters, kept in step with their selected flags
     * by getSelectedFilters.
     */
    private ArrayList<Option> selectedFilters;

    static {
        resultsExtraParams.put(PARAM_TO_ENABLE_PAGINATION, VALUE_NUMBER_ELEMENTS_PER_PAGE);
    }

    public Template() {

    }

    public Template(int totalAssetsCount, ArrayList<Filter> filtering, HrefVars hrefVars, ArrayList<Link> links) {
        this.totalAssetsCount = totalAssetsCount;
        this.filtering = filtering;
        this.hrefVars = hrefVars;
        this.links = links;
    }

    /**
     * Calls the no-argument constructor first, then reads in exactly the order writeToParcel
     * writes. Unlike the four-argument constructor, it also restores selectedFilters and baseUrl.
     */
    protected Template(Parcel in) {
        this();
        totalAssetsCount = in.readInt();
        filtering = in.createTypedArrayList(Filter.CREATOR);
        hrefVars = in.readParcelable(HrefVars.class.getClassLoader());
        links = in.createTypedArrayList(Link.CREATOR);
        selectedFilters = in.createTypedArrayList(Option.CREATOR);
        baseUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalAssetsCount);
        dest.writeTypedList(filtering);
        dest.writeParcelable(hrefVars, 0);
        dest.writeTypedList(links);
        dest.writeTypedList(selectedFilters);
        dest.writeString(baseUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };

    /**
     * When no list is set it returns a new empty list, so anything added to that list is not kept.
     */
    public ArrayList<Filter> getFiltering() {
        return filtering == null ? new ArrayList<Filter>() : filtering;
    }

    /**
     * Returns the options of the first filter whose key equals the genre navigation id, or a new
     * empty list when none matches. Each filter key must be non-null for the equals call.
     */
    public ArrayList<Option> getGenres() {
        if (filtering != null) {
            for (Filter filter : filtering) {
                if (filter.getKey().equals(ContentType.Genre.getNavId())) {
                    return filter.getOptions();
                }
            }
        }

        return new ArrayList<Option>();
    }

    public boolean isFilterContained(ArrayList<Option> genres, String option) {
        for (Option genre : genres) {
            if (genre.getValue().equalsIgnoreCase(option)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same case-insensitive value match as isFilterContained, but it returns the first matching
     * option, or null.
     */
    public Option getSelectedOption(ArrayList<Option> genres, String option) {
        for (Option genre : genres) {
            if (genre.getValue().equalsIgnoreCase(option)) {
                return genre;
            }
        }

        return null;
    }

    /**
     * Falls back to a new HrefVars when unset. The sort methods read the field directly, so they
     * need it set.
     */
    public HrefVars getHrefVars() {
        return hrefVars == null ? new HrefVars() : hrefVars;
    }

    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    /**
     * Counts every selected option in all groups, so two picks in one group count as two.
     */
    public int getNumberOfFilters() {
        int numberOfFilters = 0;
        if (filtering != null) {
            for (Filter filter : filtering) {
                for (Option option : filter.getOptions()) {
                    if (option.isSelected()) {
                        numberOfFilters++;
                    }
                }
            }
        }

        return numberOfFilters;
    }

    public void setSelectedFilters(ArrayList<Option> selectedFilters) {
        this.selectedFilters = selectedFilters;
    }

    /**
     * Reconciles the stored list with the current flags. Listed options that are now deselected
     * are removed. Newly selected ones first take their filter's key, which getLinkWithOptions
     * uses as the parameter name, and are then added. Membership follows Option's equals. Example:
     * stored [a], with a deselected and b selected, gives [b]. The result is stored back and is
     * never null.
     */
    public ArrayList<Option> getSelectedFilters() {
        ArrayList<Option> selectedFilterList = selectedFilters != null ? selectedFilters : new ArrayList<Option>();
        if (filtering != null) {
            for (Filter filter : filtering) {
                for (Option option : filter.getOptions()) {
                    if (selectedFilterList.contains(option)) {
                        //This option is in our selected list - has it been deselected? Remove if it has
                        if (!option.isSelected()) {
                            selectedFilterList.remove(option);
                        }
                    } else {
                        //This option isn't in our selected list - has it been selected? Add to list if it has
                        if (option.isSelected()) {
                            //Set the option key from the filter it belongs to
                            option.setKey(filter.getKey());
                            selectedFilterList.add(option);
                        }
                    }
                }
            }
        }

        selectedFilters = selectedFilterList;
        return selectedFilters;
    }

    /**
     * Selects each option, in any filter, whose value matches the name ignoring case, and
     * deselects every other option; a null name deselects all.
     */
    public void updateSelectedFilters(final String filterNameToSelect) {
        if(filtering != null) {
            for (Filter filter : filtering) {
                for (Option option : filter.getOptions()) {
                    option.setSelected(option.getValue().equalsIgnoreCase(filterNameToSelect));
                }
            }
        }
    }

    /**
     * Returns the first selected sort option. If none is selected it returns the first option, or
     * null when the list is empty. getSortingOptionIndex returns 0 in the same fallback case, so
     * the two agree.
     */
    public Option getSortingOption() {
        for (Option option : hrefVars.getSort().getOptions()) {
            if (option.isSelected()) {
                return option;
            }
        }

        return hrefVars.getSort().getOptions().isEmpty() ? null : hrefVars.getSort().getOptions().get(0);
    }


    public int getSortingOptionIndex() {
        int index = 0;
        for (Option option : hrefVars.getSort().getOptions()) {
            if (option.isSelected()) {
                return index;
            }
            index++;
        }
        return 0;
    }

    /**
     * Takes the first link whose rel equals the text and returns its href without placeholders. It
     * returns null when links is unset or nothing matches.
     */
    private String getLinkByRel(final String rel) {
        if (links != null) {
            for (Link link : links) {
                if (rel.equals(link.getRel())) {
                    return getNormalizedUrl(link.getHref());
                }
            }
        }
        return null;
    }

    /**
     * Utility method used for removing all template specific URI variable placeholders from the base URI. Find all
     * words which are wrapped by curly braces '{', '}' and replace them with an empty string, then return the remaining
     * url.
     * @param baseUri retrieve url which points to the rel type.
     * @return url which can be used to build variables to append depending on user input.
     */
    private String getNormalizedUrl(String baseUri) {
        // The reluctant match takes each brace pair on its own, so "items{?sort}{&top}" becomes
        // "items". Null or empty input comes back unchanged.
        if (!TextUtils.isEmpty(baseUri)) {
            final Matcher templateUriVariables = Pattern.compile("\\{(.*?)\\}").matcher(baseUri);
            while (templateUriVariables.find()) {
                baseUri = baseUri.replace("{" + templateUriVariables.group(1) + "}", "");
            }
        }
        return baseUri;
    }

    /**
     * This method is used to build and return the full normalized link (base url) with options supplied as parameters to the url.
     * @param rel REL on how the user wants the link to be used, depending on the REL, different parameters are added to the link.
     * @param selectedFilters Filters which are appended to the link as query parameters.
     * @return normalized url for the rel links relation.
     */
    public String getLinkWithOptions(final MenuItemLinkVO.REL rel, final ArrayList<Option> selectedFilters) {
        // Parameters go in a fixed order: each selected filter as key=value, then sort, then the
        // extra parameters for RESULTS only. Example: a genre option action and sort az give
        // base?genre=action&sort=az, with &top=500 added for RESULTS. The rel must match a link,
        // since the found href is parsed directly.
        final Uri.Builder relLinkBuilder = Uri.parse(getLinkByRel(rel.toString())).buildUpon();
        for (Option option : selectedFilters) {
            relLinkBuilder.appendQueryParameter(option.getKey(), option.getValue());
        }

        final Option sortingOption = getSortingOption();
        if (sortingOption != null) {
            relLinkBuilder.appendQueryParameter(PARAM_TO_ENABLE_SORT, sortingOption.getValue());
        }

        if (rel == MenuItemLinkVO.REL.RESULTS) {
            for (Map.Entry<String, String> entry : resultsExtraParams.entrySet()) {
                relLinkBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return relLinkBuilder.build().toString();
    }

    public int getTotalAssetsCount() {
        return totalAssetsCount;
    }

    public ArrayList<MenuItemLinkVO> getFilterLinks() {
        // getSelectedFilters never returns null, so both links are always built. TEMPLATE comes
        // first, then RESULTS, and both use the same selection and sort.
        ArrayList<Option> selectedFilterObjects = getSelectedFilters();

        final ArrayList<MenuItemLinkVO> newSelectedFilters = new ArrayList<MenuItemLinkVO>();
        if (selectedFilterObjects != null) {
            final String templateLink = getLinkWithOptions(MenuItemLinkVO.REL.TEMPLATE, selectedFilterObjects);
            final MenuItemLinkVO templateLinkVO = MenuItemLinkVO.Builder.aMenuItemVO()
                    .rel(MenuItemLinkVO.REL.TEMPLATE.toString())
                    .href(templateLink)
                    .navClass(MenuItemLinkVO.REL.TEMPLATE.toString())
                    .build();

            final String resultsLink = getLinkWithOptions(MenuItemLinkVO.REL.RESULTS, selectedFilterObjects);
            final MenuItemLinkVO resultsLinkVO = MenuItemLinkVO.Builder.aMenuItemVO()
                    .rel(MenuItemLinkVO.REL.RESULTS.toString())
                    .href(resultsLink)
                    .navClass(MenuItemLinkVO.REL.RESULTS.toString())
                    .build();

            newSelectedFilters.add(templateLinkVO);
            newSelectedFilters.add(resultsLinkVO);
        }

        return newSelectedFilters;
    }

    public void setBaseUrl(final String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Selects only the option whose value equals the text exactly, which is case-sensitive, unlike
     * filter matching. With no match every option is deselected, and getSortingOption then falls
     * back to the first option.
     */
    public void setSort(String sort) {
        for (Option option : hrefVars.getSort().getOptions()) {
            option.setSelected(option.getValue().equals(sort));
        }
    }

}
