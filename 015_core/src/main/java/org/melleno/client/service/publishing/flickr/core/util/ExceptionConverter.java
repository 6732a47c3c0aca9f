/*
 * Turns any exception into a PGException for callers. A FlickrException with error code 108
 * becomes a NotAuthenticatedException. Other FlickrExceptions get ". FlickrException: " appended
 * to the message, and all other exceptions keep the message unchanged.
 */
package org.melleno.client.service.publishing.flickr.core.util;

import com.aetrion.flickr.FlickrException;

import org.melleno.client.common.NotAuthenticatedException;
import org.melleno.client.common.PGException;

public class ExceptionConverter {
    private static final String ERROR_CODE_INVALID_FROB = "108";
    
    public static PGException process(Exception e) {
        return process("", e);
    }
    
    public static PGException process(String errorMessage, Exception anyException) {
        if (anyException instanceof FlickrException) {
            FlickrException flickrException = (FlickrException) anyException;
            String errorCode = flickrException.getErrorCode();
            if (ERROR_CODE_INVALID_FROB.equals(errorCode)) {
                // The caller's errorMessage is dropped here in favour of a fixed authentication
                // message.
                return new NotAuthenticatedException("Failed to authenticate to Flickr: ", anyException);
            } else {
                return new PGException(errorMessage + ". FlickrException: ", anyException);
            }
        }
        return new PGException(errorMessage, anyException);
    }
}
