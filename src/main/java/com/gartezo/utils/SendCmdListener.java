package com.gartezo.utils;

import com.gartezo.s3alarm.MainHost;

/**
 * Implemented by the activity that holds the tab fragments; the fragments hand it the command a
 * user picked.
 */
public interface SendCmdListener {
	public void onSendCmdListener(MainHost.MainHostCmd cmd);
}
