/*
 * Holds the menu list, the settings list, a structured settings item and a config dictionary,
 * assigned once from a Builder. The constructor stores the builder's references as given, and
 * getMenuPos searches the menu list for the first entry with a given content type.
 */
package com.welravel.skystore.core.model.vo.client;

import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;

import java.util.Dictionary;
import java.util.List;

public class MenuContentVO {

    private final List<MenuItemVO> menu;
    private final List<MenuItemVO> settings;
    private final MenuItemVO settingsStructured;
    private final Dictionary<String, ConfigItemVO> configs;

    /**
     * Any builder field left unset becomes null here.
     */
    private MenuContentVO(Builder builder) {
        menu = builder.menu;
        settings = builder.settings;
        settingsStructured = builder.settingsStructured;
        configs = builder.configs;
    }

    public List<MenuItemVO> getMenu() {
        return menu;
    }

    public List<MenuItemVO> getSettings() {
        return settings;
    }

    public MenuItemVO getSettingsStructured() {
        return settingsStructured;
    }

    public Dictionary<String, ConfigItemVO> getConfigs() {
        return configs;
    }

    public int getMenuPos(ContentType contentType){
        return getMenuPosForContentType(menu, contentType);
    }

    /**
     * Returns the index of the first item whose content type is the same constant, or -1 when the
     * list is null, empty or has no match; for a menu of types [X, Y, Y] and a search for Y the
     * result is 1. A null element in the list throws on getContentType.
     */
    private static int getMenuPosForContentType(List<MenuItemVO> menuItems, ContentType contentType) {
        if (menuItems != null && menuItems.size() > 0) {
            for (int i = 0; i < menuItems.size(); i++) {
                MenuItemVO menuItemVO = menuItems.get(i);
                if (menuItemVO.getContentType() == contentType) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Each setter returns the same Builder, so calls chain and later calls overwrite earlier ones.
     */
    public static class Builder {
        private List<MenuItemVO> menu;
        private List<MenuItemVO> settings;
        private MenuItemVO settingsStructured;
        private Dictionary<String, ConfigItemVO> configs;

        public static Builder aMenuContentVO() {
            return new Builder();
        }

        public Builder menu(List<MenuItemVO> menu) {
            this.menu = menu;
            return this;
        }

        public Builder settings(List<MenuItemVO> settings) {
            this.settings = settings;
            return this;
        }

        public Builder settingsStructured(MenuItemVO settingsStructured) {
            this.settingsStructured = settingsStructured;
            return this;
        }

        public Builder configs(Dictionary<String, ConfigItemVO> configs) {
            this.configs = configs;
            return this;
        }

        public MenuContentVO build() {
            return new MenuContentVO(this);
        }
    }
}
