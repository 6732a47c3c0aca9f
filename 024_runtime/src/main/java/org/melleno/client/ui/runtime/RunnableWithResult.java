package org.melleno.client.ui.runtime;

/**
 * Runnable whose run implementation stores its output in rv for getResult.
 */
public abstract class RunnableWithResult<T> implements Runnable {
	
	protected T rv;
	
	public T getResult() {
		return rv;
	}

}
