/*
 * Static factories for the filtering page and its screen, used from outside the package to get a
 * FilteringScreen.
 */
package com.welravel.skystore.presentation.filteringpage;

import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.phenix.model.vo.Template;

public class Module {


    public static FilteringPage filteringPage() {
        return new FilteringPage();
    }

    /**
     * Passes its arguments straight to the FilteringScreen constructor, which snapshots options
     * already selected in the template.
     */
    public static FilteringScreen filteringOptionsScreen(Template listTemplate,
                                                         ContentType contentType, float filterButtonPosition) {
        return new FilteringScreen(listTemplate, contentType, filterButtonPosition);
    }
}
