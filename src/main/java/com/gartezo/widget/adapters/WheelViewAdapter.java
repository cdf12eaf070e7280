package com.gartezo.widget.adapters;

/**
 * The items a WheelView turns through, as text.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);
}
