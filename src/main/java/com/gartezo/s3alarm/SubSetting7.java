/*
 * Lets the user choose one of eight device languages for the currently selected host with radio
 * buttons. It stores the choice on the host record and sends a language command to the host by SMS
 * through a TaskManager queue. initData binds the buttons, builds the spinner and task manager,
 * then checks the button that matches the stored language. OK passes a host freshly read from the
 * database to PostLanguage. An SMS receiver, live only between onResume and onPause, advances the
 * queue on replies from the host number and, on the last task, stops it and shows the reply; the
 * task manager's start and end callbacks show and hide the spinner.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class SubSetting7 extends Activity implements View.OnClickListener,OnBeginListener,OnEndListener {
	BSystemDB bdb;
	TaskManager taskManager;
	/**
	 * Registered in onResume and released in onPause; nulled while paused so uninitRevicer cannot
	 * unregister it twice.
	 */
	Setting7SMSreceiver rev =null;
	RadioGroup rGroup;
	/**
	 * One button per Command.Language value handled below, bound to rdb1 through rdb8 in the same
	 * order PostLanguage checks them.
	 */
	RadioButton rdb_Enligsh,rdb_Chinses,rdb_Francais,rdb_Pyccknn,rdb_Nederlands,rdb_Italiano,rdb_Spanish,rdb_Deutshch;
	
	/**
	 * Spinner shown by OnStart and hidden by OnEnd while the language command is being sent.
	 */
	ProgressDialog dialog;
	/**
	 * Back key on the spinner stops the task queue; returning false lets the dialog's normal back
	 * handling continue.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {  
        
	    @Override  
	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  
	        	taskManager.Stop();
	        }  
	        return false;  
	    }  
	};
	
	private static final int DIALOG_MSG = 1;	//信息提示框
	/**
	 * Reply text set by DoWork just before showDialog(DIALOG_MSG), then read by onCreateDialog.
	 */
	String m_ReviceMsg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_setting7);
		initData();
	}

	void initData(){
		rGroup=(RadioGroup)findViewById(R.id.grouplanguage);
		rdb_Enligsh=(RadioButton)findViewById(R.id.rdb1);
		rdb_Chinses=(RadioButton)findViewById(R.id.rdb2);
		rdb_Francais=(RadioButton)findViewById(R.id.rdb3);
		rdb_Pyccknn=(RadioButton)findViewById(R.id.rdb4);
		rdb_Nederlands=(RadioButton)findViewById(R.id.rdb5);
		rdb_Italiano=(RadioButton)findViewById(R.id.rdb6);
		rdb_Spanish=(RadioButton)findViewById(R.id.rdb7);
		rdb_Deutshch=(RadioButton)findViewById(R.id.rdb8);
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		
		dialog=new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.wait));
		dialog.setIndeterminate(false);
		dialog.setOnKeyListener(onKeyListener);  
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
			});
		
		// The task manager and database are both created before SetLanguage, because getMHost
		// queries bdb.
		taskManager = new TaskManager(getApplicationContext());
		taskManager.SetOnBeginListener(this);
		taskManager.SetOnEndListener(this);
		bdb=new BSystemDB(this);
		
		SetLanguage(getMHost());
	}
	

	/**
	 * Checks the buttons in a fixed order. Each checked one stores its Command.Language name on
	 * the host, updates the database and overwrites task_language, so the last checked button in
	 * this order decides the single task sent. E.g. with Italiano checked, the host language
	 * becomes Command.Language.Italiano.toString() and one SetLanguage(Italiano) task is queued
	 * for the host number.
	 */
	void PostLanguage(HostInfo host){
		LinkedBlockingQueue<SmsTask> list = new LinkedBlockingQueue<SmsTask>();
		SmsTask task_language=null;
		if (rdb_Enligsh.isChecked()){	
			host.setLanguage(Command.Language.English.toString());
			bdb.UpdateHost(host);
			task_language =taskManager.BulidTask(host.getHost_number(),Command.SetLanguage(Command.Language.English));
		}
		if (rdb_Chinses.isChecked()){	
			host.setLanguage(Command.Language.Chinese.toString());
			bdb.UpdateHost(host);
			task_language =taskManager.BulidTask(host.getHost_number(),Command.SetLanguage(Command.Language.Chinese));
		}
		if (rdb_Francais.isChecked()){	
			host.setLanguage(Command.Language.Francais.toString());
			bdb.UpdateHost(host);
			task_language =taskManager.BulidTask(host.getHost_number(),Command.SetLanguage(Command.Language.Francais));
		}
		if (rdb_Pyccknn.isChecked()){	
			host.setLanguage(Command.Language.Pyccknn.toString());
			bdb.UpdateHost(host);
			task_language =taskManager.BulidTask(host.getHost_number(),Command.SetLanguage(Command.Language.Pyccknn));
		}
		if (rdb_Nederlands.isChecked()){	
			host.setLanguage(Command.Language.Nederlands.toString());
			bdb.UpdateHost(host);
			task_language =taskManager.BulidTask(host.getHost_number(),Command.SetLanguage(Command.Language.Nederlands));
		}
		if (rdb_Italiano.isChecked()){	
			host.setLanguage(Command.Language.Italiano.toString());
			bdb.UpdateHost(host);
			task_language =taskManager.BulidTask(host.getHost_number(),Command.SetLanguage(Command.Language.Italiano));
		}
		if (rdb_Spanish.isChecked()){	
			host.setLanguage(Command.Language.Spanish.toString());
			bdb.UpdateHost(host);
			task_language =taskManager.BulidTask(host.getHost_number(),Command.SetLanguage(Command.Language.Spanish));
		}
		if (rdb_Deutshch.isChecked()){	
			host.setLanguage(Command.Language.Deutshch.toString());
			bdb.UpdateHost(host);
			task_language =taskManager.BulidTask(host.getHost_number(),Command.SetLanguage(Command.Language.Deutshch));
		}
		// With no button checked nothing is saved and no SMS is queued.
		if(task_language!=null){
			list.add(task_language);
			taskManager.AddTaskQueue(list);
			taskManager.Start();
		}
		
	}
	
	/**
	 * Compares the stored string with each language's toString, the same form PostLanguage saves,
	 * so a saved choice is found again on the next visit. A null or unmatched value leaves the
	 * buttons as the layout sets them.
	 */
	void SetLanguage(HostInfo host){
		if (host.getLanguage()!=null){
			String language=host.getLanguage();
			if(language.equals(Command.Language.English.toString())){
				rdb_Enligsh.setChecked(true);
			}else if(language.equals(Command.Language.Chinese.toString())){
				rdb_Chinses.setChecked(true);
			}else if(language.equals(Command.Language.Francais.toString())){
				rdb_Francais.setChecked(true);
			}else if(language.equals(Command.Language.Pyccknn.toString())){
				rdb_Pyccknn.setChecked(true);
			}else if(language.equals(Command.Language.Nederlands.toString())){
				rdb_Nederlands.setChecked(true);
			}else if(language.equals(Command.Language.Italiano.toString())){
				rdb_Italiano.setChecked(true);
			}else if(language.equals(Command.Language.Spanish.toString())){
				rdb_Spanish.setChecked(true);
			}else if(language.equals(Command.Language.Deutshch.toString())){
				rdb_Deutshch.setChecked(true);
			}
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ok:
			// The host is re-read on each press so PostLanguage updates its current stored fields.
			PostLanguage(getMHost());
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database and stops any pending SMS tasks when the activity is destroyed.
		if(bdb!=null){
			bdb.Close();
		}
		if(taskManager!=null){
			taskManager.Stop();
		}
		
		
		
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The receiver exists only while this screen is in the foreground, so host replies
		// arriving while it is paused are not handled here.
		initRevicer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		uninitRevicer();
		super.onPause();
	}

	

	// 初始化短信接受
	private void initRevicer() {
		// Accepts the custom broadcast action and the system SMS_RECEIVED action; onReceive
		// processes only SMS_RECEIVED.
		IntentFilter itFilter = new IntentFilter(Setting7SMSreceiver.BroadcastReceiver);
		itFilter.addAction(Setting7SMSreceiver.mACTION);

		rev = new Setting7SMSreceiver();
		registerReceiver(rev, itFilter);
	}
		
	// 注销短信接收器
	private void uninitRevicer() {
		if (rev != null) {
			unregisterReceiver(rev);
			rev = null;
		}
	}
	
	public class Setting7SMSreceiver extends BroadcastReceiver {
		public static final String BroadcastReceiver = "com.ssg.broadcast.SMSreceiver";
		private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(mACTION)) {
				Bundle bundle = intent.getExtras();  
	            if (bundle != null) {
	            	// Each PDU is one part of a message that may span several parts; all are
	            	// decoded before the sender check.
	            	Object[] myOBJpdus = (Object[]) bundle.get("pdus"); 
	            	SmsMessage[] messages = new SmsMessage[myOBJpdus.length];  
	                for (int i = 0; i < myOBJpdus.length; i++) {   
	                    messages[i] = SmsMessage.createFromPdu((byte[]) myOBJpdus[i]);   
	                }
	            	 
	            	MySMS sms=null;
	                 for (SmsMessage currentMessage : messages) { 
	                	 // Concatenates consecutive parts whose sender ends with the host number,
	                	 // and a part from another sender resets sms to null; e.g. host "A", other
	                	 // "B", host "C" yields just "C". Each part triggers a database lookup
	                	 // through getMHost.
	                	 if(currentMessage.getDisplayOriginatingAddress().endsWith(getMHost().getHost_number())){	//验证是否是一个号码
	                		 String earlierParts=sms==null?"":sms.getMsg();
	                		 sms=new MySMS();
		                	 sms.setNumber(currentMessage.getDisplayOriginatingAddress());
			            	 sms.setMsg(earlierParts + currentMessage.getDisplayMessageBody());	
		            		}else{
		            			sms=null;
		            		}       
	                 }  	 
	            	
	            	 // Also reached with a null sms, which DoWork ignores.
	            	 DoWork(sms);
	            
	            }
			}
		}
		
		/**
		 * When DoLastTask() returns true, the queue is stopped and the reply is shown in the
		 * message dialog; otherwise Next() moves the queue on.
		 */
		void DoWork(MySMS sms){
			if(sms!=null){
			
							if(taskManager.DoLastTask()){
								taskManager.Stop();
								
								m_ReviceMsg=sms.getMsg();
								showDialog(DIALOG_MSG);
							}else{
								taskManager.Next();
							}
							
				
				
			}
		}
	}
	
	
	/**
	 * Reads the host whose id the application object holds, querying the database on every call.
	 */
	HostInfo getMHost(){
		MyApp app = (MyApp) getApplication();
		HostInfo host=bdb.QueryHostById(app.m_HostId);
		return host;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_MSG:
			// Dropping the managed dialog here makes every later showDialog rebuild it through
			// onCreateDialog with the current m_ReviceMsg.
			removeDialog(id);	//清除对话框
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_MSG:
			// Returns null when there is no reply text. OK finishes the activity, and Cancel only
			// dismisses the dialog.
			if (m_ReviceMsg != null) {
				LayoutInflater inflater = LayoutInflater.from(SubSetting7.this);
				View dialogView = inflater.inflate(R.layout.dialog_message, null);
				TextView text_message = (TextView) dialogView.findViewById(R.id.tv_message);
				text_message.setText(m_ReviceMsg);

				dialog = new AlertDialog.Builder(SubSetting7.this)
							.setTitle(R.string.dialognotice)
							.setView(dialogView)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							})
							.setNegativeButton(R.string.Cancel,
												new DialogInterface.OnClickListener() {

													public void onClick(DialogInterface dialog,	int whichButton) {

													}
						}).create();
			}
			break;
		}
		return dialog;
	}

	@Override
	public void OnEnd() {
		// Called by the task manager when its queue ends, to hide the spinner.
		dialog.dismiss();
	}

	@Override
	public void OnStart() {
		dialog.show();
	}

}
