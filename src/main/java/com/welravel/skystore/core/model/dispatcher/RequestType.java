/*
 * Constants are lower-case, so name() yields them as written, such as movie_rentals.
 */
package com.welravel.skystore.core.model.dispatcher;

public enum RequestType {
    purchase,
    rental,
    all,
    tv_boxsets,
    movie_purchases,
    movie_rentals
}
