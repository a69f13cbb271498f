/*
 * Maps true to On and false to Off, so Indeterminate never results.
 */
package app.state

fun fromBoolean(value: Boolean): TriState = if (value) TriState.On else TriState.Off
