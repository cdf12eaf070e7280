/*
 * Callback run on the manager's thread after Start begins the first queued task.
 */
package com.gartezo.taskqueue;

public interface OnBeginListener {
	public void OnStart();
}
