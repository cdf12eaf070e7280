/*
 * Edits the one-key phone number stored for the selected alarm host and sends it to the host as a
 * single SMS command. The number loads from the BSystemDB host row picked by the application's
 * m_HostId. OK saves it and, when it is non-empty, queues one task on TaskManager, whose begin and
 * end callbacks show and hide a spinner. A receiver, active only between onResume and onPause,
 * matches replies from the host's number, advances or stops the queue, and shows the last reply in
 * a dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartezo.beans.HostInfo;
import com.gartezo.beans.MySMS;
import com.gartezo.database.BSystemDB;
import com.gartezo.smscmd.Command;
import com.gartezo.taskqueue.OnBeginListener;
import com.gartezo.taskqueue.OnEndListener;
import com.gartezo.taskqueue.SmsTask;
import com.gartezo.taskqueue.TaskManager;

import java.util.concurrent.LinkedBlockingQueue;

public class SubSetting10 extends Activity implements View.OnClickListener,
		OnBeginListener, OnEndListener {

	private static final int DIALOG_MSG = 1;
	EditText et_PhoneNum;
	Button btn_OK, btn_Back;
	Command postCmd;
	BSystemDB bdb;

	TaskManager taskManager;
	/**
	 * Non-null only while the activity is resumed; uninitRevicer checks for null so a receiver is
	 * never unregistered twice.
	 */
	Setting10SMSreceiver rev = null;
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
		setContentView(R.layout.activity_sub_setting10);
		initData();
	}

	void initData() {
		et_PhoneNum = (EditText) findViewById(R.id.et_phonenum);
		btn_OK = (Button) findViewById(R.id.btn_ok);
		btn_Back = (Button) findViewById(R.id.btn_back);

		btn_OK.setOnClickListener(this);
		btn_Back.setOnClickListener(this);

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

		taskManager = new TaskManager(getApplicationContext());
		taskManager.SetOnBeginListener(this);
		taskManager.SetOnEndListener(this);

		// Unlike TaskManager, which gets the application context, the command builder and the
		// database get the activity context.
		postCmd = new Command(this);
		bdb = new BSystemDB(this);

		// Fills the field from the stored host; this must come after bdb is created because
		// getMHost queries it.
		SetOnecard(getMHost());
	}

	/**
	 * The field is always saved, even when empty, but only a non-empty number is sent, so clearing
	 * the field changes the database without sending any SMS.
	 */
	void PostOnecard(HostInfo host) {
		String str_Onecard = et_PhoneNum.getText().toString().trim();

		host.setOnecard(str_Onecard);

		bdb.UpdateHost(host);

		if (str_Onecard.equals(""))
			return;

		// A queue holding only the one-key command, addressed to the host's number.
		LinkedBlockingQueue<SmsTask> list = new LinkedBlockingQueue<SmsTask>();
		SmsTask task_oncard = taskManager.BulidTask(host.getHost_number(),
				postCmd.CmdOneKeyPhone(str_Onecard));

		list.add(task_oncard);

		taskManager.AddTaskQueue(list);

		taskManager.Start();
	}

	/**
	 * A null stored number leaves the field as the layout defines it.
	 */
	void SetOnecard(HostInfo host) {
		if (host.getOnecard() != null) {
			et_PhoneNum.setText(host.getOnecard());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_ok:
			PostOnecard(getMHost());
			break;
		}
	}

	/**
	 * Closes the database and stops any pending send so that no task keeps running after the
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
	 * The filter matches both the custom action and the system SMS_RECEIVED action, but onReceive
	 * acts only on the latter.
	 */
	private void initRevicer() {
		IntentFilter itFilter = new IntentFilter(
				Setting10SMSreceiver.BroadcastReceiver);
		itFilter.addAction(Setting10SMSreceiver.mACTION);
		rev = new Setting10SMSreceiver();

		this.registerReceiver(rev, itFilter);
	}

	private void uninitRevicer() {
		if (rev != null) {
			this.unregisterReceiver(rev);
			rev = null;
		}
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

	String m_ReviceMsg = null;

	/**
	 * Removing the managed dialog makes the next showDialog go through onCreateDialog again, so
	 * the text reflects the current m_ReviceMsg.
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
										// OK closes the settings screen; Cancel only dismisses the
										// dialog.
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

	@Override
	public void OnEnd() {
		dialog.dismiss();
	}

	@Override
	public void OnStart() {
		dialog.show();
	}

	public class Setting10SMSreceiver extends BroadcastReceiver {
		public static final String BroadcastReceiver = "com.ssg.broadcast.SMSreceiver";
		private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";

		@Override
		public void onReceive(Context ct, Intent it) {
			if (it.getAction().equals(mACTION)) {
				Bundle bundle = it.getExtras();
				if (bundle != null) {
					Object myOBJpdus[] = (Object[]) bundle.get("pdus");
					SmsMessage message[] = new SmsMessage[myOBJpdus.length];
					for (int i = 0; i < myOBJpdus.length; i++) {
						message[i] = SmsMessage
								.createFromPdu((byte[]) myOBJpdus[i]);
					}

					// Parts are joined while consecutive parts come from the host, matched by
					// address suffix; a part from any other sender resets sms to null, so host
					// then other leads to no action.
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
		 * A matching reply either ends the queue, when DoLastTask returns true, and shows the
		 * reply, or calls Next; a null sms is ignored.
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
