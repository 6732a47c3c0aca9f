/*
 * Marks a failure that needs a restart. As a PGException subtype, it is caught by existing
 * PGException handlers, and all four constructors delegate to the parent.
 */
package org.melleno.client.common;

public class RestartRequiredException extends PGException {

    private static final long serialVersionUID = 8248949664793852201L;

    public RestartRequiredException() {
    }

    public RestartRequiredException(String message) {
        super(message);
    }

    public RestartRequiredException(String message, Throwable cause) {
        super(message, cause);
    }

    public RestartRequiredException(Throwable cause) {
        super(cause);
    }
    
}
