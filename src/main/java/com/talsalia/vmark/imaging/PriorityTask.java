package com.talsalia.vmark.imaging;

// Interface to compare priority of task
public interface PriorityTask extends Runnable
	{
	// Priority of task, bigger number runs before smaller one
	int priority();
	}
