/*
 * Turns the outcome of an asynchronous echo call into the reply that a nonblocking Thrift server
 * writes back to the client. Each instance is bound to one process function, one frame buffer and
 * one sequence id. On success, the ResStr is wrapped in an echo_result and sent as a REPLY. On
 * failure, an EXCEPTION message is sent carrying a TApplicationException with INTERNAL_ERROR and
 * the error's message. If writing either response throws, the problem is logged and the frame
 * buffer is closed.
 */
package com.ralvalor.idgenclient.start;

import com.ralvalor.thrift.datatype.ResStr;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.server.AbstractNonblockingServer;

class EchoMethodCallback implements AsyncMethodCallback<ResStr> {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(EchoMethodCallback.class);

	final IdGenService.AsyncProcessor.echo outer;
	private final AsyncProcessFunction fcall;
	private final AbstractNonblockingServer.AsyncFrameBuffer fb;
	/**
	 * Copied into the response so the client can match it to the request it sent.
	 */
	private final int seqid;

	EchoMethodCallback(IdGenService.AsyncProcessor.echo outer, AsyncProcessFunction fcall,
			AbstractNonblockingServer.AsyncFrameBuffer fb, int seqid) {
		this.outer = outer;
		this.fcall = fcall;
		this.fb = fb;
		this.seqid = seqid;
	}

	@Override
	public void onComplete(ResStr o) {
		IdGenService.echo_result result = new IdGenService.echo_result();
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
		IdGenService.echo_result result = new IdGenService.echo_result();
		msgType = TMessageType.EXCEPTION;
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
