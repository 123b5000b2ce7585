/*
 * Finishes one asynchronous echo call on a Thrift nonblocking server by writing the outcome to
 * that request's frame buffer. onComplete wraps the ResStr in an echo_result and sends it as a
 * REPLY. onError sends a TApplicationException with code INTERNAL_ERROR as an EXCEPTION message.
 * Both stamp the response with the stored seqId so it pairs with its request, and both close the
 * frame buffer only if sending throws.
 */
package com.ralvalor.rc.stub;

import com.ralvalor.thrift.datatype.ResStr;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.server.AbstractNonblockingServer;

@SuppressWarnings({"unchecked", "rawtypes"})
class EchoCallback implements AsyncMethodCallback<ResStr> {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(EchoCallback.class);

    final ReportServerStub.AsyncProcessor.echo owner;
    private final AsyncProcessFunction function;
    // Buffer of the request being answered; the response, and the close on a failed send, both go
    // through it.
    private final AbstractNonblockingServer.AsyncFrameBuffer frameBuffer;
    // Sequence id copied from the incoming call and written into the response header.
    private final int seqId;

    EchoCallback(ReportServerStub.AsyncProcessor.echo owner,
                 AsyncProcessFunction function, AbstractNonblockingServer.AsyncFrameBuffer frameBuffer, int seqId) {
        this.owner = owner;
        this.function = function;
        this.frameBuffer = frameBuffer;
        this.seqId = seqId;
    }

    public void onComplete(ResStr o) {
        ReportServerStub.echo_result result = new ReportServerStub.echo_result();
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
        new ReportServerStub.echo_result();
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
