/*
 * Unchecked like HttpException, so callers of CloudStorage need no throws clause.
 */
package com.prilaren.si.exceptions;

/**
 * A well formed path that names nothing in the storage.
 */
public class NotFoundException extends RuntimeException {

    public NotFoundException(String message) {
        super(message);
    }
}
