/*
 * Signals malformed INI input; extending IOException lets it pass through parse's existing throws
 * IOException clauses.
 */
package com.prilaren.utility;

import java.io.IOException;

public class InvalidIniFormatException extends IOException {
    private final static long serialVersionUID = 1;

    public InvalidIniFormatException(String message) {
        super(message);
    }

    public InvalidIniFormatException(Throwable reason) {
        initCause(reason);
    }
}
