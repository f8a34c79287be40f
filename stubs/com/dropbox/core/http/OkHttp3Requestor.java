// Stand-in for the Dropbox Core SDK (com.dropbox.core:dropbox-core-sdk; its server cannot be reached here): the OkHttp
// requestor the app names; the stand-in makes no HTTP requests, so okhttp is not needed.
package com.dropbox.core.http;

public class OkHttp3Requestor extends HttpRequestor {
    public static final OkHttp3Requestor INSTANCE = new OkHttp3Requestor();
}
