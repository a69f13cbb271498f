package com.welravel.skystore.core;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options of this app's Glide API (what Glide's annotation processor generates): the
 * type {@link GlideRequests} keeps its default options in.
 */
public final class GlideOptions extends RequestOptions {
}
