/*
 * Lists three search kinds: TYPED, DROPDOWN_TYPED and SUGGESTION.
 */
package com.welravel.skystore.core.model.search;

public enum SearchType {
    TYPED, DROPDOWN_TYPED,SUGGESTION;
}
