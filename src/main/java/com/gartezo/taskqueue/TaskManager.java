/*
 * Runs queued SmsTasks one at a time. Start takes the first task and starts it; each task later
 * calls Next, which stops the current task and starts the next one until the queue is empty. Stop
 * and onDestory cancel the current task and clear the queue. The begin and end listeners are
 * called through a Handler, so they run on the thread that created the manager, and index and
 * total are updated under the manager's lock to track progress.
 */
package com.gartezo.taskqueue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;

public class TaskManager {
	LinkedBlockingQueue<SmsTask> m_list = null;

	SmsTask m_task;

	OnBeginListener onBeginListener;
	OnEndListener onEndListener;

	int index = -1;
	int total = 0;

	Context context;

	String TAG = "LOOPER";

	public static final int START_TASK = 0;
	public static final int EXECUTE_TASK = 1;
	public static final int NEXT_TASK = 2;
	public static final int STOP_TASK = 3;
	public static final int FINISH_TASK = 4;

	public static final int ON_START = 10;
	public static final int ON_END = 11;

	@SuppressLint("HandlerLeak")
	Handler OnListenerHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case ON_START:
				if (onBeginListener != null) {
					onBeginListener.OnStart();
				}

				break;

			case ON_END:
				if (onEndListener != null) {
					onEndListener.OnEnd();
				}
				break;

			default:
				break;
			}

		}
	};

	public TaskManager(Context ct) {
		this.context = ct;
	}

	public void AddTaskQueue(LinkedBlockingQueue<SmsTask> _lst) {
		// Keeps the caller's queue itself, not a copy, so tasks taken or cleared here are also
		// gone from the caller's queue.
		m_list = _lst;
	}

	public void SetOnBeginListener(OnBeginListener _onBeginListener) {
		this.onBeginListener = _onBeginListener;
	}

	public void SetOnEndListener(OnEndListener _onEndListener) {
		this.onEndListener = _onEndListener;
	}

	public void Start() {
		try {
			synchronized (this) {
				if (m_list != null) {
					int size = m_list.size();
					if (size >= 1) {
						index = 0;
						total = size;
						SmsTask task = m_list.take();
						DoTastk(task);
						// ON_START is posted after the first task's send has already been
						// attempted, so the listener runs after that.
						OnListenerHanlder.sendEmptyMessage(ON_START);
					}
				}
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public void Stop() {
		try {
			synchronized (this) {
				if (m_task != null) {
					m_task.Stop();
					m_task = null;
				}
				if (m_list != null) {
					m_list.clear();
				}
				// ON_END is posted even when no task was running.
				OnListenerHanlder.sendEmptyMessage(ON_END);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void Next() {
		try {
			synchronized (this) {
				if (m_task != null) {
					m_task.Stop();
				}
				if (m_list == null) {
					OnListenerHanlder.sendEmptyMessage(ON_END);

					return;
				}
				int size = m_list.size();
				// An empty queue ends the run: ON_END is posted and no further task starts.
				if (size < 1) {
					OnListenerHanlder.sendEmptyMessage(ON_END);
					return;
				}

				SmsTask task = m_list.take();
				DoTastk(task);
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public Boolean DoLastTask() {
		// Worked example: Start with three tasks sets index to 0 and total to 3, and DoTastk makes
		// index 1; two Next calls raise it to 3, so this returns true while the third task is
		// still running.
		if (index == total) {
			return true;
		}
		return false;
	}

	public Boolean DoInBackground() {
		// True from a Start with a non-empty queue until onDestory resets total; Stop leaves total
		// unchanged.
		if (total > 0) {
			return true;
		}
		return false;
	}

	public void onDestory() {
		try {
			synchronized (this) {
				if (m_task != null) {
					m_task.Stop();
					m_task = null;
				}
				if (m_list != null) {
					m_list.clear();
				}
				// After these resets, DoLastTask compares -1 with 0 and DoInBackground sees 0, so
				// both report false.
				index = -1;
				total = 0;
				OnListenerHanlder.sendEmptyMessage(ON_END);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public SmsTask BulidTask(String number, String msg) {
		SmsTask task = new SmsTask(context);
		task.setHostNumber(number);
		task.setPostMSG(msg);
		// Linking the task back to this manager lets its delay call Next; without that link, the
		// task's Start does nothing.
		task.SetHanlder(this);
		return task;
	}

	void DoTastk(SmsTask _task) {
		m_task = _task;
		m_task.Start();
		// index counts the tasks started so far, so it equals total once the last task has begun.
		index++;
	}

}
