/*
 * SMS server used by 010_smssclient. The version constant lives in the hand-written smssConstants.
 */
include "datatype.thrift"

namespace java com.ralvalor.smssclient.thrift

service SmssStub {
  datatype.ResStr echo(1: i64 logIndex, 2: string caller, 3: string srcStr, 4: string ext),

  /* res 200 = sent; otherwise ext tells why */
  datatype.ResInt sendSms(1: i64 logIndex, 2: string caller, 3: string mobiles, 4: string templetId, 5: list<string> datas, 6: string ext)
}
