/*
 * Lets the user edit five alarm contact phone numbers for the current host, each with a call flag
 * and an SMS flag, save them to the local database and send them to the host as two SMS commands.
 * initData binds the views, adds watchers that clear and lock a row's flags while its number is
 * empty, and fills the form from the stored host row. Pressing OK runs PostNumber, which writes
 * the host row and then queues a tel task followed by an sms task on the TaskManager, whose begin
 * and end callbacks show and hide a spinner. While the screen is resumed, an inner SMS receiver
 * collects replies from the host number; a reply either moves the queue to its next task or, on
 * the last task, stops the queue and shows the reply text in a dialog.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class SubSetting8 extends Activity implements View.OnClickListener,
        OnBeginListener, OnEndListener {
    /**
     * Id passed to showDialog and matched in onCreateDialog and onPrepareDialog for the host reply
     * dialog.
     */
    private static final int DIALOG_MSG = 1;
    /**
     * The five rows share an index across these three groups: et_numN holds the number, cb_telN
     * its call flag and cb_smsN its SMS flag.
     */
    EditText et_num1, et_num2, et_num3, et_num4, et_num5;
    CheckBox cb_tel1, cb_tel2, cb_tel3, cb_tel4, cb_tel5;
    CheckBox cb_sms1, cb_sms2, cb_sms3, cb_sms4, cb_sms5;
    Button btn_OK, btn_Back;
    TaskManager taskManager;
    BSystemDB bdb;
    ProgressDialog dialog;
    /**
     * Set in onResume and cleared in onPause, so it is non-null only while the receiver is
     * registered.
     */
    Setting8SMSreceiver rev = null;
    /**
     * Pressing back on the progress spinner stops the task queue; returning false lets the dialog
     * still handle the key in its usual way.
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
    /**
     * Text of the last host reply, written by the receiver just before showDialog and read by
     * onCreateDialog; null until a reply from the host has been handled.
     */
    String m_ReviceMsg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_setting8);
        // All view binding, task manager setup and loading of the saved numbers happen here, once
        // per activity instance.
        initData();
    }

    void initData() {
        et_num1 = (EditText) findViewById(R.id.et_num1);
        et_num2 = (EditText) findViewById(R.id.et_num2);
        et_num3 = (EditText) findViewById(R.id.et_num3);
        et_num4 = (EditText) findViewById(R.id.et_num4);
        et_num5 = (EditText) findViewById(R.id.et_num5);
        cb_tel1 = (CheckBox) findViewById(R.id.cb_tel1);
        cb_tel2 = (CheckBox) findViewById(R.id.cb_tel2);
        cb_tel3 = (CheckBox) findViewById(R.id.cb_tel3);
        cb_tel4 = (CheckBox) findViewById(R.id.cb_tel4);
        cb_tel5 = (CheckBox) findViewById(R.id.cb_tel5);

        cb_sms1 = (CheckBox) findViewById(R.id.cb_sms1);
        cb_sms2 = (CheckBox) findViewById(R.id.cb_sms2);
        cb_sms3 = (CheckBox) findViewById(R.id.cb_sms3);
        cb_sms4 = (CheckBox) findViewById(R.id.cb_sms4);
        cb_sms5 = (CheckBox) findViewById(R.id.cb_sms5);
        btn_OK = (Button) findViewById(R.id.btn_ok);
        btn_Back = (Button) findViewById(R.id.btn_back);

        btn_OK.setOnClickListener(this);
        btn_Back.setOnClickListener(this);

        // Row 1 rule: an empty field makes both flags unclickable and unchecked, so PostNumber
        // cannot send a checked row with no number; any text makes them clickable again, but a
        // flag cleared this way stays cleared.
        et_num1.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String mText = et_num1.getText().toString();
                int len = mText.length();
                if (len > 0) {
                    cb_tel1.setClickable(true);
                    cb_sms1.setClickable(true);
                } else {
                    cb_tel1.setClickable(false);
                    cb_sms1.setClickable(false);
                    cb_tel1.setChecked(false);
                    cb_sms1.setChecked(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same empty field rule as row 1, applied to row 2.
        et_num2.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String mText = et_num2.getText().toString();
                int len = mText.length();
                if (len > 0) {
                    cb_tel2.setClickable(true);
                    cb_sms2.setClickable(true);
                } else {
                    cb_tel2.setClickable(false);
                    cb_sms2.setClickable(false);
                    cb_tel2.setChecked(false);
                    cb_sms2.setChecked(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same empty field rule as row 1, applied to row 3.
        et_num3.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String mText = et_num3.getText().toString();
                int len = mText.length();
                if (len > 0) {
                    cb_tel3.setClickable(true);
                    cb_sms3.setClickable(true);
                } else {
                    cb_tel3.setClickable(false);
                    cb_sms3.setClickable(false);
                    cb_tel3.setChecked(false);
                    cb_sms3.setChecked(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same empty field rule as row 1, applied to row 4.
        et_num4.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String mText = et_num4.getText().toString();
                int len = mText.length();
                if (len > 0) {
                    cb_tel4.setClickable(true);
                    cb_sms4.setClickable(true);
                } else {
                    cb_tel4.setClickable(false);
                    cb_sms4.setClickable(false);
                    cb_tel4.setChecked(false);
                    cb_sms4.setChecked(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same empty field rule as row 1, applied to row 5.
        et_num5.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String mText = et_num5.getText().toString();
                int len = mText.length();
                if (len > 0) {
                    cb_tel5.setClickable(true);
                    cb_sms5.setClickable(true);
                } else {
                    cb_tel5.setClickable(false);
                    cb_sms5.setClickable(false);
                    cb_tel5.setChecked(false);
                    cb_sms5.setChecked(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // One spinner for the whole screen, shown by OnStart and dismissed by OnEnd when the task
        // manager reports them; the back key on it stops the queue through onKeyListener.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.wait));
        dialog.setIndeterminate(false);
        dialog.setOnKeyListener(onKeyListener);
        // Cancelling does nothing extra here; stopping the queue is done in the key listener
        // above.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // The task manager reports the start and end of its work back to this activity through
        // OnStart and OnEnd.
        taskManager = new TaskManager(getApplicationContext());
        taskManager.SetOnBeginListener(this);
        taskManager.SetOnEndListener(this);
        bdb = new BSystemDB(this);
        // Must run after bdb is created, because getMHost queries it.
        SetNumber(getMHost());
    }

    /**
     * Numbers are set before flags because each setText fires the row watcher, which may uncheck
     * the row; setting flags afterwards keeps the stored values. A flag of "1" checks its box, any
     * other non-null value unchecks it, and null leaves the box unchanged, e.g. ISNUM2 "1" with
     * ISMES2 "0" gives call checked and SMS unchecked for row 2.
     */
    void SetNumber(HostInfo host) {
        if (host.getNumber1() != null) {
            et_num1.setText(host.getNumber1());
        }
        if (host.getNumber2() != null) {
            et_num2.setText(host.getNumber2());
        }
        if (host.getNumber3() != null) {
            et_num3.setText(host.getNumber3());
        }
        if (host.getNumber4() != null) {
            et_num4.setText(host.getNumber4());
        }
        if (host.getNumber5() != null) {
            et_num5.setText(host.getNumber5());
        }

        // Call flags for rows 1 to 5.
        if (host.getISNUM1() != null) {
            if (host.getISNUM1().equals("1")) {
                cb_tel1.setChecked(true);
            } else {
                cb_tel1.setChecked(false);
            }
        }
        if (host.getISNUM2() != null) {
            if (host.getISNUM2().equals("1")) {
                cb_tel2.setChecked(true);
            } else {
                cb_tel2.setChecked(false);
            }
        }
        if (host.getISNUM3() != null) {
            if (host.getISNUM3().equals("1")) {
                cb_tel3.setChecked(true);
            } else {
                cb_tel3.setChecked(false);
            }
        }

        if (host.getISNUM4() != null) {
            if (host.getISNUM4().equals("1")) {
                cb_tel4.setChecked(true);
            } else {
                cb_tel4.setChecked(false);
            }
        }

        if (host.getISNUM5() != null) {
            if (host.getISNUM5().equals("1")) {
                cb_tel5.setChecked(true);
            } else {
                cb_tel5.setChecked(false);
            }
        }

        // SMS flags for rows 1 to 5.
        if (host.getISMES1() != null) {
            if (host.getISMES1().equals("1")) {
                cb_sms1.setChecked(true);
            } else {
                cb_sms1.setChecked(false);
            }
        }
        if (host.getISMES2() != null) {
            if (host.getISMES2().equals("1")) {
                cb_sms2.setChecked(true);
            } else {
                cb_sms2.setChecked(false);
            }
        }
        if (host.getISMES3() != null) {
            if (host.getISMES3().equals("1")) {
                cb_sms3.setChecked(true);
            } else {
                cb_sms3.setChecked(false);
            }
        }
        if (host.getISMES4() != null) {
            if (host.getISMES4().equals("1")) {
                cb_sms4.setChecked(true);
            } else {
                cb_sms4.setChecked(false);
            }
        }
        if (host.getISMES5() != null) {
            if (host.getISMES5().equals("1")) {
                cb_sms5.setChecked(true);
            } else {
                cb_sms5.setChecked(false);
            }
        }
    }

    /**
     * Reads the trimmed numbers, stores them and their flags on the host, saves the row, then
     * builds two command payloads from the checkboxes and starts sending them to the host number.
     * The flags are stored as "1" or "0" strings, the same form SetNumber reads back.
     */
    void PostNumber(HostInfo host) {

        String str_Number1 = et_num1.getText().toString().trim();
        String str_Number2 = et_num2.getText().toString().trim();
        String str_Number3 = et_num3.getText().toString().trim();
        String str_Number4 = et_num4.getText().toString().trim();
        String str_Number5 = et_num5.getText().toString().trim();
        host.setNumber1(str_Number1);
        host.setNumber2(str_Number2);
        host.setNumber3(str_Number3);
        host.setNumber4(str_Number4);
        host.setNumber5(str_Number5);

        // An empty trimmed number stores both flags as "0" whatever the boxes show, e.g. a field
        // holding only spaces keeps clickable boxes but is saved as "" with flags "0".
        if (!str_Number1.equals("")) {
            if (cb_tel1.isChecked()) {
                host.setISNUM1("1");
            } else
                host.setISNUM1("0");
            if (cb_sms1.isChecked()) {
                host.setISMES1("1");
            } else
                host.setISMES1("0");
        } else {
            host.setISNUM1("0");
            host.setISMES1("0");
        }

        if (!str_Number2.equals("")) {
            if (cb_tel2.isChecked()) {
                host.setISNUM2("1");
            } else
                host.setISNUM2("0");
            if (cb_sms2.isChecked()) {
                host.setISMES2("1");
            } else
                host.setISMES2("0");
        } else {
            host.setISNUM2("0");
            host.setISMES2("0");
        }

        if (!str_Number3.equals("")) {
            if (cb_tel3.isChecked()) {
                host.setISNUM3("1");
            } else
                host.setISNUM3("0");
            if (cb_sms3.isChecked()) {
                host.setISMES3("1");
            } else
                host.setISMES3("0");
        } else {
            host.setISNUM3("0");
            host.setISMES3("0");
        }

        if (!str_Number4.equals("")) {
            if (cb_tel4.isChecked()) {
                host.setISNUM4("1");
            } else
                host.setISNUM4("0");
            if (cb_sms4.isChecked()) {
                host.setISMES4("1");
            } else
                host.setISMES4("0");
        } else {
            host.setISNUM4("0");
            host.setISMES4("0");
        }

        if (!str_Number5.equals("")) {
            if (cb_tel5.isChecked()) {
                host.setISNUM5("1");
            } else
                host.setISNUM5("0");
            if (cb_sms5.isChecked()) {
                host.setISMES5("1");
            } else
                host.setISMES5("0");
        } else {
            host.setISNUM5("0");
            host.setISMES5("0");
        }

        // The database row is written before any SMS is queued, so it holds the new values
        // whatever happens to the sending.
        bdb.UpdateHost(host);

        String postNumber1 = "";
        String postNumber2 = "";
        String postNumber3 = "";
        String postNumber4 = "";
        String postNumber5 = "";

        String postSME1 = "";
        String postSME2 = "";
        String postSME3 = "";
        String postSME4 = "";
        String postSME5 = "";
        // Each payload slot carries the trimmed number when its box is checked and "" otherwise,
        // e.g. row 2 with call checked and SMS unchecked gives postNumber2 equal to the number and
        // postSME2 equal to "". A checked row whose trimmed number is empty still gives "".
        if (cb_tel1.isChecked()) {
            postNumber1 = str_Number1;
        }
        if (cb_tel2.isChecked()) {
            postNumber2 = str_Number2;
        }
        if (cb_tel3.isChecked()) {
            postNumber3 = str_Number3;
        }
        if (cb_tel4.isChecked()) {
            postNumber4 = str_Number4;
        }
        if (cb_tel5.isChecked()) {
            postNumber5 = str_Number5;
        }
        if (cb_sms1.isChecked()) {
            postSME1 = str_Number1;
        }
        if (cb_sms2.isChecked()) {
            postSME2 = str_Number2;
        }
        if (cb_sms3.isChecked()) {
            postSME3 = str_Number3;
        }
        if (cb_sms4.isChecked()) {
            postSME4 = str_Number4;
        }
        if (cb_sms5.isChecked()) {
            postSME5 = str_Number5;
        }

        // The tel task is queued before the sms task; the receiver advances the queue one task per
        // host reply, so this order is the order in which the host receives the commands.
        LinkedBlockingQueue<SmsTask> list = new LinkedBlockingQueue<SmsTask>();
        SmsTask task_tel = taskManager.BulidTask(host.getHost_number(),
                Command.StoreTEL(postNumber1, postNumber2, postNumber3,
                        postNumber4, postNumber5));
        SmsTask task_sms = taskManager.BulidTask(host.getHost_number(),
                Command.StoreSMS(postSME1, postSME2, postSME3, postSME4,
                        postSME5));
        list.add(task_tel);
        list.add(task_sms);
        // The queue is filled before Start is called.
        taskManager.AddTaskQueue(list);
        taskManager.Start();
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen without saving; OK saves and sends.
        switch (v.getId()) {
        case R.id.btn_back: {
            finish();
        }
            break;
        case R.id.btn_ok: {
            // The host is read again from the database, so PostNumber updates the current stored
            // row.
            PostNumber(getMHost());
        }
            break;
        default:
            break;
        }
    }

    /**
     * Closes the database and stops the task manager before the activity is torn down; the null
     * checks cover a teardown where initData did not complete.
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
        // The receiver is registered only while the screen is resumed, so host replies that arrive
        // while it is paused are not handled here.
        initRevicer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        uninitRevicer();
        super.onPause();
    }

    /**
     * The filter lists both a custom action and the system SMS received action, but onReceive acts
     * only on the SMS received action.
     */
    private void initRevicer() {
        IntentFilter itFilter = new IntentFilter(
                Setting8SMSreceiver.BroadcastReceiver);
        itFilter.addAction(Setting8SMSreceiver.mACTION);
        rev = new Setting8SMSreceiver();
        this.registerReceiver(rev, itFilter);
    }

    /**
     * Clearing rev keeps a second call from unregistering a receiver that is no longer registered.
     */
    private void uninitRevicer() {
        if (rev != null) {
            this.unregisterReceiver(rev);
            rev = null;
        }
    }

    /**
     * Looks up the host row by the id kept in the MyApp application object; each call is a fresh
     * database query, including one per message part in the receiver.
     */
    HostInfo getMHost() {
        MyApp app = (MyApp) this.getApplication();
        HostInfo host;
        host = bdb.QueryHostById(app.m_HostId);
        return host;
    }

    /**
     * Inner, non-static receiver, so it can reach the activity's taskManager, m_ReviceMsg and
     * showDialog.
     */
    public class Setting8SMSreceiver extends BroadcastReceiver {
        public static final String BroadcastReceiver = "com.ssg.broadcast.SMSreceiver";
        private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";

        @Override
        public void onReceive(Context ct, Intent it) {
            if (it.getAction().equals(mACTION)) {
                Bundle bundle = it.getExtras();
                if (bundle != null) {
                    // One broadcast can carry several PDUs, one per part of a long message.
                    Object[] myOBJpdus = (Object[]) bundle.get("pdus"); // 構建簡訊對象數組
                    SmsMessage[] messages = new SmsMessage[myOBJpdus.length];
                    for (int i = 0; i < myOBJpdus.length; i++) {
                        messages[i] = SmsMessage
                                .createFromPdu((byte[]) myOBJpdus[i]);
                    }
                    MySMS sms = null;
                    // Consecutive parts whose sender ends with the host number are joined in
                    // order; a part from any other sender resets sms to null. For example, host
                    // parts "AB" then "CD" give "ABCD", while a host part followed by another
                    // sender's part gives null. Matching by suffix lets a sender address with an
                    // added prefix still match the stored host number.
                    for (SmsMessage currentMessage : messages) { // 發送者手機號

                        if (currentMessage
                                .getDisplayOriginatingAddress()
                                .endsWith(getMHost().getHost_number())) {
                            // Text already joined from earlier host parts, or "" for the first
                            // one.
                            String earlierParts = sms == null ? "" : sms.getMsg();
                            sms = new MySMS();
                            sms.setNumber(currentMessage.getDisplayOriginatingAddress());
                            sms.setMsg(earlierParts + currentMessage.getDisplayMessageBody());
                        } else {
                            sms = null;
                        }
                    }
                    // Called once per broadcast with the joined host message, or null when the
                    // last part did not come from the host.
                    DoWork(sms);
                }
            }
        }

        /**
         * A null message is ignored. Otherwise, if the task manager reports the last task, the
         * queue is stopped and the reply is shown; any other reply moves the queue on with Next,
         * so with PostNumber's two tasks the first reply sends the sms task.
         */
        void DoWork(MySMS sms) {
            if (sms != null) {
                if (taskManager.DoLastTask()) {
                    taskManager.Stop();
                    // Must be stored before showDialog, because onCreateDialog reads it to fill
                    // the dialog text.
                    m_ReviceMsg = sms.getMsg();
                    showDialog(DIALOG_MSG);
                } else {
                    taskManager.Next();
                }
            }
        }
    }

    /**
     * Removing the dialog here keeps it out of the activity's managed cache, so the next
     * showDialog goes through onCreateDialog again and shows the newest m_ReviceMsg.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DIALOG_MSG:
            removeDialog(id);
            break;
        default:
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_MSG:
            // With no stored reply, no dialog is built and null is returned.
            if (m_ReviceMsg != null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater
                        .inflate(R.layout.dialog_message, null);
                TextView text_message = (TextView) dialogView
                        .findViewById(R.id.tv_message);
                text_message.setText(m_ReviceMsg);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialognotice)
                        .setView(dialogView)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        // OK closes the whole settings screen; Cancel only closes
                                        // the dialog and leaves the screen open.
                                        SubSetting8.this.finish();
                                    }
                                })
                        .setNegativeButton(R.string.Cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        /* User clicked Cancel */
                                    }
                                }).create();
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
