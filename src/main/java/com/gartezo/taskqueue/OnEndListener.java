/*
 * Callback run on the manager's thread when the queue empties or is stopped.
 */
package com.gartezo.taskqueue;

public interface OnEndListener {
	public void OnEnd();
}
