/*
 * Unchecked, so CloudStorage methods can throw it without declaring it.
 */
package com.prilaren.si.exceptions;

/**
 * A request that the storage refused, such as creating what already exists.
 */
public class HttpException extends RuntimeException {

    public HttpException(String message) {
        super(message);
    }
}
