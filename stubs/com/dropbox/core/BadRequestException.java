// Stand-in for the Dropbox Core SDK (com.dropbox.core:dropbox-core-sdk; its server cannot be reached here): a malformed
// request (a path that does not start with "/").
package com.dropbox.core;

public class BadRequestException extends DbxException {
    public BadRequestException(String message) {
        super(message);
    }
}
