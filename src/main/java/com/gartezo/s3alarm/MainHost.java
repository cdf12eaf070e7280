/*
 * Runs one host's screen. Three buttons swap a single fragment in tab_content, and the fragments
 * report the user's command back through onSendCmdListener. That method loads the current host
 * from BSystemDB by the id kept in MyApp and picks the SMS text from Command. It saves the arm,
 * stay and disarm texts on the host, then queues one SmsTask to the host's number with TaskManager
 * and starts it. The database helper and task manager live as long as the activity and are
 * released in onDestroy.
 */
package com.gartezo.s3alarm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.gartezo.beans.HostInfo;
import com.gartezo.database.BSystemDB;
import com.gartezo.smscmd.Command;
import com.gartezo.taskqueue.SmsTask;
import com.gartezo.taskqueue.TaskManager;
import com.gartezo.utils.SendCmdListener;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * One host's screen: the controls tab (TabActivity1) and the two settings tabs (TabActivity2 and
 * TabActivity3), one at a time. It sends the commands its tabs hand it to the host tapped in
 * HostList (MyApp.m_HostId).
 */
public class MainHost extends FragmentActivity implements SendCmdListener,
		View.OnClickListener {

	public static enum MainHostCmd {
		Arm, Stay, Disarm, LeveMessage, Monitor, DeleRfid
	}

	BSystemDB bdb;
	TaskManager taskManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_host);

		findViewById(R.id.btn_tab1).setOnClickListener(this);
		findViewById(R.id.btn_tab2).setOnClickListener(this);
		findViewById(R.id.btn_tab3).setOnClickListener(this);

		bdb = new BSystemDB(this);
		taskManager = new TaskManager(getApplicationContext());

		// On recreation the fragment manager restores the shown tab itself; replacing it here
		// would send the user back to the first tab.
		if (savedInstanceState == null) {
			ShowTab(new TabActivity1());
		}
	}

	void ShowTab(Fragment tab) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.tab_content, tab).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tab1:
			ShowTab(new TabActivity1());
			break;
		case R.id.btn_tab2:
			ShowTab(new TabActivity2());
			break;
		case R.id.btn_tab3:
			ShowTab(new TabActivity3());
			break;
		}
	}

	@Override
	public void onSendCmdListener(MainHostCmd cmd) {
		// The host is read again for each command, so a number edited since the screen opened is
		// the one used.
		HostInfo host = bdb.QueryHostById(((MyApp) getApplication()).m_HostId);
		String msg;
		switch (cmd) {
		case Arm:
			msg = Command.Arming();
			break;
		case Stay:
			msg = Command.Athome();
			break;
		case Disarm:
			msg = Command.Disarming();
			break;
		case LeveMessage:
			msg = Command.LeaveMessage();
			break;
		case Monitor:
			msg = Command.Talk();
			break;
		// DeleRfid, the one constant not named above, lands here.
		default:
			msg = Command.DeleteRFID();
			break;
		}
		if (cmd == MainHostCmd.Arm || cmd == MainHostCmd.Stay
				|| cmd == MainHostCmd.Disarm) {
			// TabActivity1 reads it back to show the checked block when the host is opened again.
			host.setAthome(msg);
			bdb.UpdateHost(host);
		}
		// Each command gets its own one-task queue, which is handed over and started at once.
		LinkedBlockingQueue<SmsTask> list = new LinkedBlockingQueue<SmsTask>();
		list.add(taskManager.BulidTask(host.getHost_number(), msg));
		taskManager.AddTaskQueue(list);
		taskManager.Start();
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
}
