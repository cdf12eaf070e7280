/*
 * Lets the user edit nine zone names of the selected alarm host and send them to the host by SMS.
 * The names load from the BSystemDB host row picked by the application's m_HostId. On OK they are
 * length-checked, written back to the database and queued as nine SMS tasks on TaskManager, whose
 * begin and end callbacks show and hide a spinner. A receiver, active only between onResume and
 * onPause, collects replies from the host's number and uses each one to advance the queue, showing
 * the final reply in a dialog.
 */
package com.gartezo.s3alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartezo.beans.HostInfo;
import com.gartezo.beans.MySMS;
import com.gartezo.database.BSystemDB;
import com.gartezo.smscmd.Command;
import com.gartezo.taskqueue.OnBeginListener;
import com.gartezo.taskqueue.OnEndListener;
import com.gartezo.taskqueue.SmsTask;
import com.gartezo.taskqueue.TaskManager;

import java.util.concurrent.LinkedBlockingQueue;

public class SubSetting1 extends Activity implements View.OnClickListener,
		OnBeginListener, OnEndListener {

	/**
	 * Id passed to showDialog and handled in onCreateDialog and onPrepareDialog for the dialog
	 * that shows the host's reply.
	 */
	private static final int DIALOG_MSG = 1;
	EditText et_zone1, et_zone2, et_zone3, et_zone4, et_zone5, et_zone6,
			et_zone7, et_zone8, et_zone9;
	Command postCmd;
	BSystemDB bdb;

	TaskManager taskManager;
	/**
	 * Non-null only while the activity is resumed; uninitRevicer checks for null so a receiver is
	 * never unregistered twice.
	 */
	Setting1SMSreceiver rev = null;
	/**
	 * Spinner created once in initData and reused for every send; OnStart shows it and OnEnd
	 * dismisses it.
	 */
	ProgressDialog dialog;

	/**
	 * Back pressed on the spinner stops the task queue; returning false does not consume the key,
	 * so the dialog still handles it as usual.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				taskManager.Stop();
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_setting1);
		initData();
	}

	void initData() {

		et_zone1 = (EditText) findViewById(R.id.et_zone1);
		et_zone2 = (EditText) findViewById(R.id.et_zone2);
		et_zone3 = (EditText) findViewById(R.id.et_zone3);

		et_zone4 = (EditText) findViewById(R.id.et_zone4);
		et_zone5 = (EditText) findViewById(R.id.et_zone5);

		et_zone6 = (EditText) findViewById(R.id.et_zone6);
		et_zone7 = (EditText) findViewById(R.id.et_zone7);
		et_zone8 = (EditText) findViewById(R.id.et_zone8);

		et_zone9 = (EditText) findViewById(R.id.et_zone9);

		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.wait));
		dialog.setIndeterminate(false);
		dialog.setOnKeyListener(onKeyListener);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});

		// The activity registers itself for both callbacks, so the spinner follows the start and
		// end of the queue.
		taskManager = new TaskManager(getApplicationContext());
		taskManager.SetOnBeginListener(this);
		taskManager.SetOnEndListener(this);

		postCmd = new Command(getApplicationContext());
		bdb = new BSystemDB(getApplicationContext());

		// Fills the fields from the stored host; this must come after bdb is created because
		// getMHost queries it.
		SetZone(getMHost());

		// Keeps the screen on for as long as this window is shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_ok:
			PostZone(getMHost());
			break;

		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * Validates, saves and sends the nine names; nothing is saved or sent unless every name passes
	 * the length check.
	 */
	void PostZone(HostInfo host) {
		String str_zone1,str_zone2,str_zone3,str_zone4,str_zone5,str_zone6,str_zone7,str_zone8,str_zone9;
		
		str_zone1 = et_zone1.getText().toString().trim();
		str_zone2 = et_zone2.getText().toString().trim();
		str_zone3 = et_zone3.getText().toString().trim();

		str_zone4 = et_zone4.getText().toString().trim();
		str_zone5 = et_zone5.getText().toString().trim();
		str_zone6 = et_zone6.getText().toString().trim();

		str_zone7 = et_zone7.getText().toString().trim();
		str_zone8 = et_zone8.getText().toString().trim();
		str_zone9 = et_zone9.getText().toString().trim();
		
		
		// Each zone name may be at most 10 characters long
		if( str_zone1.length()>10|
			str_zone2.length()>10|
			str_zone3.length()>10|
			str_zone4.length()>10|
			str_zone5.length()>10|
			str_zone6.length()>10|
			str_zone7.length()>10|
			str_zone8.length()>10|
			str_zone9.length()>10
				)
		{
			// Any single field over the limit aborts: an 11-character name shows the notice and
			// returns, while exactly 10 characters is accepted. '|' evaluates all nine tests,
			// which gives the same result as '||'.
			Toast.makeText(getApplicationContext(), R.string.zonenotice, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The host object is updated in memory and then persisted, so the database holds the new
		// names even if no reply ever arrives.
		host.setZone1(str_zone1);
		host.setZone2(str_zone2);
		host.setZone3(str_zone3);
		host.setZone4(str_zone4);
		host.setZone5(str_zone5);
		host.setZone6(str_zone6);
		host.setZone7(str_zone7);
		host.setZone8(str_zone8);
		host.setZone9(str_zone9);

		bdb.UpdateHost(host);

		// One task per zone, each addressed to the host's number and queued in zone order 1 to 9;
		// an empty name still produces a task.
		LinkedBlockingQueue<SmsTask> list = new LinkedBlockingQueue<SmsTask>();
		SmsTask task_zone1 = taskManager.BulidTask(host.getHost_number(), postCmd.CmdZone1(str_zone1));
		SmsTask task_zone2 = taskManager.BulidTask(host.getHost_number(), postCmd.CmdZone2(str_zone2));
		SmsTask task_zone3 = taskManager.BulidTask(host.getHost_number(), postCmd.CmdZone3(str_zone3));
		SmsTask task_zone4 = taskManager.BulidTask(host.getHost_number(), postCmd.CmdZone4(str_zone4));
		SmsTask task_zone5 = taskManager.BulidTask(host.getHost_number(), postCmd.CmdZone5(str_zone5));
		SmsTask task_zone6 = taskManager.BulidTask(host.getHost_number(), postCmd.CmdZone6(str_zone6));
		SmsTask task_zone7 = taskManager.BulidTask(host.getHost_number(), postCmd.CmdZone7(str_zone7));
		SmsTask task_zone8 = taskManager.BulidTask(host.getHost_number(), postCmd.CmdZone8(str_zone8));
		SmsTask task_zone9 = taskManager.BulidTask(host.getHost_number(), postCmd.CmdZone9(str_zone9));

		list.add(task_zone1);

		list.add(task_zone2);

		list.add(task_zone3);

		list.add(task_zone4);

		list.add(task_zone5);

		list.add(task_zone6);

		list.add(task_zone7);

		list.add(task_zone8);

		list.add(task_zone9);

		taskManager.AddTaskQueue(list);

		// The queue is filled before it starts; after that, DoWork in the receiver moves it on one
		// reply at a time.
		taskManager.Start();
	}

	/**
	 * Copies stored names into the fields; a null name leaves that field as the layout defines it.
	 */
	void SetZone(HostInfo host) {
		if (host.getZone1() != null) {
			et_zone1.setText(host.getZone1());
		}
		if (host.getZone2() != null) {
			et_zone2.setText(host.getZone2());
		}
		if (host.getZone3() != null) {
			et_zone3.setText(host.getZone3());
		}

		if (host.getZone4() != null) {
			et_zone4.setText(host.getZone4());
		}
		if (host.getZone5() != null) {
			et_zone5.setText(host.getZone5());
		}

		if (host.getZone6() != null) {
			et_zone6.setText(host.getZone6());
		}
		if (host.getZone7() != null) {
			et_zone7.setText(host.getZone7());
		}
		if (host.getZone8() != null) {
			et_zone8.setText(host.getZone8());
		}

		if (host.getZone9() != null) {
			et_zone9.setText(host.getZone9());
		}
	}

	/**
	 * Closes the database and stops any pending sends so that no task keeps running after the
	 * activity is gone.
	 */
	@Override
	protected void onDestroy() {
		if (bdb != null) {
			bdb.Close();
		}
		if (taskManager != null) {
			taskManager.Stop();
		}
		super.onDestroy();
	}

	@Override
	public void OnEnd() {
		dialog.dismiss();
	}

	@Override
	public void OnStart() {
		dialog.show();
	}

	/**
	 * The filter matches both the custom action and the system SMS_RECEIVED action, but onReceive
	 * acts only on the latter.
	 */
	private void initRevicer() {
		IntentFilter itFilter = new IntentFilter(
				Setting1SMSreceiver.BroadcastReceiver);
		itFilter.addAction(Setting1SMSreceiver.mACTION);
		rev = new Setting1SMSreceiver();

		this.registerReceiver(rev, itFilter);
	}

	private void uninitRevicer() {
		if (rev != null) {
			this.unregisterReceiver(rev);
			rev = null;
		}
	}

	/**
	 * Registration follows the resumed state, so replies that arrive while this screen is paused
	 * are not handled here.
	 */
	@Override
	protected void onResume() {
		initRevicer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		uninitRevicer();
		super.onPause();
	}

	/**
	 * Looks up the host whose id the application holds; it queries the database on every call,
	 * including once per message part in the receiver.
	 */
	HostInfo getMHost() {
		MyApp app = ((MyApp) this.getApplication());
		HostInfo host = bdb.QueryHostById(app.m_HostId);
		return host;
	}

	/**
	 * Text of the last host reply; DoWork sets it just before showDialog so that onCreateDialog
	 * can display it.
	 */
	String m_ReviceMsg = null;

	/**
	 * Removing the managed dialog makes the next showDialog go through onCreateDialog again, so
	 * the text comes from the current m_ReviceMsg instead of a cached dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_MSG:

			removeDialog(id);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_MSG:
			// With no reply text the method returns null and no dialog is built.
			if (m_ReviceMsg != null) {
				View dialogView = LayoutInflater.from(this).inflate(
						R.layout.dialog_message, null);
				TextView text_message = (TextView) dialogView
						.findViewById(R.id.tv_message);
				text_message.setText(m_ReviceMsg);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.dialognotice)
						.setView(dialogView)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// OK closes the whole settings screen; Cancel only
										// dismisses the dialog.
										finish();
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create();
			}
			break;
		}
		return dialog;
	}

	public class Setting1SMSreceiver extends BroadcastReceiver {
		public static final String BroadcastReceiver = "com.ssg.broadcast.SMSreceiver";
		private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";

		@Override
		public void onReceive(Context ct, Intent it) {
			if (it.getAction().equals(mACTION)) {
				Bundle bundle = it.getExtras();
				if (bundle != null) {
					Object myOBJpdus[] = (Object[]) bundle.get("pdus");
					// Each PDU is one part of a possibly multi-part message; all parts are decoded
					// before any sender is matched.
					SmsMessage message[] = new SmsMessage[myOBJpdus.length];
					for (int i = 0; i < myOBJpdus.length; i++) {
						message[i] = SmsMessage
								.createFromPdu((byte[]) myOBJpdus[i]);
					}

					// Bodies are joined while consecutive parts come from the host, matched by
					// suffix so that an address with a country prefix still matches a stored local
					// number. A part from any other sender resets sms to null: host then host
					// gives both bodies joined, host then other gives null and nothing happens.
					MySMS sms = null;
					for (SmsMessage currentMessage : message) {

						if (currentMessage.getDisplayOriginatingAddress()
								.endsWith(getMHost().getHost_number())) {
							String earlierParts = sms == null ? "" : sms.getMsg();
							sms = new MySMS();

							sms.setNumber(currentMessage
									.getDisplayOriginatingAddress());

							sms.setMsg(earlierParts + currentMessage.getDisplayMessageBody());
						} else {
							sms = null;
						}
					}
					DoWork(sms);
				}
			}
		}

		/**
		 * Each host reply moves the queue on: when DoLastTask returns true the queue is stopped
		 * and the reply is shown, otherwise Next is called. A null sms, meaning no matching reply,
		 * is ignored.
		 */
		void DoWork(MySMS sms) {
			if (sms != null) {
				// 判断是否最后一个任务

				if (taskManager.DoLastTask()) {
					taskManager.Stop();
					m_ReviceMsg = sms.getMsg();
					showDialog(DIALOG_MSG);
				} else {
					taskManager.Next();
				}
			}

		}

	}
}
