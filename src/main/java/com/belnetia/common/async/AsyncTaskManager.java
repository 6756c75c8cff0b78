/*
 * Runs queued tasks one after another on a single consumer thread, which the singleton's
 * constructor starts. Callers put tasks into an unbounded queue. The consumer takes one task,
 * calls execute with that task's own params, and then sleeps 500 ms. A shared listener sets the
 * blocking flag in preExecute and clears it in postExecute. While the flag is set, the loop only
 * sleeps, so no further task is taken until postExecute runs.
 */
package com.belnetia.common.async;

import com.belnetia.common.log.Logger;

import java.util.concurrent.LinkedBlockingQueue;

public class AsyncTaskManager{
	private LinkedBlockingQueue<AbstractAsyncTask>queue;

	private static AsyncTaskManager instance=new AsyncTaskManager();
	private volatile boolean blocking=false;
	private AsyncTaskManager(){
		queue=new LinkedBlockingQueue<AbstractAsyncTask>();
		new CustomerThread().start();
	}
	
	public static AsyncTaskManager getInstance(){
		return instance;
	}
	

	
	private AbstractAsyncTask.TaskListener taskListener=new AbstractAsyncTask.TaskListener(){
		
		@Override
		public void preExecute() {
			AsyncTaskManager.this.blocking=true;
		}
		
		@Override
		public void postExecute() {
			AsyncTaskManager.this.blocking=false;
		}
	};
	public AbstractAsyncTask.TaskListener getTaskListener(){
		return taskListener;
	}
	public void put(AbstractAsyncTask task){
		try {
			queue.put(task);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Logger.debug("put task : "+task+" error");
		}
	}
	
	/**
	 * Drops only the pending tasks; a task that has already been taken keeps running.
	 */
	public void interrupt(){
		queue.clear();
	}
	private class CustomerThread extends Thread{
		
		
		@Override
		public void run() {
			while(true){
				if(!AsyncTaskManager.this.blocking){
					Logger.debug("execute customer thread size is : "+queue.size());
					
					AbstractAsyncTask takeObj=null;
					try {
						takeObj = queue.take();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if(takeObj!=null){	
						Logger.debug("task url :"+takeObj.getParams().toString());
						takeObj.execute(takeObj.getParams());
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
