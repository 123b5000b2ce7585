package com.ralvalor.smssclient.thrift;

/**
 * Server-side Thrift callback that delivers the result of an asynchronous sendSms call to the
 * requesting frame. onComplete places the ResInt in a sendSms_result and writes it as a REPLY;
 * onError replaces the outcome with a TApplicationException of type INTERNAL_ERROR carrying the
 * exception's message, sent as EXCEPTION. Both use the seqid taken from the request. When the
 * write itself throws, the error is logged and the frame buffer is closed.
 */
class SendSmsAsyncMethodCallback implements org.apache.thrift.async.AsyncMethodCallback<com.ralvalor.thrift.datatype.ResInt> {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(SendSmsAsyncMethodCallback.class);

  public SendSmsAsyncMethodCallback(SmssStub.AsyncProcessor.sendSms outer, org.apache.thrift.AsyncProcessFunction fcall, org.apache.thrift.server.AbstractNonblockingServer.AsyncFrameBuffer fb, int seqid) {
    this.outer = outer;
    this.fcall = fcall;
    this.fb = fb;
    this.seqid = seqid;
  }

  final SmssStub.AsyncProcessor.sendSms outer;
  private final org.apache.thrift.AsyncProcessFunction fcall;
  private final org.apache.thrift.server.AbstractNonblockingServer.AsyncFrameBuffer fb;
  /**
   * Request sequence id echoed in the reply header so that the caller can match the answer to its
   * call.
   */
  private final int seqid;

  @Override
  public void onComplete(com.ralvalor.thrift.datatype.ResInt o) {
    SmssStub.sendSms_result result = new SmssStub.sendSms_result();
    result.success = o;
    try {
      fcall.sendResponse(fb,result, org.apache.thrift.protocol.TMessageType.REPLY,seqid);
      // A successful write returns at once, leaving the frame buffer open.
      return;
    } catch (Exception e) {
      LOGGER.error("Exception writing to internal frame buffer", e);
    }
    fb.close();
  }

  @Override
  public void onError(Exception e) {
    byte msgType = org.apache.thrift.protocol.TMessageType.REPLY;
    new SmssStub.sendSms_result();
    // every handler error is reported to the caller as an internal error
    msgType = org.apache.thrift.protocol.TMessageType.EXCEPTION;
    org.apache.thrift.TBase msg = (org.apache.thrift.TBase)new org.apache.thrift.TApplicationException(org.apache.thrift.TApplicationException.INTERNAL_ERROR, e.getMessage());
    try {
      fcall.sendResponse(fb,msg,msgType,seqid);
      return;
    } catch (Exception ex) {
      LOGGER.error("Exception writing to internal frame buffer", ex);
    }
    // Only a failed write reaches this close.
    fb.close();
  }
};
