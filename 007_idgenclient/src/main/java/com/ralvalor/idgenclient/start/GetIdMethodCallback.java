/*
 * Writes the result of an asynchronous getId call back through a nonblocking Thrift server for one
 * request, identified by its frame buffer and sequence id. A successful ResLong is placed in
 * getId_result and sent as a REPLY. Any error becomes a TApplicationException with INTERNAL_ERROR
 * and the error's message, sent as an EXCEPTION. Both paths return right after a successful send;
 * they reach the final close only when the send throws.
 */
package com.ralvalor.idgenclient.start;

import com.ralvalor.thrift.datatype.ResLong;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.server.AbstractNonblockingServer;

class GetIdMethodCallback implements AsyncMethodCallback<ResLong> {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(GetIdMethodCallback.class);

	final IdGenService.AsyncProcessor.getId outer;
	private final AsyncProcessFunction fcall;
	private final AbstractNonblockingServer.AsyncFrameBuffer fb;
	/**
	 * Returned with the reply so the client can pair the response with its call.
	 */
	private final int seqid;

	GetIdMethodCallback(IdGenService.AsyncProcessor.getId outer, AsyncProcessFunction fcall,
			AbstractNonblockingServer.AsyncFrameBuffer fb, int seqid) {
		this.outer = outer;
		this.fcall = fcall;
		this.fb = fb;
		this.seqid = seqid;
	}

	@Override
	public void onComplete(ResLong o) {
		IdGenService.getId_result result = new IdGenService.getId_result();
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
		IdGenService.getId_result result = new IdGenService.getId_result();
		msgType = TMessageType.EXCEPTION;
		msg = (TBase) new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage());
		try {
			fcall.sendResponse(fb, msg, msgType, seqid);
			return;
        } catch (Exception ex) {
        	LOGGER.error("Exception writing to internal frame buffer", ex);
        }
		// This is the only fallback once a reply cannot be written, so the frame buffer is not
		// left open.
		fb.close();

	}
}
