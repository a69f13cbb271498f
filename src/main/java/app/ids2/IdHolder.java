/*
 * Non-instantiable holder of one mutable int id in a nested class whose static block calls
 * StringDecoder.initClass.
 */
package app.ids2;

import strings.StringDecoder;

public final class IdHolder {
    private IdHolder() {
    }

    public static final class MiscIds {
        public static int itemId;

        private MiscIds() {
        }

        static {
            StringDecoder.initClass(MiscIds.class, 402);
        }
    }
}
