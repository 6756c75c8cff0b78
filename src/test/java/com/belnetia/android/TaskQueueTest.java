/*
 * Gives AsyncTaskManager tasks that log their start and end to a shared list, then checks the
 * order in that list. Two queued tasks must run strictly one after the other, each with its own
 * parameter. An interrupt() while one task runs lets that task finish but drops the task queued
 * behind it.
 */
package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnetia.common.async.AbstractAsyncTask;
import com.belnetia.common.async.AsyncTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Task queue: AsyncTaskManager runs queued tasks one at a time, each with its own params.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

	/**
	 * Synchronized because tasks add from a worker thread while the test thread reads.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private class Recording extends AbstractAsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			events.add("start " + params[0]);
			try {
				// The 300 ms pause leaves a window in which a second task would log its start if
				// tasks ran in parallel.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				// Restores the interrupt flag instead of swallowing it.
				Thread.currentThread().interrupt();
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			events.add("end " + result);
		}
	}

	private Recording task(String param) {
		Recording task = new Recording();
		task.setParams(param);
		return task;
	}

	@Test
	public void queuedTasksRunOneAfterAnotherWithTheirParams() {
		AppHost host = new AppHost();
		AsyncTaskManager.getInstance().put(task("first"));
		AsyncTaskManager.getInstance().put(task("second"));
		host.waitFor(() -> events.size() == 4, 15000);
		assertEquals(List.of("start first", "end first", "start second", "end second"), events);

		// interrupt() drops what is still queued.
		events.clear();
		AsyncTaskManager.getInstance().put(task("third"));
		AsyncTaskManager.getInstance().put(task("dropped"));
		host.waitFor(() -> events.contains("start third"), 5000);
		AsyncTaskManager.getInstance().interrupt();
		// A fixed 2.5 s wait, long enough for third to finish and for dropped to log its start had
		// it stayed queued.
		host.waitFor(() -> false, 2500);
		assertTrue(events.contains("end third"));
		assertTrue(!events.contains("start dropped"));
	}
}
