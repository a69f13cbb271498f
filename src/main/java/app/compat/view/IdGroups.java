/*
 * Five holder classes of public static int fields, each filling its own fields once through
 * StringDecoder.loadFields in a static initializer. Reading any field first initializes its
 * holder, so the load runs before the value is used. The private constructors stop the holders
 * from being instantiated, but the fields are not final, so code elsewhere can still assign them.
 */
package app.compat.view;

import strings.StringDecoder;

public final class IdGroups {

    private IdGroups() {}

    public static final class PrimaryIds {
        public static int first;
        public static int second;
        public static int third;
        public static int fourth;

        static {
            // Each holder passes its own class and a different number, so each group is loaded
            // separately.
            StringDecoder.loadFields(PrimaryIds.class, 458);
        }

        private PrimaryIds() {}
    }

    public static final class SecondaryIds {
        public static int first;
        public static int second;
        public static int third;
        public static int fourth;

        static {
            StringDecoder.loadFields(SecondaryIds.class, 455);
        }

        private SecondaryIds() {}
    }

    public static final class TertiaryIds {
        public static int first;
        public static int second;
        public static int third;
        public static int fourth;
        public static int fifth;
        public static int sixth;
        public static int seventh;

        static {
            StringDecoder.loadFields(TertiaryIds.class, 167);
        }

        private TertiaryIds() {}
    }

    public static final class QuaternaryIds {
        public static int first;
        public static int second;

        static {
            StringDecoder.loadFields(QuaternaryIds.class, 931);
        }

        private QuaternaryIds() {}
    }

    public static final class QuinaryIds {
        public static int first;

        static {
            StringDecoder.loadFields(QuinaryIds.class, 1015);
        }

        private QuinaryIds() {}
    }
}
