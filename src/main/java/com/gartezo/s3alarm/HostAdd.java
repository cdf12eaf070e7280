/*
 * Collects a host name and number from two text fields, checks that neither is empty and that
 * neither is already stored, then inserts the host through BSystemDB and closes. The result always
 * carries HostList.RESULT_Add with an "add" extra telling whether the insert succeeded. The
 * database helper opened in initData is closed in onDestroy.
 */
package com.gartezo.s3alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gartezo.beans.HostInfo;
import com.gartezo.database.BSystemDB;

public class HostAdd extends Activity implements View.OnClickListener{

	EditText edit_Hostname,edit_Hostnumber;
	BSystemDB bdb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host_add);
		
		initData();
		
	}
	
	
	/**
	 * Must run after setContentView, because findViewById reads the layout inflated there.
	 */
	void initData()
	{
		edit_Hostname = (EditText)findViewById(R.id.et_hostname);
		edit_Hostnumber = (EditText)findViewById(R.id.et_hostnum);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		
		bdb = new BSystemDB(getApplicationContext());
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.btn_back :
			finish();
			break;
		case R.id.btn_ok:
			addHost();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		
		if(bdb!=null)
		bdb.Close();
		
		super.onDestroy();
	}
	
	void addHost()
	{
		try{

			String host_name = edit_Hostname.getText().toString().trim();
			String host_number = edit_Hostnumber.getText().toString().trim();
			
			if(host_name.equals(""))
			{
				Toast.makeText(getApplicationContext(), R.string.enterhost, Toast.LENGTH_SHORT).show();
			}
			else if(host_number.equals("")){
				Toast.makeText(getApplicationContext(), R.string.enterhostno, Toast.LENGTH_SHORT).show();
			}else{
			
			
			
			// The name is checked before the number, so when both clash only the name message is
			// shown.
			HostInfo host = bdb.QueryHostByName(host_name);
			if(host != null){
				Toast.makeText(getApplicationContext(), R.string.hostnameexists, Toast.LENGTH_SHORT).show();
			}else{
			host = bdb.QueryHostByNumber(host_number);
			if(host != null){
			Toast.makeText(getApplicationContext(), R.string.hostnoexists, Toast.LENGTH_SHORT).show();
			}
			else{
			
			
			// The launching intent is reused as the result data rather than a new Intent being
			// built.
			Intent it = getIntent();		
			
			Bundle bundle = new Bundle();
			// HostList switches on the result code, not the request code. The list reloads only
			// when "add" is true.
			if(bdb.AddHostInfo(host_name,host_number)){
			bundle.putBoolean("add", true);
			it.putExtras(bundle);
			setResult(HostList.RESULT_Add,it);
			}else{
				bundle.putBoolean("add", false);
				it.putExtras(bundle);
				setResult(HostList.RESULT_Add,it);
			}
			finish();
			}
		}
		}
			
		}catch(Exception e){
			// On any exception the trace is printed and the screen closes. Unless setResult
			// already ran, the caller gets the default cancelled result.
			e.printStackTrace();
			finish();
		}
		
		
	}
	
    
}
