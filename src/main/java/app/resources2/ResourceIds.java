/*
 * Groups mutable int resource ids into non-instantiable nested classes, one per resource kind.
 * Most groups have a static block that passes the class and its own number to
 * StringDecoder.initClass; DrawableIds and raw have none. No field here is final, so any code can
 * reassign the ids.
 */
package app.resources2;

import strings.StringDecoder;

public final class ResourceIds {
    private ResourceIds() {
    }

    /**
     * None of these fields has an initializer, so each reads 0 unless something assigns it.
     */
    public static final class StringIds {
        public static int idOne;
        public static int idTwo;
        public static int idThree;
        public static int idFour;
        public static int idFive;
        /**
         * The device capability lists bundled for Fire TV, Android TV and other devices (raw
         * resources), under the names the SDK's capabilities module reads.
         */
        public static int fireTv;
        public static int androidTv;
        public static int other;

        private StringIds() {
        }

        static {
            StringDecoder.initClass(StringIds.class, 169);
        }
    }

    public static final class DimenIds {
        public static int idOne;
        public static int idTwo;
        public static int idThree;
        public static int idFour;
        public static int idFive;
        public static int idSix;

        private DimenIds() {
        }

        static {
            StringDecoder.initClass(DimenIds.class, 166);
        }
    }

    public static final class LayoutIds {
        public static int idOne;
        public static int idTwo;
        public static int idThree;
        public static int idFour;
        public static int idFive;
        public static int idSix;
        public static int idSeven;
        public static int idEight;
        public static int idNine;
        public static int idTen;
        public static int idEleven;
        public static int idTwelve;
        public static int idThirteen;

        private LayoutIds() {
        }

        static {
            StringDecoder.initClass(LayoutIds.class, 208);
        }
    }

    public static final class StyleIds {
        public static int styleId;

        private StyleIds() {
        }

        static {
            StringDecoder.initClass(StyleIds.class, 878);
        }
    }

    public static final class ColorIds {
        public static int colorId;

        private ColorIds() {
        }

        static {
            StringDecoder.initClass(ColorIds.class, 876);
        }
    }

    public static final class DrawableIds {
        /**
         * The only id given a value in source: a one-element array whose element, like the field
         * itself, can still be overwritten.
         */
        public static int[] styleableIds = {2130969072};
        public static int itemId;

        private DrawableIds() {
        }
    }

    /**
     * Raw resources under the name the SDK's remote configuration module reads (idThree: its
     * default configuration payload). Like DrawableIds, nothing assigns them here, so they stay 0.
     */
    public static final class raw {
        public static int idThree;

        private raw() {
        }
    }
}
