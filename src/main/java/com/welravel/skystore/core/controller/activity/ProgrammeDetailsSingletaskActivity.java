/*
 * Adds nothing to ProgrammeDetailsActivity; it is a second activity class with identical
 * behaviour.
 */
package com.welravel.skystore.core.controller.activity;

public class ProgrammeDetailsSingletaskActivity extends ProgrammeDetailsActivity {

}
