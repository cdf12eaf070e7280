/*
 * Unit tests of TaskManager with no screen. Tasks built by BulidTask go in through AddTaskQueue,
 * and Start sends the first and fires the begin listener. Next sends each following task, and
 * stepping past the end or calling Stop fires the end listener. setUp logs listener calls in
 * events, so each test can check their order against lastText.
 */
package com.gartezo.s3alarm;

import static com.gartezo.s3alarm.TestSupport.clearSms;
import static com.gartezo.s3alarm.TestSupport.elapse;
import static com.gartezo.s3alarm.TestSupport.idle;
import static com.gartezo.s3alarm.TestSupport.lastSms;
import static com.gartezo.s3alarm.TestSupport.lastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gartezo.taskqueue.OnBeginListener;
import com.gartezo.taskqueue.OnEndListener;
import com.gartezo.taskqueue.SmsTask;
import com.gartezo.taskqueue.TaskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;

/** The queue the settings screens send through. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

	/**
	 * One entry per listener call, in the order the calls happened.
	 */
	private final StringBuilder events = new StringBuilder();
	private TaskManager manager;

	@Before
	public void setUp() {
		clearSms();
		manager = new TaskManager(RuntimeEnvironment.getApplication());
		manager.SetOnBeginListener(new OnBeginListener() {
			@Override
			public void OnStart() {
				events.append("start;");
			}
		});
		manager.SetOnEndListener(new OnEndListener() {
			@Override
			public void OnEnd() {
				events.append("end;");
			}
		});
	}

	private void queue(String... messages) {
		LinkedBlockingQueue<SmsTask> list = new LinkedBlockingQueue<SmsTask>();
		for (String message : messages) {
			list.add(manager.BulidTask("5550101", message));
		}
		manager.AddTaskQueue(list);
	}

	@Test
	public void emptyQueueStartsNothing() {
		// Start with no queue, and again with an empty one, must send nothing and fire neither
		// listener.
		manager.Start();
		queue();
		manager.Start();
		idle();

		assertNull(lastSms());
		assertEquals("", events.toString());
		assertFalse(manager.DoLastTask());
	}

	@Test
	public void nextWalksToTheEndAndReportsIt() {
		queue("a", "b", "c");
		manager.Start();
		idle();
		assertEquals("a", lastText());
		assertEquals("start;", events.toString());
		// DoLastTask is false while "a" is current and true once "c" has been sent.
		assertFalse(manager.DoLastTask());

		manager.Next();
		assertEquals("b", lastText());
		manager.Next();
		assertEquals("c", lastText());
		assertTrue(manager.DoLastTask());

		// Next past the last task sends nothing new and fires end once the looper idles.
		manager.Next();
		idle();
		assertEquals("start;end;", events.toString());
		assertEquals("c", lastText());
	}

	@Test
	public void stopClearsTheQueueAndCancelsTheAdvance() {
		queue("a", "b");
		manager.Start();
		// Stop straight after Start fires end. Sixty seconds later "b" was never sent, so no timed
		// advance outlives Stop.
		manager.Stop();
		elapse(60);

		assertEquals("a", lastText());
		assertEquals("start;end;", events.toString());
	}
}
