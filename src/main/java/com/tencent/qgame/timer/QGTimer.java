/*
 * Runs repeating timers for native code and delivers their ticks on the main thread. setTimer
 * takes a new id, stores a QGTimerTask under it and schedules the task on the single shared Timer.
 * On each tick the task posts the id to the main-looper handler, which passes it to native
 * onTimeoutEvent. killTimer removes the task and cancels it.
 */
package com.tencent.qgame.timer;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class QGTimer {
	public final static int TIMER_TIME_OUT_EVENT = 1;
	
	private static HashMap< Integer,QGTimerTask > s_mTimerTaskMap = new HashMap< Integer,QGTimerTask >();
	private static final Timer s_mTimer =  new Timer();
	/**
	 * Because incrementAndGet starts from 1, the first id handed out is 2, and each call gets a
	 * different id.
	 */
	private static AtomicInteger sLastTimerID = new AtomicInteger(1);
	private static GLSurfaceView sGLSurfaceView = null;
	private static QGTimer instance = new QGTimer();
	
	static public QGTimer g() {
		return instance;
	}
	
	public void init(GLSurfaceView surface) {
		sGLSurfaceView = surface;
	}
	
    /**
     * Unknown ids are ignored. Cancelling stops later ticks, but a tick message already queued on
     * the handler is still delivered.
     */
    public static void killTimer(int timerID){
    	TimerTask task = s_mTimerTaskMap.remove(timerID);
		if(task != null){
			task.cancel();
		}
    }
    
    public static int setTimer(int elapse){
    	final int timerID = sLastTimerID.incrementAndGet();
    	QGTimerTask task = new QGTimerTask(mTimerEventSender, timerID);
    	s_mTimerTaskMap.put(timerID, task);
    	// Delay and period are both elapse, so with 500 the first tick comes at 500 ms and then
    	// one every 500 ms. Timer rejects a negative delay or a period of zero or less with
    	// IllegalArgumentException.
    	s_mTimer.schedule(task, elapse, elapse);
    	
    	return timerID;
    }

    /**
     * Bound to the main looper, so native timeout calls run on the UI thread instead of the Timer
     * thread.
     */
    private static Handler mTimerEventSender = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			final int eventID = msg.arg1;
			if(msg.what == TIMER_TIME_OUT_EVENT){
				onTimeoutEvent(eventID);
			} else {
				super.handleMessage(msg);
			}
		}
    };

	private static native void onTimeoutEvent(int eventID);
	
	public static class TimeoutEvent implements Runnable {

		public TimeoutEvent(int timerID) {
			mTimerID = timerID;
		}

		public void run() {
			onTimeoutEvent(mTimerID);
		}
		
		private int mTimerID;
	}
    
    public static native void testKillTimer(int event);
    public static native void testStartTimer(int elapse);
}
