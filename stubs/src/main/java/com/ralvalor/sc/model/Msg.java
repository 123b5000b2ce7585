package com.ralvalor.sc.model;

/**
 * Stands in for the maker's MQ client library (com.ralvalor.sc, not served by any registry): one
 * message as the consumer hands it on. The body on the queue is this object in JSON,
 * {"type": ..., "content": ...}; content is itself a JSON text.
 */
public class Msg {
    public String content;
    public String type;
}
