/*
 * Lists stored hosts and reloads them from BSystemDB on every resume and after a successful add.
 * Tapping a row puts its id in MyApp.m_HostId and opens MainHost. A long press keeps the row in
 * sel_HostInfo and shows a dialog to save edits, delete or cancel. The add button starts HostAdd
 * for a result. The rows live in the inner HostAdapter, whose contents Query replaces in full each
 * time.
 */
package com.gartezo.s3alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartezo.beans.HostInfo;
import com.gartezo.database.BSystemDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HostList extends Activity implements View.OnClickListener{
	
	/**
	 * Serves both as the request code for HostAdd and as the result code that HostAdd sets.
	 */
	public static final int RESULT_Add = 1;
	private String TAG = "S3Alarm";
	
	
	
	HostAdapter listAdpater;
	/**
	 * Opened in initData and closed in onDestroy; every query, update and delete here goes through
	 * it.
	 */
	BSystemDB bdb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host_list);
		
		initData();
		
	}
	
	
	void initData()
	{
		findViewById(R.id.btn_adduser).setOnClickListener(this);
		
		ListView listview = (ListView) findViewById(R.id.lv_host);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				// The position indexes the adapter's list directly, because getItemId carries no
				// real id.
				HostInfo host = (HostInfo) listAdpater.getItem(position);
				MyApp app = (MyApp)getApplication();
				// The id is handed on through the shared Application object as a string, not as an
				// intent extra.
				app.m_HostId = String.valueOf(host.getId());
				Intent it = new Intent(getApplicationContext(), MainHost.class);
				startActivity(it);
				
			}
		});
		
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				// Kept in a field because onCreateDialog receives only the dialog id.
				sel_HostInfo = (HostInfo) listAdpater.getItem(position);
				showDialog(DIALOG_SETTING);
				
				return true;
			}	
		});
		
		
		// The adapter starts empty; rows appear when onResume calls Query.
		listAdpater = new HostAdapter(getApplicationContext());
		listview.setAdapter(listAdpater);
		
		bdb = new BSystemDB(getApplicationContext());
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.btn_adduser :
			Intent intent1 = new Intent(getApplicationContext(), HostAdd.class);
			startActivityForResult(intent1,RESULT_Add);
			break;
		}
	}
	
	/**
	 * Set by a long press and read by the dialog builder and both button handlers, which edit this
	 * same object.
	 */
	HostInfo sel_HostInfo;
	
	private static final int DIALOG_SETTING = 2;
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		switch(id)
		{
		case DIALOG_SETTING :
			
			// drop the cached dialog so the next showDialog rebuilds it for the current selection
			removeDialog(id); 
			
			break;
		}
	}


	


	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dlg = null;
		switch(id)
		{
		case DIALOG_SETTING:
			
			// With no selection, no dialog is built and null is returned.
			if(sel_HostInfo == null)break;
			
			LayoutInflater factory = LayoutInflater.from(this);
			View dialogView = factory.inflate(R.layout.dialog_host, null);
			
			final EditText text_hostname = (EditText)dialogView.findViewById(R.id.et_hostname);
			final EditText text_hostnumber = (EditText) dialogView.findViewById(R.id.et_hostnum);
			
			text_hostname.setText(sel_HostInfo.getHost_name());
			text_hostnumber.setText(sel_HostInfo.getHost_number());
			
			dlg = new AlertDialog.Builder(HostList.this).setTitle(R.string.EditAccount)
				.setView(dialogView)
				.setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
				
						String host_name = text_hostname.getText().toString().trim();
						String host_namber = text_hostnumber.getText().toString().trim();
						
						// Example: if only the number is edited, sameName stays true, so the name
						// lookup finding this same host is not treated as a clash.
						boolean sameName = host_name.equals(sel_HostInfo.getHost_name());
						boolean sameNumber = host_namber.equals(sel_HostInfo.getHost_number());
						
						// Nothing changed, so no query or update runs and the dialog just closes.
						if((sameName&sameNumber)==true)
							return;
						
						HostInfo hostByName = null,hostByNumber = null;
						
						hostByName = bdb.QueryHostByName(host_name);
						
						if(hostByName != null & !sameName)
						{
							Toast.makeText(getApplicationContext(), R.string.hostnameexists, Toast.LENGTH_SHORT).show();
						}
						else{
							
							
							hostByNumber = bdb.QueryHostByNumber(host_namber);
							if(hostByNumber !=null & !sameNumber)
							{
					Toast.makeText(getApplicationContext(), R.string.hostnoexists, Toast.LENGTH_SHORT).show();
							}else{
							
						// If either field is blank the update is skipped, but Query still reloads,
						// so the list keeps showing the stored values.
						if(!host_name.equals("") & !host_namber.equals(""))
						{
							
							sel_HostInfo.setHost_name(host_name);
							sel_HostInfo.setHost_number(host_namber);
							
							bdb.UpdateHost(sel_HostInfo);
							
						}
						Query();
							}
						}
					}
				}).setNegativeButton(R.string.Cancel,null)
				.setNeutralButton(R.string.Delete, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
						// Deletes by the selected host's id, as a string, with no confirmation
						// step.
						bdb.DeleteHost(String.valueOf(sel_HostInfo.getId()));
						
						Query();
						
					}
				}).create();
 
			
			break;
		}
		
		return dlg;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		
		switch(resultCode)
		{
		case RESULT_Add:
			// An insert that fails returns "add" as false. On return, onResume also runs after
			// this and calls Query again.
			if(data.hasExtra("add") && data.getExtras().getBoolean("add"))
				Query();
			break;
		}
		
	}




	@Override
	protected void onDestroy() {
		
		if(bdb!=null)
		bdb.Close();
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() {
		// Query runs before super.onResume and depends on bdb and listAdpater from onCreate.
		Query();
		super.onResume();
	}

	
	/**
	 * Replaces the adapter's rows with the full host list and redraws. On an exception the error
	 * is printed and logged, and the previous rows stay on screen.
	 */
	void Query()
    {
   	 
   	 try{
   		 
   		 	
   		    List<HostInfo> lst = bdb.QueryHostList();
   		    
    		listAdpater.AddViewData(lst);
    		listAdpater.notifyDataSetChanged();
   		 
    	 }catch(Exception e)
   	  {
   		  e.printStackTrace();
   		  
   		  Log.i(TAG, e.getMessage());
   		
    	  }
    }
	
	
	/**
	 * Sets the locale of this app's resource configuration to French, so later resource lookups
	 * use it.
	 */
	void ChangeLanguge()
    {
    	Configuration config = getResources().getConfiguration(); //获得设置对象
    	
    	DisplayMetrics dm = getResources().getDisplayMetrics(); //获得屏幕参数：主要是分辨率，像素等。
   
    	config.locale = Locale.FRENCH; //法文
    	getResources().updateConfiguration(config, dm);
    	
    }

	
	
	/**
	 * Backed by its own in-memory list of hosts; each row shows only the host name.
	 */
	class HostAdapter extends BaseAdapter{
		
		List<HostInfo> list = null;
		private LayoutInflater mInflater;
	
	
	
	
	public HostAdapter(Context context)
	{
		
		mInflater = LayoutInflater.from(context);
		list = new ArrayList<HostInfo>();
		
	}
	
	
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int item) {
	
		// Always 0, so callers look up a host by position, not by id.
		return 0;
	}

	
	/**
	 * Clears the list and then copies into it, so the adapter never keeps the caller's list
	 * object.
	 */
	public void AddViewData(List<HostInfo> lst)
	{
		list.clear();
		
		list.addAll(lst);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		ViewHolder holder;
		
		// Recycled row views keep their ViewHolder in the tag, so findViewById runs only when a
		// row is first inflated.
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_host, null);
			
			holder.host_name = (TextView) convertView.findViewById(R.id.tv_hostname);
			
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		HostInfo host = list.get(position);
		
		holder.host_name.setText(host.getHost_name());
		
		return convertView;
	}
	
	final class ViewHolder{
		
		TextView host_name;
		
	}
		
		
	}


}
