/*
 * Turns the server's suggestion strings into labelled suggestion items, keeping their order and at
 * most the first ten.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.SearchSuggestionItemVO;
import com.welravel.skystore.core.model.vo.server.suggest.ServerSuggestionsList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchSuggestionsConverter implements Converter<ServerSuggestionsList, List<SearchSuggestionItemVO>> {

    private static final int MAX_NUMBER_OF_SUGGESTIONS = 10;


    @Override
    public List<SearchSuggestionItemVO> convertFromServerVO(ServerSuggestionsList serverSuggestionsItem, Map<String, String> hypermediaLinks) {
        List<String> trimitedList = trim(serverSuggestionsItem.getContent());
        List<SearchSuggestionItemVO> listSuggestions = new ArrayList<>(trimitedList.size());
        for (String suggestedValue : trimitedList) {
            listSuggestions.add(
                    SearchSuggestionItemVO.Builder
                        .aSearchSuggestionItemVO()
                        .label(suggestedValue)
                        .build());
        }
        return listSuggestions;
    }

    /**
     * Returns the list itself when it has ten or fewer entries, and otherwise a subList view of
     * the first ten. For example, 15 suggestions yield the first 10 and 7 yield all 7. The view
     * shares the source list, so the source must not be structurally changed while it is read.
     */
    private List<String> trim(List<String> suggestedValues) {
        return suggestedValues.size() > MAX_NUMBER_OF_SUGGESTIONS ?
                suggestedValues.subList(0, MAX_NUMBER_OF_SUGGESTIONS) :
                suggestedValues;
    }
}
