/*
 * Wraps one attempts count as a boxed Integer, so the getter can return null.
 */
package com.welravel.skystore.core.model.vo.server;

public class ServerContentData {
    public Integer availableAttempts;

    public Integer getAvailableAttempts() {
        return availableAttempts;
    }
}
