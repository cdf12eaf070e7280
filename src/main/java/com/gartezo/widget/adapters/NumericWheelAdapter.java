/*
 * Maps an item index to a number by adding minValue. With min 5 and max 9 there are 9 - 5 + 1 = 5
 * items, and item 2 reads "7".
 */
package com.gartezo.widget.adapters;

import android.content.Context;

/**
 * The whole numbers from min to max; item 0 is min.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		return String.valueOf(minValue + index);
	}
}
