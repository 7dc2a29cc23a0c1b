package com.dorvodex.voicerecorder.exceptions;

/**
 * The code and message carried by a CodedException.
 */
public class ErrorInfo {
    private final int code;
    private final String message;

    /**
     * Both values are fixed at construction. Neither is checked for null or range.
     */
    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
