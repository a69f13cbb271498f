/*
 * Holds one ServerTextValue as its content behind a getter; the private no-arg constructor leaves
 * content null and is reachable only inside the class or by reflection.
 */
package com.welravel.skystore.core.model.vo.server.faq;

import com.welravel.skystore.core.model.vo.server.legal.ServerTextValue;

public class ServerCompatibleDevices {
    private ServerTextValue content;

    private ServerCompatibleDevices(){}

    public ServerCompatibleDevices(ServerTextValue content) {
        this.content = content;
    }

    public ServerTextValue getContent() {
        return content;
    }
}
