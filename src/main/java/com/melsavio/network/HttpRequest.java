package com.melsavio.network;

/**
 * A POST to the app's server: the path below its address and the body.
 */
public class HttpRequest {
    public String path;
    public byte[] body;
}
