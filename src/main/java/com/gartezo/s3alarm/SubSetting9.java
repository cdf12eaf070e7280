/*
 * Lets the user enter an RFID code for the current host, save it locally and send it to the host
 * by SMS, then shows the host's SMS reply. Pressing OK runs PostRfid: it stores the code through
 * BSystemDB, builds a one-task queue and starts the TaskManager, which drives the progress spinner
 * through OnStart and OnEnd. While the activity is resumed, an inner receiver gathers incoming SMS
 * parts from the host's number and passes them to DoWork. DoWork either advances the queue or
 * stops it and shows the reply dialog.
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

/**
 * RFID码
 *
 */
public class SubSetting9 extends Activity implements View.OnClickListener,
		OnBeginListener, OnEndListener {
	/**
	 * Spinner shown while the SMS task queue runs; OnStart shows it and OnEnd dismisses it, since
	 * this activity is registered as both listeners in initData.
	 */
	ProgressDialog dialog;

	BSystemDB bdb;
	TaskManager taskManager;
	Command postCmd;
	EditText et_rfidnum;
	Button btn_OK;
	Button btn_Back;


	// 显示收到的消息
	private static final int DIALOG_MSG = 1;

	/**
	 * Non-null only between onResume and onPause, so host replies are handled only while this
	 * screen is in the foreground.
	 */
	Setting9SMSreceiver rev = null;

	// 接收消息

	String m_ReviceMsg = null;

	/**
	 * 监听返回键
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog1, int keyCode,
				KeyEvent event) {
			// Back on the spinner stops the queue; returning false leaves the dialog's own back
			// handling in place.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				taskManager.Stop();
				return false;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_setting9);
		initData();
	}

	void initData() {

		et_rfidnum = (EditText) findViewById(R.id.et_rfidnum);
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

		postCmd = new Command(this);

		bdb = new BSystemDB(this);

		// Prefills the field with the RFID already stored for the current host, if any.
		SetRfid(getMHost());

	}

	/**
	 * 设置RFID码
	 * 
	 * @param host
	 */
	void PostRfid(HostInfo host) {
		// The trimmed text is saved whenever it is at most 20 characters, including the empty
		// string; e.g. "A1B2" is saved and sent, "" is saved but not sent, and a 21-character code
		// only raises a toast.
		String str_Rfid = et_rfidnum.getText().toString().trim();
		if (str_Rfid.length() <= 20) {
			host.setRfid(str_Rfid);
			bdb.UpdateHost(host);
		}

		if (!str_Rfid.equals("")) {
			if (str_Rfid.length() > 20) {
				Toast.makeText(getApplicationContext(), R.string.comment,
						Toast.LENGTH_SHORT).show();
			} else {
				LinkedBlockingQueue<SmsTask> list = new LinkedBlockingQueue<SmsTask>();

				SmsTask task_rfid = taskManager.BulidTask(
						host.getHost_number(),
						postCmd.CmdRFIDNotice(str_Rfid));
				list.add(task_rfid);

				// The queue holds exactly one task: the RFID command addressed to the host's
				// number.
				taskManager.AddTaskQueue(list);
				taskManager.Start();
			}
		}
	}

	void SetRfid(HostInfo host) {

		// A null RFID leaves the field as inflated instead of writing "null".
		if (host.getRfid() != null) {

			et_rfidnum.setText(host.getRfid());
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_ok:
			PostRfid(getMHost());
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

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

		// Registering here and unregistering in onPause keeps registerReceiver and
		// unregisterReceiver paired once per resume.
		initRevicer();

		super.onResume();
	}

	@Override
	protected void onPause() {

		uninitRevicer();

		super.onPause();
	}

	private void initRevicer() {
		IntentFilter itFilter = new IntentFilter(
				Setting9SMSreceiver.BroadcastReceiver);
		itFilter.addAction(Setting9SMSreceiver.mACTION);
		rev = new Setting9SMSreceiver();
		registerReceiver(rev, itFilter);
	}

	private void uninitRevicer() {
		if (rev != null) {
			unregisterReceiver(rev);
			rev = null;
		}
	}

	/**
	 * 获取当前主机
	 * 
	 * @return
	 */
	HostInfo getMHost() {

		// Queries the database on each call, using the host id kept in MyApp, so edits made
		// elsewhere are picked up.
		MyApp app = (MyApp) getApplication();
		HostInfo host = bdb.QueryHostById(app.m_HostId);
		return host;
	}

	/**
	 * 短信接收
	 * 
	 */
	public class Setting9SMSreceiver extends BroadcastReceiver {

		public static final String BroadcastReceiver = "com.ssg.broadcast.SMSreceiver";
		private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";

		@Override
		public void onReceive(Context ct, Intent it) {
			if (it.getAction().equals(mACTION)) {
				Bundle bundle = it.getExtras();
				if (bundle != null) {
					Object[] myOBJpdus = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[myOBJpdus.length];
					for (int i = 0; i < myOBJpdus.length; i++) {
						messages[i] = SmsMessage
								.createFromPdu((byte[]) myOBJpdus[i]);
					}
					MySMS sms = null;
					for (SmsMessage currentMessage : messages) {
						// Matches by suffix: a sender "+441234" matches host number "1234".
						if (currentMessage
								.getDisplayOriginatingAddress()
								.endsWith(
										getMHost()
												.getHost_number())) {
							// Multipart texts are joined in PDU order, e.g. "RFID " then "OK"
							// gives "RFID OK"; a part from another sender resets sms to null, so
							// only a trailing run of host parts survives.
							String earlierParts = sms == null ? "" : sms.getMsg();
							sms = new MySMS();
							sms.setNumber(currentMessage
									.getDisplayOriginatingAddress());
							sms.setMsg(earlierParts + currentMessage.getDisplayMessageBody());

						} else {
							sms = null;
						}
					}

					// DoWork ignores a null sms, so messages from other numbers leave the queue
					// untouched.
					DoWork(sms);
				}

			}
		}

		/**
		 * 短信任务处理
		 * 
		 * @param sms
		 */
		void DoWork(MySMS sms) {
			if (sms != null) {
				// When DoLastTask reports true the queue is stopped and the reply shown; otherwise
				// the manager moves on with Next.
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

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_MSG:
			// Removing the managed dialog makes the next showDialog call go through onCreateDialog
			// again, so it shows the latest m_ReviceMsg.
			removeDialog(id);
			break;

		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		case DIALOG_MSG:
			// Without a stored reply no dialog is built and null is returned.
			if (m_ReviceMsg != null) {
				LayoutInflater mInflater = LayoutInflater.from(this);
				View view = mInflater.inflate(R.layout.dialog_message, null);
				TextView text_message = (TextView) view
						.findViewById(R.id.tv_message);
				text_message.setText(m_ReviceMsg);

				builder = new AlertDialog.Builder(this)
						.setTitle(R.string.dialognotice)
						.setView(view)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// OK closes the whole screen; Cancel only dismisses the
										// dialog.
										finish();
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
				dialog = builder.create();
			}
			break;

		default:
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
}
