/*
 * Raised by ValidatorResult when a validator's XML reply fails to parse; run() records it on the
 * entry as the failure cause.
 */
package com.xk72.charles.validator;

import com.xk72.lang.NestableException;

public class ValidatorException extends NestableException {
    public ValidatorException() {
        super();
    }

    public ValidatorException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValidatorException(String message) {
        super(message);
    }

    public ValidatorException(Throwable cause) {
        super(cause);
    }
}
