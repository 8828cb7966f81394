package com.selsaro.youche.data.network.exception;

/**
 * A reply whose ret is not 0, carried to ApiExceptionHandler: errorCode is the reply's ret and
 * message its msg.
 */
public class ApiException extends RuntimeException {
    public int errorCode;
    public String message;

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.message = message;
    }
}
