package com.welravel.skystore.core.model.checker;

public interface EmailChecker {

	// checks whether a given e-mail is valid
	boolean isValidEmailAddress(String email);
}
