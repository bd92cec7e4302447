/*
 * Unchecked wrapper for failures while building, sending or reading an HTTP request; the
 * no-argument form supplies a fixed default message.
 */
package com.galvotor.api.http;

public class HttpClientException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public HttpClientException() {
        super("HttpClient Exception");
    }

    public HttpClientException(String message) {
        super(message);
    }

    public HttpClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpClientException(Throwable cause) {
        super(cause);
    }
}
