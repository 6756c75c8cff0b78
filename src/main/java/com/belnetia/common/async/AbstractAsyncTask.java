package com.belnetia.common.async;

import android.os.AsyncTask;

/**
 * An AsyncTask that keeps the params it runs with, so AsyncTaskManager can queue it, and tells the
 * manager's TaskListener when its work starts and ends. Subclasses call super.onPreExecute and
 * super.onPostExecute.
 */
public abstract class AbstractAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	public interface TaskListener {
		void preExecute();

		void postExecute();
	}

	private Params[] params;

	public Params[] getParams() {
		return params;
	}

	public void setParams(Params... params) {
		this.params = params;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		AsyncTaskManager.getInstance().getTaskListener().preExecute();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		AsyncTaskManager.getInstance().getTaskListener().postExecute();
	}
}
