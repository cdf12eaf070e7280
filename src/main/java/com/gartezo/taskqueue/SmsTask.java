/*
 * Sends one SMS and, after a fixed delay, tells its TaskManager to move to the next queued task.
 * The owner sets the number, the text and the manager, then calls Start; Stop cancels the pending
 * advance. Send errors are caught inside sendSMS, so the delayed advance is still scheduled after
 * a failed send.
 */
package com.gartezo.taskqueue;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;

public class SmsTask {

	String host_number;
	String post_msg;
	TaskManager m_MainHandler;
	/**
	 * Delay in milliseconds, 30 * 1000 = 30000, before the manager's Next is called.
	 */
	int postDelay = 30 * 1000;
	String SENT = "SMS_SENT";
	String DELIVERED = "SMS_DELIVERED";

	/**
	 * Built when the task is constructed, so it posts to that thread's Looper; constructing a task
	 * on a thread without a Looper throws.
	 */
	Handler hanlder = new Handler();
	Context context;

	public SmsTask(Context ct) {
		this.context = ct;
	}

	// Moves on to the next queued task once the delay has passed
	Runnable delayRunnable = new Runnable() {

		@Override
		public void run() {
			if (m_MainHandler != null) {
				m_MainHandler.Next();
			}
		}
	};

	public void SetHanlder(TaskManager hanlder) {
		this.m_MainHandler = hanlder;
	}

	public void setHostNumber(String number) {
		this.host_number = number;
	}

	public void setPostMSG(String meg) {
		this.post_msg = meg;
	}

	public void Start() {

		// With no manager set, Start does nothing: no SMS is sent and no delayed advance is
		// scheduled.
		if (m_MainHandler != null) {
			sendSMS(host_number, post_msg);
			hanlder.postDelayed(delayRunnable, postDelay);
		}

	}

	public void Stop() {
		if (m_MainHandler != null) {

			// Removes only the pending advance; an SMS already handed to SmsManager is not
			// recalled.
			hanlder.removeCallbacks(delayRunnable);
		}
	}

	@Override
	public String toString() {
		String host_number = "host_number:" + this.host_number + "\r\n";

		String post_msg = "post_msg:" + this.post_msg + "\r\n";
		return "SmsTask" + "\r\n" + host_number + post_msg;
	}

	// 发送短信
	private void sendSMS(String phoneNumber, String message) {
		try {

			// 创建一个PendingIntent对象
			PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
					new Intent(SENT), 0);
			// 创建一个PendingIntent对象
			PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
					new Intent(DELIVERED), 0);
			// 获取短信管理器
			SmsManager sms = SmsManager.getDefault();
			// 发送短信
			sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
