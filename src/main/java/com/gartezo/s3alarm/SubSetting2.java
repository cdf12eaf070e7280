/*
 * Lets the user edit four item names for the selected host, store them and send them to the host
 * by SMS, then shows the host's SMS reply. initData fills the four fields from the stored host
 * row. The OK button checks the names, writes them to BSystemDB and queues SMS tasks in
 * taskManager, whose begin and end callbacks show and hide the progress spinner. While the
 * activity is resumed, an inner receiver takes incoming SMS from the host's number and either
 * advances the queue or stops it and shows the reply in a dialog whose OK closes the screen.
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
import android.content.res.Configuration;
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

//通过短信更改4个项目名称
/*
 * 2种语言情况，
 * 英文默认，用一条指令更新4项
 * 法语用4条指令分别更新
 */
public class SubSetting2 extends Activity implements View.OnClickListener,OnBeginListener,OnEndListener {
	
	EditText et_item1;
	EditText et_item2;
	EditText et_item3;
	EditText et_item4;
	BSystemDB bdb;
	
	Command	 postCmd;
	TaskManager	 taskManager;
	ProgressDialog dialog;
	Setting2SMSreceiver rev = null;

	/**
	 * Pressing Back while the spinner shows stops the task manager. Returning false leaves the key
	 * unconsumed, so the dialog's own Back handling still runs.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener(
	) {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
				taskManager.Stop();
			}
			return false;	
		}
		
		
	};

	private static final int DIALOG_MSG = 1;
	/**
	 * Holds the reply text for the DIALOG_MSG dialog. DoWork sets it just before showDialog, and
	 * onCreateDialog builds nothing while it is null.
	 */
	String m_ReviceMsg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_setting2);
		initData();
	}
	
	void initData(){
		et_item1 = (EditText)findViewById(R.id.et_item1);
		et_item2 = (EditText)findViewById(R.id.et_item2);
		et_item3 = (EditText)findViewById(R.id.et_item3);
		et_item4 = (EditText)findViewById(R.id.et_item4);
		
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		dialog=new ProgressDialog(this);  
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  //圆圈
		dialog.setMessage(getString(R.string.wait));    
		dialog.setIndeterminate(false);   
		dialog.setOnKeyListener(onKeyListener);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
        // The activity registers itself for both callbacks, so OnStart and OnEnd show and dismiss
        // the spinner built above.
        taskManager = new TaskManager(this.getApplicationContext());
        taskManager.SetOnBeginListener(this);
        taskManager.SetOnEndListener(this);
        postCmd = new Command(this);
		 
		bdb = new BSystemDB(this);
		// Fills the fields from the host row stored for the current host id.
		SetITEMS(getMHost());
		// Keeps the screen on while this activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * If any name is longer than 20 characters after trimming, a toast appears and nothing is
	 * saved or sent; a 21-character third name, for example, blocks all four. Otherwise the row is
	 * updated in BSystemDB before the SMS tasks are queued, so the stored names change whatever
	 * happens to the sending.
	 */
	void PostITEMS(HostInfo m_Host){
		String	str_item1 = et_item1.getText().toString().trim();
		String	str_item2 = et_item2.getText().toString().trim();
		String	str_item3 = et_item3.getText().toString().trim();
		String	str_item4 = et_item4.getText().toString().trim();
		
		boolean tooLong = false;
		
		tooLong |= str_item1.length() > 20;
		tooLong |= str_item2.length() > 20;
		tooLong |= str_item3.length() > 20;
		tooLong |= str_item4.length() > 20;
		
		if(tooLong){
			Toast.makeText(getApplicationContext(), R.string.comment, Toast.LENGTH_SHORT).show();
			return;
		}
		
		m_Host.setItem1(str_item1);
		m_Host.setItem2(str_item2);
		m_Host.setItem3(str_item3);
		m_Host.setItem4(str_item4);
		bdb.UpdateHost(m_Host);
		
		// When the device language is French, the names go out as four separate commands, one task
		// each, queued in item order. Any other language sends one command that carries all four
		// names.
		if("fr".equals(getLoacl().trim())){
			LinkedBlockingQueue<SmsTask>	list = new LinkedBlockingQueue<SmsTask>();
			SmsTask	task_item1 = taskManager.BulidTask(m_Host.getHost_number(),postCmd.CmdChangeRFIDSMS1_FR(str_item1));
			SmsTask	task_item2 = taskManager.BulidTask(m_Host.getHost_number(),postCmd.CmdChangeRFIDSMS2_FR(str_item2));
			SmsTask	task_item3 = taskManager.BulidTask(m_Host.getHost_number(),postCmd.CmdChangeRFIDSMS3_FR(str_item3));
			SmsTask	task_item4 = taskManager.BulidTask(m_Host.getHost_number(),postCmd.CmdChangeRFIDSMS4_FR(str_item4));
			list.add(task_item1);
			list.add(task_item2);
			list.add(task_item3);
			list.add(task_item4);
			taskManager.AddTaskQueue(list);
			taskManager.Start();
		}else{
			LinkedBlockingQueue<SmsTask>	list = new LinkedBlockingQueue<SmsTask>();
			SmsTask	task_items = taskManager.BulidTask(m_Host.getHost_number(),postCmd.CmdChangeRfidSMS(str_item1,str_item2,str_item3,str_item4));
			list.add(task_items);
			taskManager.AddTaskQueue(list);
			taskManager.Start();
		}
	}
	
	/**
	 * A null name leaves its field untouched rather than overwriting the layout's text.
	 */
	void SetITEMS(HostInfo m_Host){
		if(m_Host.getItem1() != null){
			et_item1.setText(m_Host.getItem1());
		}
		if(m_Host.getItem2() != null){
			et_item2.setText(m_Host.getItem2());
		}
		if(m_Host.getItem3() != null){
			et_item3.setText(m_Host.getItem3());
		}
		if(m_Host.getItem4() != null){
			et_item4.setText(m_Host.getItem4());
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database and stops the task manager when the screen is destroyed. Each is
		// null-checked first.
		if(bdb != null){
			bdb.Close();
		}
		if(taskManager != null){
			taskManager.Stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			// Fetches the host row again, so PostITEMS edits the currently stored values.
			PostITEMS(getMHost());
			break;
		}
	}
	
	/**
	 * Returns only the language code of the current locale. French for France and for Canada both
	 * give "fr", which is the value PostITEMS compares against.
	 */
	String getLoacl(){
        Configuration config = this.getResources().getConfiguration();
        String local = config.locale.getLanguage();
        return local;
	}
	
	@Override
	protected void onResume() {
		// The receiver is registered here and unregistered in onPause, so replies are handled only
		// while the screen is in the foreground. Each resume creates a fresh receiver.
		initRevicer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		uninitRevicer();
		super.onPause();
	}

	/**
	 * 监听短信返回 
	 */
	public class Setting2SMSreceiver extends BroadcastReceiver {

		/**
		 * onReceive processes only this action. The custom action added to the filter is delivered
		 * but ignored.
		 */
		private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";
		
		public static final String BroadcastReceiver = "com.ssg.broadcast.SMSreceiver";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(mACTION)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// "pdus" holds the raw parts of one incoming batch, and each part is decoded
					// into an SmsMessage.
					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] message = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					
					MySMS	mySMS = null;
					
					// The parts of a long reply are joined in order. A part from another number resets
					// mySMS to null, so a batch ending with a foreign part is ignored.
					for (SmsMessage currentMessage : message) {
						
						// The match is on the end of the number, so a sender shown with an added
						// country prefix still counts as the host. The host row is queried again
						// for each part.
						if(!currentMessage.getDisplayOriginatingAddress().endsWith(getMHost().getHost_number())){
							mySMS = null;
							continue;
						}
						
						String earlierParts = mySMS == null ? "" : mySMS.getMsg();
						mySMS = new MySMS();
						mySMS.setNumber(currentMessage.getDisplayOriginatingAddress());
						mySMS.setMsg(earlierParts + currentMessage.getDisplayMessageBody());
					}
					
					// DoWork returns at once when no usable text came from the host.
					DoWork(mySMS);
				}
			}
		}
		
		/**
		 * If taskManager.DoLastTask() is true, the queue is stopped and the reply is shown.
		 * Otherwise Next() is called, once for each matching reply.
		 */
		void DoWork(MySMS sms){
			if(sms == null){
				return;
			}
			
			if(taskManager.DoLastTask()){
				taskManager.Stop();
				m_ReviceMsg = sms.getMsg();
				showDialog(DIALOG_MSG);
			}else{
				taskManager.Next();
			}
		}
	}
	
	private void initRevicer() {
		IntentFilter itFilter = new IntentFilter(Setting2SMSreceiver.BroadcastReceiver); 
		itFilter.addAction(Setting2SMSreceiver.mACTION);
		rev = new Setting2SMSreceiver();
		// Requiring BROADCAST_SMS means only broadcasters that hold that permission reach this
		// receiver.
		registerReceiver(rev, itFilter, android.Manifest.permission.BROADCAST_SMS, null);   
	}
	
	private void uninitRevicer() {
		if (rev != null) {   
			unregisterReceiver(rev);
			rev = null;
		}
	}
	
	/**
	 * Reads the host whose id MyApp.m_HostId holds, querying BSystemDB again on every call.
	 */
	HostInfo getMHost(){
		MyApp app = (MyApp)this.getApplication();
		HostInfo mHost = bdb.QueryHostById(app.m_HostId);
		return mHost;
	}

	@Override
	protected void onPrepareDialog(int id,final Dialog dialog) {
		switch (id) {   
		case DIALOG_MSG:
			removeDialog(id);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {   
		AlertDialog alert = null;
		switch(id)   
		{

		case DIALOG_MSG:   
			if(m_ReviceMsg != null){
				LayoutInflater factory = LayoutInflater.from(this);    
				View dialogView = factory.inflate(R.layout.dialog_message, null);
				TextView text_message=(TextView)dialogView.findViewById(R.id.tv_message);
				text_message.setText(m_ReviceMsg);
				// OK closes this screen. Cancel only dismisses the dialog and leaves the activity
				// open for another send.
				alert = new AlertDialog.Builder(this)
				.setTitle(R.string.dialognotice)
				.setView(dialogView)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
						SubSetting2.this.finish();
						
					}
				})
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();   
			}
			break;
		}   
		return alert; 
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
