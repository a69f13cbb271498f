/*
 * Has a private constructor and no members, so no outside code can create an instance.
 */
package com.russhwolf.settings;

public final class t_2 {

    private t_2() {
    }
}
