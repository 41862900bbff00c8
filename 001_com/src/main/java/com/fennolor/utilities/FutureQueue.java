package com.fennolor.utilities;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A class that can wrap multi-threading code into sequential queue.
 */
public class FutureQueue {
	private String tag;
    private volatile boolean enabled;
    private ReentrantLock locker;
    
    
    public FutureQueue() {
        this("FutureQueue");
    	
    }
    
    public FutureQueue(String tag) {
    	this.tag = tag;
        enabled = false;
        // Fair lock: waiting threads acquire it in arrival order, which poll() relies on.
        locker = new ReentrantLock(true);
    }
    
    /**
     * Controller function to cause the {@code FutureQueue} stop blocking
     * threads until the next {@code {@link #enable() enable()}} is called.
     */
    public void disable() {
    	if (enabled) {
    		enabled = false;
    		// Must run on the thread that called enable(), since only the lock owner may unlock.
    		locker.unlock();
    	}
    }

    /**
     * Controller function to cause the {@code FutureQueue} start blocking
     * threads until the next {@code {@link #disable() disable()}} is called.
     */
    public void enable() {
    	if (!enabled) {
    		enabled = true;
    		// The calling thread now holds the lock, so every push from other threads blocks until
    		// it is released.
    		locker.lock();
    	}
    }
    public String getTag() {
    	return tag;    	
    }
    /**
     * Method to check whether or not the current {@code FutureQueue} is enabled.
     *
     * @return {@code true} if current FutureQueue is enabled, otherwise {@code false}
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Method to lift current thread's queue until all threads before this thread
     * has been properly invoked.
     * <pre>// Code running in main thread
     * doSomething();
     * queue.poll();
     * doSomethingElse();</pre>
     */
    public void poll() {
        // Releasing and reacquiring the fair lock lets every thread already queued run first; the
        // caller must hold the lock.
        locker.unlock();
        locker.lock();
    }

    void pop(FutureInvocationHandler fih) throws Throwable {
        // Releases what push() took, though the queue was disabled while the call ran.
        if (locker.isHeldByCurrentThread()) locker.unlock();
    }

    
    void push(FutureInvocationHandler fih) throws Throwable {
        // Held for the whole forwarded call and released by pop() on the same thread; while the
        // queue is disabled the call runs at once.
        if (enabled) locker.lock();
    }
    
    /**
     * Method to wrap the targeted object by dynamically creating a proxy whose
     * method call will be forwarded through the {@code FutureQueue}.
     * @param o the object to wrap.
     * @return the wrapped proxy.
     */
    public Object wrap(Object o) {
        return new FutureInvocationHandler(this, o).getProxy();
    }
}
