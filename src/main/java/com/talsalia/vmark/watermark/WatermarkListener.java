/*
 * Callback interface for item-list changes and task events.
 */
package com.talsalia.vmark.watermark;

import java.util.EventListener;

public 
interface WatermarkListener extends EventListener {

	void onItemsChanged(ItemsChangedEvent e);
	
	void onTaskChanged(TaskEvent e);
}
