/*
 * Has only a private constructor, so no other class can create an instance.
 */
package com.sky.core.player.sdk.addon.conviva;

public final class ConvivaSupport {

    private ConvivaSupport() {
    }
}
