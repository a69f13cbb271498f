package com.welravel.skystore.obfuscation;

public class DummyClass {
	private static final String DUMMY_TEST = "TEST";

	/**
	 * The output includes the runtime class name, so it changes if this class is renamed.
	 */
	public static String runTest() {
		return DummyClass.class.getName() + " :: " + DUMMY_TEST;
	}

	// The simple name only changes when the class has been obfuscated
	public static boolean isObfuscated() {
		return !(DummyClass.class.getSimpleName().equals("DummyClass"));
	}
}
