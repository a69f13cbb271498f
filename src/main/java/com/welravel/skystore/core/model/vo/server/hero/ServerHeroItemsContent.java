/*
 * Wraps one ServerHeroItemList under a content field; the private no-arg constructor leaves it
 * null.
 */
package com.welravel.skystore.core.model.vo.server.hero;

@Deprecated
public class ServerHeroItemsContent {
    private ServerHeroItemList content;

    public ServerHeroItemsContent(ServerHeroItemList content) {
        this.content = content;
    }

    private ServerHeroItemsContent(){}

    public ServerHeroItemList getContent() {
        return content;
    }
}
