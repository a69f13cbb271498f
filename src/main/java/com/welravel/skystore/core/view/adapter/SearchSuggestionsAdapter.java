/*
 * Lists search suggestions with the typed query highlighted in yellow inside each label. The
 * constructor appends the query itself to the given list. That last row is shown prefixed by the
 * search command text, and it is the only row whose bottom separator is visible.
 */
package com.welravel.skystore.core.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.SearchSuggestionItemVO;
import com.welravel.skystore.core.util.LocaleUtils;

import java.util.List;

public class SearchSuggestionsAdapter extends BaseAdapter {

    private final Context context;
    private final String queryText;
    private final List<SearchSuggestionItemVO> suggestions;

    public SearchSuggestionsAdapter(Context context, String queryText, List<SearchSuggestionItemVO> suggestions) {
        this.context = context;
        this.queryText = queryText;
        // The list is kept by reference, so the caller's own list gains the extra entry, and
        // building a second adapter on the same list appends it again.
        this.suggestions = suggestions;
        // The query itself is always offered as the last entry
        suggestions.add(SearchSuggestionItemVO.Builder.aSearchSuggestionItemVO().id("id").label(queryText).build());
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public SearchSuggestionItemVO getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_search_suggestion, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.title = (TextView) convertView.findViewById(R.id.txt_suggest_label);
            viewHolder.bottomSeparator = convertView.findViewById(R.id.separator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Spannable label = getStyledLabel(position);
        viewHolder.title.setText(label);
        // Only the last row, the query entry, shows its separator.
        viewHolder.bottomSeparator.setVisibility(isLastItemInList(position) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private Spannable getStyledLabel(int position) {
        int queryTextIndex = 0;
        String suggestion = suggestions.get(position).getLabel();
        if (isLastItemInList(position)) {
            suggestion = context.getString(R.string.searchCmd)
                    .concat(" ")
                    .concat(suggestion);
            // The match search starts after the command text, so an occurrence of the query inside
            // the command is not highlighted. For example, with a 6-character command and the
            // query cat, the label is the command, a space and cat; the search starts at index 6
            // and finds cat at 7.
            queryTextIndex = context.getString(R.string.searchCmd).length();
        }

        Spannable result = new SpannableString(suggestion);

        String lowerCaseSuggestion = suggestion.toLowerCase(LocaleUtils.APP_LOCALE);
        String lowerCaseSearchText = queryText.toLowerCase(LocaleUtils.APP_LOCALE);
        // Both strings are lower-cased in the app locale, so matching ignores case. Only the first
        // match at or after the start index is coloured; for example, the query cat in Catwoman
        // colours indexes 0 to 3.
        queryTextIndex = lowerCaseSuggestion.indexOf(lowerCaseSearchText, queryTextIndex);
        if (queryTextIndex > -1) {
            result.setSpan(new ForegroundColorSpan(Color.YELLOW),
                    queryTextIndex, queryTextIndex + queryText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return result;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return suggestions.isEmpty();
    }

    private boolean isLastItemInList(int position) {
        return position == getCount() - 1;
    }

    /**
     * Holds a row's label and separator views so that recycled rows skip the lookups.
     */
    public static class ViewHolder {

        TextView title;
        View bottomSeparator;
    }

}
