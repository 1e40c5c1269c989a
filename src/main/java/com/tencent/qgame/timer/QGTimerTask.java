/*
 * TimerTask that runs on the Timer thread and, on each run, posts its id as arg1 of a
 * TIMER_TIME_OUT_EVENT message to the given handler.
 */
package com.tencent.qgame.timer;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class QGTimerTask extends TimerTask {
    private int timerID;
    QGTimerTask(Handler handler, int id){
    	this.timerID = id;
    	this.mHandler = handler;
	}
    
	@Override
	public void run() {
		Message msg = mHandler.obtainMessage(QGTimer.TIMER_TIME_OUT_EVENT);
		msg.arg1 = this.timerID;
		msg.sendToTarget();
	}

	public int getID(){
    	return this.timerID;
    }

	private Handler mHandler;
    
    
}
