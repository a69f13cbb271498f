/*
 * Supplies the layout, the tab order and an indicator for the My Library screen.
 * getMyLibraryTabArray builds the tab order, and getMyLibraryTabsIndexes turns that order into a
 * lookup from each tab's enum ordinal to its position on screen. The indicator for downloads is
 * created new on each call from module-provided resources, a list position adjuster and a time
 * formatter.
 */
package com.welravel.skystore.core.util;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.enumeration.MyLibraryTab;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.util.time.TimeFormatterModule;
import com.welravel.skystore.core.module.view.ListPositionAdjusterModule;
import com.welravel.skystore.core.view.indicator.MyLibraryDownloadsViewIndicator;
import com.welravel.skystore.core.view.indicator.MyLibraryIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class MyLibraryUtils {

    /**
     * The same map instance is reused and refilled by each getMyLibraryTabsIndexes call.
     */
    private final Map<Integer, Integer> indexMap = new HashMap<>();

    public int getMyLibraryDownloadsLayoutId() {
        return R.layout.fragment_my_library_downloads;
    }

    /**
     * The preferences are read with the default tabs as the fallback. The returned array is built
     * from the fixed default list, so it is always MOVIES, ENTERTAINMENT, DOWNLOADS, in that
     * order.
     */
    public MyLibraryTab[] getMyLibraryTabArray() {
        List<String> defaultTabs = Arrays.asList(MyLibraryTab.MOVIES.name(), MyLibraryTab.ENTERTAINMENT.name(), MyLibraryTab.DOWNLOADS.name());
        SkyPreferencesModule.skyPreferences().getStringSet("TABS", new LinkedHashSet<>(defaultTabs));
        List<MyLibraryTab> myLibraryTabList = new ArrayList<>();

        for (String tab : defaultTabs) {
            myLibraryTabList.add(MyLibraryTab.valueOf(tab));
        }

        return myLibraryTabList.toArray(new MyLibraryTab[myLibraryTabList.size()]);
    }

    /**
     * The map is cleared and refilled on every call, so a map returned earlier changes too. Each
     * key is a tab's ordinal and each value is its index in the tab array.
     */
    public Map<Integer, Integer> getMyLibraryTabsIndexes() {
        indexMap.clear();
        MyLibraryTab[] tabs = getMyLibraryTabArray();

        for (int i = 0; i < tabs.length; i++) {
            indexMap.put(tabs[i].ordinal(), i);
        }
        return indexMap;
    }

    public MyLibraryIndicator myLibraryDownloadsIndicator() {
        return new MyLibraryDownloadsViewIndicator(MainAppModule.resources(), ListPositionAdjusterModule.listPositionAdjuster(), TimeFormatterModule.timeFormatter());
    }
}
