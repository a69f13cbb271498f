/*
 * Groups one mutable static int in a nested holder whose static initializer calls i_2.a.
 */
package app.constants;

import cl.i_2;

public final class Ids {

	public static final class Values {
		public static int value;

		static {
			i_2.a(Values.class, 662);
		}

		private Values() {
		}
	}

	private Ids() {
	}
}
