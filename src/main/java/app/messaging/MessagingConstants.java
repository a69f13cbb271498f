/*
 * Empty holder class with no members that cannot be instantiated, because its only constructor is
 * private.
 */
package app.messaging;

public final class MessagingConstants {
    private MessagingConstants() {}
}
