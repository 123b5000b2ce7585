/*
 * Sends the outcome of one asynchronous checkAccountExist call back over a Thrift nonblocking
 * server connection. The constructor captures the request's process function, frame buffer and
 * sequence id. Success wraps the ResListStr in the method's result struct as a REPLY. Failure
 * becomes an INTERNAL_ERROR TApplicationException sent as an EXCEPTION message.
 */
package com.ralvalor.atp.thrift.stub;

import com.ralvalor.thrift.datatype.ResListStr;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.server.AbstractNonblockingServer;

class CheckAccountExistCallback implements AsyncMethodCallback<ResListStr> { 
      private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(CheckAccountExistCallback.class);

      /**
       * The seqid is echoed unchanged in the response so the client can match the reply to its
       * request.
       */
      CheckAccountExistCallback(UserInformationExternalService.AsyncProcessor.checkAccountExist o, AsyncProcessFunction fcall, AbstractNonblockingServer.AsyncFrameBuffer fb, int seqid) {
        this.outer = o;
        this.fcall = fcall;
        this.fb = fb;
        this.seqid = seqid;
      }

      @SuppressWarnings("unchecked")
      public void onComplete(ResListStr o) {
        UserInformationExternalService.checkAccountExist_result result = new UserInformationExternalService.checkAccountExist_result();
        // Only the success field is filled in, so the reply carries the ResListStr exactly as the
        // handler produced it.
        result.success = o;
        try {
          fcall.sendResponse(fb,result, org.apache.thrift.protocol.TMessageType.REPLY,seqid);
          // Returning here means fb.close() below runs only when sendResponse throws.
          return;
        } catch (Exception e) {
          LOGGER.error("Exception writing to internal frame buffer", e);
        }
        fb.close();
      }

      @SuppressWarnings("unchecked")
      public void onError(Exception e) {
        byte msgType = org.apache.thrift.protocol.TMessageType.REPLY;
        TBase msg;
        UserInformationExternalService.checkAccountExist_result result = new UserInformationExternalService.checkAccountExist_result();
        msgType = org.apache.thrift.protocol.TMessageType.EXCEPTION;
        // The client gets only the INTERNAL_ERROR code and the exception's message text, not its
        // type or stack trace.
        msg = (TBase) new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage());
        try {
          fcall.sendResponse(fb,msg,msgType,seqid);
          return;
        } catch (Exception ex) {
          LOGGER.error("Exception writing to internal frame buffer", ex);
        }
        // Reached only after a failed write; the frame buffer is closed instead of being left
        // holding an unsent response.
        fb.close();
      }
      private AsyncProcessFunction fcall;
      private AbstractNonblockingServer.AsyncFrameBuffer fb;
      private int seqid;

        final UserInformationExternalService.AsyncProcessor.checkAccountExist outer;
    }
