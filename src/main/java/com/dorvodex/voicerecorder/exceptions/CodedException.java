/*
 * An exception that carries an ErrorInfo. Every constructor ends in the (ErrorInfo, Exception)
 * one, which uses the ErrorInfo message as the exception message; cause may be null.
 */
package com.dorvodex.voicerecorder.exceptions;

@SuppressWarnings("serial")
public class CodedException extends Exception {
    ErrorInfo error;

    public CodedException(int code, String message) {
        this(new ErrorInfo(code, message));
    }

    public CodedException(int code, String message, Exception cause) {
        this(new ErrorInfo(code, message), cause);
    }

    public CodedException(ErrorInfo error) {
        this(error, null);
    }

    public CodedException(ErrorInfo error, Exception cause) {
        super(error.getMessage(), cause);
        this.error = error;
    }

    public ErrorInfo getError() {
        return error;
    }
}
