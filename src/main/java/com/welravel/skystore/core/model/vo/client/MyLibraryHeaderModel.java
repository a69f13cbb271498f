package com.welravel.skystore.core.model.vo.client;

/**
 * A section header among the items of the library grid.
 */
public class MyLibraryHeaderModel {
    private final String headerText;

    public MyLibraryHeaderModel(String headerText) {
        this.headerText = headerText;
    }

    public String getHeaderText() {
        return headerText;
    }
}
