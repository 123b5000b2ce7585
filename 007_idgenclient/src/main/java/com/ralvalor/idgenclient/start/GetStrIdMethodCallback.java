/*
 * Answers one asynchronous getStrId request on a nonblocking Thrift server, using the process
 * function, frame buffer and sequence id given at construction. A completed ResStr goes into
 * getStrId_result and is sent as a REPLY. An error is reported to the client as an EXCEPTION
 * holding a TApplicationException with INTERNAL_ERROR. When sending fails in either case, the
 * failure is logged and the frame buffer is closed.
 */
package com.ralvalor.idgenclient.start;

import com.ralvalor.thrift.datatype.ResStr;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.server.AbstractNonblockingServer;

class GetStrIdMethodCallback implements AsyncMethodCallback<ResStr> {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(GetStrIdMethodCallback.class);

	final IdGenService.AsyncProcessor.getStrId outer;
	private final AsyncProcessFunction fcall;
	private final AbstractNonblockingServer.AsyncFrameBuffer fb;
	private final int seqid;

	GetStrIdMethodCallback(IdGenService.AsyncProcessor.getStrId outer, AsyncProcessFunction fcall,
			AbstractNonblockingServer.AsyncFrameBuffer fb, int seqid) {
		this.outer = outer;
		this.fcall = fcall;
		this.fb = fb;
		this.seqid = seqid;
	}

	@Override
	public void onComplete(ResStr o) {
		IdGenService.getStrId_result result = new IdGenService.getStrId_result();
		result.success = o;
		try {
			fcall.sendResponse(fb, result, TMessageType.REPLY, seqid);
			return;
        } catch (Exception e) {
        	LOGGER.error("Exception writing to internal frame buffer", e);
        }
		fb.close();
	}

	@Override
	public void onError(Exception e) {
		byte msgType = TMessageType.REPLY;
		TBase msg;
		IdGenService.getStrId_result result = new IdGenService.getStrId_result();
		msgType = TMessageType.EXCEPTION;
		// Only the original exception's message is passed to the client; its type and stack trace
		// stay on the server.
		msg = (TBase) new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage());
		try {
			fcall.sendResponse(fb, msg, msgType, seqid);
			return;
        } catch (Exception ex) {
        	LOGGER.error("Exception writing to internal frame buffer", ex);
        }
		fb.close();

	}
}
