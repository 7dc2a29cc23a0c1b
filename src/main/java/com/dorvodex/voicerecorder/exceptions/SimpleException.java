/*
 * Checked exception that carries only an optional message.
 */
package com.dorvodex.voicerecorder.exceptions;

@SuppressWarnings("serial")
public class SimpleException extends Exception {
    public SimpleException() {
    }

    public SimpleException(String message) {
        super(message);
    }
}
