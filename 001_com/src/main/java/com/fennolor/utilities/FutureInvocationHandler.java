package com.fennolor.utilities;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps one object so each call through its proxy is made while holding the FutureQueue's lock.
 */
class FutureInvocationHandler implements InvocationHandler {
    private FutureQueue parent;
    private Object target;
    private Object proxy;

    FutureInvocationHandler(FutureQueue queue, Object target) {
        parent = queue;
        this.target = target;
        // The proxy exposes only interfaces declared directly by the wrapped object's class;
        // interfaces inherited from superclasses are not included.
        proxy = Proxy.newProxyInstance(this.getClass().getClassLoader(), 
        		target.getClass().getInterfaces(), this);
    }

    public FutureQueue getParent() {
        return parent;
    }

    /**
     * Method to get the created proxy.
     * <pre>Object raw = ...;
     * Object proxy = new FutureInvocationHandler(controller, raw).getProxy();</pre>
     *
     * @return the created proxy.
     */
    public Object getProxy() {
        return proxy;
    }

    /**
     * This method is called when a method of the proxy is called, depending on
     * the {@code FutureQueue}'s status, this method will decides whether the method
     * will be invoked immediately or the method call will be block until the
     * {@code {@link FutureQueue#poll() poll()}} or {@code {@link FutureQueue#pop(FutureInvocationHandler) pop(FutureInvocationHandler)}}
     * are called.
     *
     * @param proxy the proxy itself.
     * @param method the method that is called.
     * @param args the arguments of the method.
     * @return the returned object of the method.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
        	// Takes the queue's lock before forwarding, so while the queue is enabled the call
        	// waits until the controlling thread releases it.
        	parent.push(this);
            // Looks up the public method of the same name and parameter types on the wrapped
            // object's class.
            Method toInvoke = target.getClass().getMethod(
                    method.getName(), method.getParameterTypes());
            return toInvoke.invoke(target, args);
        } catch (Exception e) {
        	Log.e(getParent().getTag(), 
        			String.format("Exception <%s> caught: %s", e.getClass().getName(), e.getMessage()));
        	// The caller gets what the wrapped method threw, not a null result.
        	throw e instanceof InvocationTargetException ? e.getCause() : e;
        } finally {
        	parent.pop(this);
        }
    }
}
