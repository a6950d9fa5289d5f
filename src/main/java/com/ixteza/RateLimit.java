package com.ixteza;

import java.util.Timer;
import java.util.TimerTask;

public  class RateLimit{
	
	/**
	 * Static, so all instances share it, yet each instance starts its own 60000 ms reset timer, on a
	 * daemon thread that does not keep the process alive.
	 */
	static int counter=0;
	
	TimerTask resetCountTask = new TimerTask(){

		@Override
		public void run() {
			synchronized (RateLimit.class) {
				counter=0;
			}
		}		
	};

	public RateLimit(){
		Timer timer = new Timer(true);
        timer.scheduleAtFixedRate(resetCountTask, 0,60000);
	}
	
	/**
	 * Allows 20 calls per reset. From the 21st call on it returns false, and those calls still
	 * count.
	 */
	public boolean canRequestData(){
		// The timer thread resets the counter, so both sides take the class lock.
		synchronized (RateLimit.class) {
			counter++;
			int MAXREQUESTS = 20;
			return counter > MAXREQUESTS ? false : true; 
		}
	}
	
}
