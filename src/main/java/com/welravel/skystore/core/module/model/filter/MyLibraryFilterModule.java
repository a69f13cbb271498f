/*
 * Hands out a My Library filter for either the movies or the entertainment section; each call
 * creates a new object, so no filter instance is shared between callers.
 */
package com.welravel.skystore.core.module.model.filter;

import com.welravel.skystore.core.model.filter.EntertainmentMyLibraryFilter;
import com.welravel.skystore.core.model.filter.MoviesMyLibraryFilter;
import com.welravel.skystore.core.model.filter.MyLibraryFilter;

public class MyLibraryFilterModule {

    public static MyLibraryFilter moviesMyLibraryFilter() {
        return new MoviesMyLibraryFilter();
    }

    public static MyLibraryFilter entertainmentMyLibraryFilter() {
        return new EntertainmentMyLibraryFilter();
    }
}
