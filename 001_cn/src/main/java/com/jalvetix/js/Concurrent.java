/*
 * Hands out one ReentrantLock per string key, creating it under this object's monitor on first
 * use. A thread calls lock with a key, then unlock with the same key, optionally after a pause.
 */
package com.jalvetix.js;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Concurrent{
	
	private Map<String, Lock> locks = new HashMap<String, Lock>();
	
	public void lock(String lockKey) {
		Lock lock = null;
		synchronized (this) {
			lock = locks.get(lockKey);
			if (lock == null) {
				lock = new ReentrantLock();
				locks.put(lockKey, lock);
			}
		}
		lock.lock();
	}
	
	/**
	 * The pause happens while the lock is still held, so threads waiting on the key wait that long
	 * too. A key that was never locked is ignored. Otherwise the caller must be the thread that
	 * holds it.
	 */
	public void unlock(String lockKey, long sleepMillis) {
		delay(sleepMillis);
		Lock lock = null;
		synchronized (this) {
			lock = locks.get(lockKey);
		}
		if (lock != null)
			lock.unlock();
	}
	
	private void delay(long millis) {
		if (millis > 0) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}
	
}
