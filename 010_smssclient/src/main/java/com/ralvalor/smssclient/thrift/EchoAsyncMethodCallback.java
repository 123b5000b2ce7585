package com.ralvalor.smssclient.thrift;

/**
 * Server-side Thrift callback that writes the outcome of an asynchronous echo call back to the
 * requesting frame. onComplete wraps the ResStr in an echo_result and sends it as a REPLY. onError
 * instead sends a TApplicationException with INTERNAL_ERROR and the exception's message, typed as
 * EXCEPTION. Both reuse the request's seqid, and if writing the response fails they log the error
 * and close the frame buffer.
 */
class EchoAsyncMethodCallback implements org.apache.thrift.async.AsyncMethodCallback<com.ralvalor.thrift.datatype.ResStr> {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(EchoAsyncMethodCallback.class);

  public EchoAsyncMethodCallback(SmssStub.AsyncProcessor.echo outer, org.apache.thrift.AsyncProcessFunction fcall, org.apache.thrift.server.AbstractNonblockingServer.AsyncFrameBuffer fb, int seqid) {
    this.outer = outer;
    this.fcall = fcall;
    this.fb = fb;
    this.seqid = seqid;
  }

  final SmssStub.AsyncProcessor.echo outer;
  private final org.apache.thrift.AsyncProcessFunction fcall;
  private final org.apache.thrift.server.AbstractNonblockingServer.AsyncFrameBuffer fb;
  /**
   * Copied into the response header so that the client can pair the reply with its request.
   */
  private final int seqid;

  @Override
  public void onComplete(com.ralvalor.thrift.datatype.ResStr o) {
    SmssStub.echo_result result = new SmssStub.echo_result();
    result.success = o;
    try {
      fcall.sendResponse(fb,result, org.apache.thrift.protocol.TMessageType.REPLY,seqid);
      // Returning here skips the close below, so the frame buffer is closed only when the write
      // failed.
      return;
    } catch (Exception e) {
      LOGGER.error("Exception writing to internal frame buffer", e);
    }
    fb.close();
  }

  @Override
  public void onError(Exception e) {
    byte msgType = org.apache.thrift.protocol.TMessageType.REPLY;
    new SmssStub.echo_result();
    // every handler error is reported to the caller as an internal error
    msgType = org.apache.thrift.protocol.TMessageType.EXCEPTION;
    org.apache.thrift.TBase msg = (org.apache.thrift.TBase)new org.apache.thrift.TApplicationException(org.apache.thrift.TApplicationException.INTERNAL_ERROR, e.getMessage());
    try {
      fcall.sendResponse(fb,msg,msgType,seqid);
      return;
    } catch (Exception ex) {
      LOGGER.error("Exception writing to internal frame buffer", ex);
    }
    // Reached only when sendResponse threw, leaving the frame in an unknown state.
    fb.close();
  }
};
