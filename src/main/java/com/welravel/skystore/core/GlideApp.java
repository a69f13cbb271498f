package com.welravel.skystore.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * The entry point of this app's Glide API (what Glide's annotation processor generates for
 * {@link MainGlideApp}): the request managers it hands out are {@link GlideRequests}.
 */
public final class GlideApp {
    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
