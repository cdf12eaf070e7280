/*
 * Declares one callback, OnStop, which takes no arguments and returns nothing.
 */
package com.gartezo.taskqueue;

// 停止任务
public interface OnStopListener {
	public void OnStop();
}
