package com.melsavio.network;

/**
 * The status code and the body of the server's answer.
 */
public class HttpResponse {
    public int code;
    public byte[] body;
}
