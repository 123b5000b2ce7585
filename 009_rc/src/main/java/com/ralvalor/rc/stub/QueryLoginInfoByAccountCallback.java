/*
 * Finishes one asynchronous queryLoginInfoByAccount call on a Thrift nonblocking server by writing
 * the outcome to that request's frame buffer. onComplete puts the ResListAccountLoginInfo into a
 * queryLoginInfoByAccount_result and sends it as a REPLY. onError turns any exception into a
 * TApplicationException with code INTERNAL_ERROR and sends it as an EXCEPTION message. Both
 * responses carry the stored seqId so the client can pair them with its request. The frame buffer
 * is closed only when sendResponse itself throws.
 */
package com.ralvalor.rc.stub;

import com.ralvalor.thrift.datatype.ResListAccountLoginInfo;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.server.AbstractNonblockingServer;

@SuppressWarnings({"unchecked", "rawtypes"})
class QueryLoginInfoByAccountCallback implements AsyncMethodCallback<ResListAccountLoginInfo> {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(QueryLoginInfoByAccountCallback.class);

    final ReportServerStub.AsyncProcessor.queryLoginInfoByAccount owner;
    private final AsyncProcessFunction function;
    // Buffer of the request being answered; the response, and the close on a failed send, both go
    // through it.
    private final AbstractNonblockingServer.AsyncFrameBuffer frameBuffer;
    // Sequence id copied from the incoming call and written into the response header.
    private final int seqId;

    QueryLoginInfoByAccountCallback(ReportServerStub.AsyncProcessor.queryLoginInfoByAccount owner,
                                    AsyncProcessFunction function, AbstractNonblockingServer.AsyncFrameBuffer frameBuffer, int seqId) {
        this.owner = owner;
        this.function = function;
        this.frameBuffer = frameBuffer;
        this.seqId = seqId;
    }

    public void onComplete(ResListAccountLoginInfo o) {
        ReportServerStub.queryLoginInfoByAccount_result result = new ReportServerStub.queryLoginInfoByAccount_result();
        result.success = o;
        try {
            function.sendResponse(frameBuffer, result, TMessageType.REPLY, seqId);
            return;
        } catch (Exception e) {
            LOGGER.error("Exception writing to internal frame buffer", e);
        }
        // Reached only when sendResponse threw, since a successful send returns first.
        frameBuffer.close();
    }

    public void onError(Exception e) {
        byte msgType = TMessageType.REPLY;
        new ReportServerStub.queryLoginInfoByAccount_result();
        // no declared exceptions, so every error is reported as an application exception
        msgType = TMessageType.EXCEPTION;
        // Only e.getMessage() is sent to the client; the stack trace is not included.
        TBase msg = (TBase) new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage());

        try {
            function.sendResponse(frameBuffer, msg, msgType, seqId);
            return;
        } catch (Exception ex) {
            LOGGER.error("Exception writing to internal frame buffer", ex);
        }
        frameBuffer.close();
    }
}
