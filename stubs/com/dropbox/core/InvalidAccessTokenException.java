// Stand-in for the Dropbox Core SDK (com.dropbox.core:dropbox-core-sdk; its server cannot be reached here): a call made
// without an access token.
package com.dropbox.core;

public class InvalidAccessTokenException extends DbxException {
    public InvalidAccessTokenException(String message) {
        super(message);
    }
}
