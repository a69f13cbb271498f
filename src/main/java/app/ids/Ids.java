package app.ids;

import strings.StringDecoder;

public final class Ids {

    private Ids() {
    }

    /**
     * Holder class whose first load runs the single decode call below; it is never instantiated.
     */
    public static final class Key {
        public static int classId;

        static {
            // Hands this class to the decoder once, when it is first loaded.
            StringDecoder.decode(Key.class, 0x3f4);
        }

        private Key() {
        }
    }
}
