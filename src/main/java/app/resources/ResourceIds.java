/*
 * Groups int fields into six nested holder classes: strings, styles, drawables, dimensions,
 * identifiers and layouts. Each holder's static initializer passes its own class and a different
 * number to i_2.a, so that call runs the first time any field of that holder is read or written.
 * Private constructors keep the outer class and the holders from being instantiated.
 */
package app.resources;

import cl.i_2;

public final class ResourceIds {

	public static final class Strings {
		/**
		 * Non-final, so reads are not inlined at compile time and always trigger Strings'
		 * initializer first; the value is 0 until something assigns it.
		 */
		public static int stringOne;
		public static int stringTwo;
		public static int stringThree;
		public static int stringFour;

		static {
			i_2.a(Strings.class, 832);
		}

		private Strings() {
		}
	}

	public static final class Styles {
		public static int styleDefault;

		static {
			i_2.a(Styles.class, 816);
		}

		private Styles() {
		}
	}

	public static final class Drawables {
		public static int drawableBackground;
		public static int drawableIcon;

		static {
			i_2.a(Drawables.class, 833);
		}

		private Drawables() {
		}
	}

	public static final class Dimensions {
		public static int dimensionMargin;
		public static int dimensionPadding;
		public static int dimensionHeight;
		public static int dimensionWidth;

		static {
			i_2.a(Dimensions.class, 815);
		}

		private Dimensions() {
		}
	}

	public static final class Identifiers {
		public static int identifierOne;
		public static int identifierTwo;
		public static int identifierThree;
		public static int identifierFour;
		public static int identifierFive;

		static {
			i_2.a(Identifiers.class, 835);
		}

		private Identifiers() {
		}
	}

	public static final class Layouts {
		public static int layoutMain;
		public static int layoutItem;

		static {
			i_2.a(Layouts.class, 836);
		}

		private Layouts() {
		}
	}

	private ResourceIds() {
	}
}
