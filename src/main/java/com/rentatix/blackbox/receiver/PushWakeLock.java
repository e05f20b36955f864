/*
 * Wraps a single tagged wake lock. acquireCpuWakeLock creates a new lock and takes it, and
 * releaseCpuLock releases it and clears the field, so a second release call does nothing.
 */
package com.rentatix.blackbox.receiver;

import android.content.Context;
import android.os.PowerManager;

public class PushWakeLock {

    private PowerManager.WakeLock sCpuWakeLock;
    private Context context;
    private String tag;
    
    public PushWakeLock(Context context, String tag) {
    	this.context = context;
    	this.tag = tag;
    }
    
	public void acquireCpuWakeLock() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The three PowerManager flags are OR-ed into one mask, and the tag from the constructor
        // names the lock.
        sCpuWakeLock = pm.newWakeLock(
        		PowerManager.PARTIAL_WAKE_LOCK | 
        		PowerManager.ACQUIRE_CAUSES_WAKEUP | 
        		PowerManager.ON_AFTER_RELEASE, 
        		tag);
        
        sCpuWakeLock.acquire();
    }
    
	public void releaseCpuLock() {
        if (sCpuWakeLock != null) {
        	sCpuWakeLock.release();
        	sCpuWakeLock = null;
        }
    }
	
}
