package com.xk72.lang;

/**
 * An unchecked exception that wraps a checked one which cannot be declared.
 */
public class NestableRuntimeException extends RuntimeException {

	/**
	 * As with RuntimeException(Throwable), the message becomes the cause's toString.
	 */
	public NestableRuntimeException(Throwable cause) {
		super(cause);
	}
}
