/*
 * Holds an optional title, subtitle and list of Uris and converts them to and from a Bundle.
 * fromBundle never returns null; each absent entry only leaves its field null.
 */
package app.payload;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public final class UriListPayload {
    public static final String URL_LIST_TITLE_KEY = null;
    public static final String URL_LIST_SUBTITLE_KEY = null;
    public static final String URL_LIST_URLS_KEY = null;
    @Nullable
    public final String title;
    @Nullable
    public final String subtitle;
    @Nullable
    public final List<Uri> uris;
    static {
        StringDecoder.load(UriListPayload.class, 451);
    }
    public UriListPayload(@Nullable String title, @Nullable String subtitle, @Nullable List<Uri> uris)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.uris = uris;
    }

    @NonNull
    public static UriListPayload fromBundle(@NonNull Bundle bundle) {
        // No entry is checked, so an empty Bundle gives a payload whose three fields are all null.
        return new UriListPayload(bundle.getString(StringDecoder.decode(30537)), bundle.getString(StringDecoder.decode(30538)), bundle.getParcelableArrayList(StringDecoder.decode(30539)));
    }

    @NonNull
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(StringDecoder.decode(30540), this.title);
        bundle.putString(StringDecoder.decode(30541), this.subtitle);
        List<Uri> list = this.uris;
        if (list != null) {
            // Copied into an ArrayList because putParcelableArrayList takes an ArrayList; when the
            // list is null the key is left out.
            ArrayList parcelableArrayList = new ArrayList(list);
            bundle.putParcelableArrayList(StringDecoder.decode(30542), parcelableArrayList);
        }
        return bundle;
    }
}
