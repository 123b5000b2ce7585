package com.ralvalor.atp.uis.utils;

import org.apache.http.StatusLine;

/**
 * A finished HTTP response: its status line and its body read as text.
 */
public class ResponseWrap {

    private final StatusLine statusLine;

    private final String body;

    /**
     * Package-private, so only HttpUtils creates these.
     */
    ResponseWrap(StatusLine statusLine, String body) {
        this.statusLine = statusLine;
        this.body = body;
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

    /**
     * Null when the response had no entity.
     */
    public String getString() {
        return body;
    }
}
