/*
 * Report server used by 009_rc (login records). The version constant lives in the hand-written
 * thrift_reportserverConstants. ReportClient treats res == 1 as success.
 */
include "datatype.thrift"

namespace java com.ralvalor.rc.stub

service ReportServerStub {
  datatype.ResStr echo(1: i64 logIndex, 2: string caller, 3: string srcStr, 4: string ext),

  /* msg: JSON {"version":..,"type":..,"subtype":..,"message":{login record}} */
  datatype.ResInt sendMsg(1: i64 logIndex, 2: string caller, 3: string msg, 4: string ext),

  datatype.ResStr queryVersionByAccount(1: i64 logIndex, 2: string caller, 3: string account, 4: string ext),

  datatype.ResListAccountLoginInfo queryLoginInfoByAccount(1: i64 logIndex, 2: string caller, 3: string account, 4: i32 time, 5: string ext)
}
