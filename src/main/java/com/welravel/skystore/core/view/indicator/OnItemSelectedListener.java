/*
 * Declares one callback that receives an int count.
 */
package com.welravel.skystore.core.view.indicator;

public interface OnItemSelectedListener {
	void setItemSelectedCount(final int count);
}
