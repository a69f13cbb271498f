/*
 * Three priority levels declared HIGH down to LOW, so ordinal zero is highest.
 */
package com.android.volley.toolbox;

public enum PrunePriority {HIGH, MEDIUM, LOW}
