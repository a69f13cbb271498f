package app.payload;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.O_2;
import androidx.annotation.Q_2;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public final class UriListPayload {
    public static final String URL_LIST_TITLE_KEY = null;
    public static final String URL_LIST_SUBTITLE_KEY = null;
    public static final String URL_LIST_URLS_KEY = null;
    @Q_2
    public final String title;
    @Q_2
    public final String subtitle;
    @Q_2
    public final List<Uri> uris;
    static {
        // Static initialization runs this once, before fromBundle or toBundle can call decode.
        StringDecoder.load(UriListPayload.class, 451);
    }
    public UriListPayload(@Q_2 String the_string, @Q_2 String str1, @Q_2 List<Uri> the_List)
    {
        this.title = the_string;
        this.subtitle = str1;
        this.uris = the_List;
    }

    @O_2
    public static UriListPayload fromBundle(@O_2 Bundle bundle) {
        // Missing keys yield null fields, and nothing is validated here.
        return new UriListPayload(bundle.getString(StringDecoder.decode(30537)), bundle.getString(StringDecoder.decode(30538)), bundle.getParcelableArrayList(StringDecoder.decode(30539)));
    }

    @O_2
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(StringDecoder.decode(30540), this.title);
        bundle.putString(StringDecoder.decode(30541), this.subtitle);
        List<Uri> list = this.uris;
        // A null list writes no key, so fromBundle reads it back as null.
        if (list != null) {
            // Copied into an ArrayList because the Bundle setter takes that type.
            ArrayList parcelableArrayList = new ArrayList(list);
            bundle.putParcelableArrayList(StringDecoder.decode(30542), parcelableArrayList);
        }
        return bundle;
    }
}
