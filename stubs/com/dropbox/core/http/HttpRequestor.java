// Stand-in for the Dropbox Core SDK (com.dropbox.core:dropbox-core-sdk; its server cannot be reached here): the HTTP
// requestor type; the stand-in makes no HTTP requests.
package com.dropbox.core.http;

public abstract class HttpRequestor {
}
