/*
 * Holds the packshot size entries parsed from a UI config JSON and resolves a PackshotType to the
 * Size for the current device class. getPackshotSizeWithName scans packshotSizes by name, picks
 * the phone or tablet Size through getScreenSize, and remembers the answer per type. Only the list
 * goes into a Parcel. The cache starts empty in every new instance, including one rebuilt from a
 * Parcel.
 */
package com.welravel.skystore.core.phenix.devtools.admin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.util.ScreenSize;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * NON_EMPTY makes Jackson leave out a null or empty packshotSizes when it writes this object.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ConfigUI implements Parcelable{

    public static final Creator<ConfigUI> CREATOR = new Creator<ConfigUI>() {
        @Override
        public ConfigUI createFromParcel(Parcel in) {
            return new ConfigUI(in);
        }

        @Override
        public ConfigUI[] newArray(int size) {
            return new ConfigUI[size];
        }
    };

    public ArrayList<PackshotSize> packshotSizes;
    /**
     * Each resolved type keeps its first Size for the object's lifetime, so later lookups for that
     * type do not check the screen size again.
     */
    private final HashMap<PackshotType, Size> cache = new HashMap<>();

    public ConfigUI(ArrayList<PackshotSize> packshotSizes) {
        this.packshotSizes = packshotSizes;
    }

    public ConfigUI() {
    }

    protected ConfigUI(Parcel in) {
        // Restores only the list, in the same form writeToParcel writes it; the cache is not
        // carried across.
        packshotSizes = in.createTypedArrayList(PackshotSize.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(packshotSizes);
    }

    /**
     * The entry name must equal the enum constant name exactly, e.g. packshotPDP matches only an
     * entry named "packshotPDP". The first match wins. No match returns null, which is not cached,
     * so the list is scanned again on the next call.
     */
    public Size getPackshotSizeWithName(PackshotType type) {
        if (cache.containsKey(type)) {
            return cache.get(type);
        }
        for (PackshotSize packshotSize : packshotSizes) {
            if (packshotSize.getName().equals(type.name())) {
                Size result = getScreenSize(packshotSize);
                cache.put(type, result);
                return result;
            }
        }
        return null;
    }

    private Size getScreenSize(PackshotSize packshotSize) {
        // Any screen size other than PHONE falls through to the tablet size.
        if (ScreenSizeModule.screenSize() == ScreenSize.PHONE) {
            return packshotSize.getPhone();
        }
        return packshotSize.getTablet();
    }

    public enum PackshotType {
        packshotDownload,
        packshotPDP,
        packshotSearch,
        packshotCatalog,
        packshotPromo,
        packshotMovieBoxset,
        packshotEpisode,
        packshotWatchNextMain,
        packshotWatchNextMini,
        packshotChromecast,
    }

}
