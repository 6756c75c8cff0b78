/*
 * Lets a list cell's holder carry its own click action, as TopicItemHolder does.
 */
package com.belnetia.android.adapters;

public interface BaseHoloer {
	
	void onItemClick();
	
}
