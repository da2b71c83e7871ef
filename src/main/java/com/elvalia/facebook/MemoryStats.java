/*
 * Estimates the bytes left to the app from Java runtime and native heap figures.
 */
package com.elvalia.facebook;

import android.os.Debug;

public class MemoryStats {

	public static double getAvailableMemory() {
		double max = Runtime.getRuntime().maxMemory();
		double total = Runtime.getRuntime().totalMemory();
		double native_alloc = Debug.getNativeHeapAllocatedSize();
		double free = Runtime.getRuntime().freeMemory();
		
		// Heap limit minus Java heap in use (total minus free) minus native allocation; the result
		// can be negative.
		double calculated = max-(total-free)-native_alloc;

		return calculated;
	}

}
