package com.ralvalor.pushmanagerclient.start;

/**
 * A push message: sid of the sender, con the user's own content, exp its expiry (-1 never) and st
 * the time it is to be sent. PMClient sends these four as the JSON {"sid","con","exp","st"}.
 */
public class Message {
    private final String sid;
    private final String con;
    private final long exp;
    private final long st;

    /**
     * Values are copied at build time, so changing the builder afterwards does not alter a built
     * Message.
     */
    private Message(Builder builder) {
        this.sid = builder.sid;
        this.con = builder.con;
        this.exp = builder.exp;
        this.st = builder.st;
    }

    public String getSid() {
        return sid;
    }

    public String getCon() {
        return con;
    }

    public long getExp() {
        return exp;
    }

    public long getSt() {
        return st;
    }

    @Override
    public String toString() {
        return "Message{sid=" + sid + ", con=" + con + ", exp=" + exp + ", st=" + st + '}';
    }

    /**
     * Unset fields keep Java defaults: sid and con null, exp and st 0, so exp must be set to -1
     * for a message that never expires.
     */
    public static class Builder {
        private String sid;
        private String con;
        private long exp;
        private long st;

        public Builder sid(String sid) {
            this.sid = sid;
            return this;
        }

        public Builder con(String con) {
            this.con = con;
            return this;
        }

        public Builder exp(long exp) {
            this.exp = exp;
            return this;
        }

        public Builder st(long st) {
            this.st = st;
            return this;
        }

        public Message build() {
            return new Message(this);
        }
    }
}
