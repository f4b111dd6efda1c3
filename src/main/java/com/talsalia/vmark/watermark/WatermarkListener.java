package com.talsalia.vmark.watermark;

import java.util.EventListener;

public 
interface WatermarkListener extends EventListener {

	void onStarted(ItemsChangedEvent e);
	
	void onFailed(TaskEvent e);
}
