package com.xk72.lang;

/**
 * A checked exception that carries the exception that caused it.
 */
public class NestableException extends Exception {

	public NestableException() {
	}

	public NestableException(String message) {
		super(message);
	}

	/**
	 * As with Exception(Throwable), the message becomes the cause's toString.
	 */
	public NestableException(Throwable cause) {
		super(cause);
	}

	public NestableException(String message, Throwable cause) {
		super(message, cause);
	}
}
