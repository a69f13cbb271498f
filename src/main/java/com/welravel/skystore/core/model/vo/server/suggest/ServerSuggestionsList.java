/*
 * Holds a response's suggestion strings together with its ServerMeta block, both stored as given;
 * the private constructor leaves both null.
 */
package com.welravel.skystore.core.model.vo.server.suggest;

import com.welravel.skystore.core.model.vo.server.ServerMeta;

import java.util.List;

public class ServerSuggestionsList {

    private List<String> content;
    private ServerMeta meta;

    private ServerSuggestionsList(){
    }

    public ServerSuggestionsList(List<String> content, ServerMeta meta) {
        this.content = content;
        this.meta = meta;
    }

    public List<String> getContent() {
        return content;
    }

    public ServerMeta getMeta() {
        return meta;
    }
}
