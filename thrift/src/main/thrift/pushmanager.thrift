/*
 * Push manager used by 008_pushmanagerclient (PMClient). Method names and argument order follow
 * PMClient's calls; the first argument is the request id, msg is the JSON of a Message.
 */
include "datatype.thrift"

namespace java com.ralvalor.pushmanager.stub

service PushManagerStub {
  datatype.ResStr       echo(1: i64 reqId, 2: string caller, 3: string srcStr, 4: string ext),
  datatype.ResStr       getServer(1: i64 reqId, 2: string caller, 3: string clientId, 4: string ext),
  datatype.ResInt       checkOnlineStatus(1: i64 reqId, 2: string caller, 3: string clientId, 4: string ext),
  datatype.ResListStr   getMsg(1: i64 reqId, 2: string caller, 3: string user, 4: string startId, 5: i32 quantity, 6: string ext),
  datatype.ResListStr   sendMsg(1: i64 reqId, 2: string caller, 3: string msg, 4: list<string> dstUsers, 5: i32 sendMode, 6: string ext),
  datatype.ResLong      sendAMsg(1: i64 reqId, 2: string caller, 3: string msg, 4: string dstUser, 5: i32 sendMode, 6: string ext),
  datatype.ResInt       delMsg(1: i64 reqId, 2: string caller, 3: string user, 4: string startId, 5: i32 quantity, 6: string ext),
  datatype.ResMapStrStr checkBatchOnlineStatus(1: i64 reqId, 2: string caller, 3: list<string> dstUsers, 4: string ext),
  datatype.ResLong      asyncSendMsg(1: i64 reqId, 2: string caller, 3: string msg, 4: set<string> dstUsers, 5: i32 sendMode, 6: string ext),
  datatype.ResStr       getMosInfo(1: i64 reqId, 2: string caller, 3: string appId, 4: string userId, 5: string ext),
  datatype.ResStr       getConnection(1: i64 reqId, 2: string caller, 3: string appId, 4: string ext),
  datatype.ResInt       bindConnection(1: i64 reqId, 2: string caller, 3: string appId, 4: string userId, 5: string devType, 6: string connId, 7: string ext),
  datatype.ResBool      unbindConnection(1: i64 reqId, 2: string caller, 3: string appId, 4: string userId, 5: string devType, 6: string connId, 7: string ext),
  datatype.ResInt       forceBindConnection(1: i64 reqId, 2: string caller, 3: string appId, 4: string userId, 5: string devType, 6: string connId, 7: string ext),
  datatype.ResBool      sendGroupMsg(1: i64 reqId, 2: string caller, 3: string appId, 4: string topic, 5: string msg, 6: string ext),
  datatype.ResBool      sendMsgByGroup(1: i64 reqId, 2: string caller, 3: string appId, 4: string topic, 5: string msg, 6: string ext),
  datatype.ResBool      sendBroadcast(1: i64 reqId, 2: string caller, 3: string appId, 4: string msg, 5: string ext),
  datatype.ResInt       getOnlineStatus(1: i64 reqId, 2: string caller, 3: string appId, 4: string userId, 5: string devType, 6: string ext),
  datatype.ResLong      sendAMsgByUser(1: i64 reqId, 2: string caller, 3: string appId, 4: string msg, 5: string topic, 6: i32 sendMode, 7: list<string> devTypes, 8: string ext),
  datatype.ResListStr   sendMsgByUser(1: i64 reqId, 2: string caller, 3: string appId, 4: string msg, 5: list<string> dstUsers, 6: i32 sendMode, 7: list<string> devTypes, 8: string ext),
  datatype.ResLong      asyncSendMsgByUser(1: i64 reqId, 2: string caller, 3: string appId, 4: string msg, 5: set<string> dstUsers, 6: i32 sendMode, 7: list<string> devTypes, 8: string ext),
  datatype.ResListStr   getMsgByUser(1: i64 reqId, 2: string caller, 3: string appId, 4: string topic, 5: string devType, 6: string startId, 7: i32 quantity, 8: string ext),
  datatype.ResInt       delMsgByUser(1: i64 reqId, 2: string caller, 3: string appId, 4: string topic, 5: string devType, 6: string startId, 7: i32 quantity, 8: string ext),
  datatype.ResStr       getAllAppIds(1: i64 reqId, 2: string caller, 3: i32 page, 4: i32 rows, 5: string ext),
  datatype.ResBool      addAppId(1: i64 reqId, 2: string caller, 3: string appIdInfo, 4: bool flag, 5: string ext),
  datatype.ResBool      delAppId(1: i64 reqId, 2: string caller, 3: string appId, 4: string ext),
  datatype.ResBool      addDeviceInfo(1: i64 reqId, 2: string caller, 3: string deviceInfo, 4: string ext),
  datatype.ResStr       getAllDeviceInfos(1: i64 reqId, 2: string caller, 3: string ext),
  datatype.ResListStr   sendMsgByMultiplatform(1: i64 reqId, 2: string caller, 3: string appId, 4: string msg, 5: list<string> dstUsers, 6: i32 sendMode, 7: list<string> devTypes, 8: string ext),
  datatype.ResListStr   getBatchOnlineStatus(1: i64 reqId, 2: string caller, 3: string appId, 4: list<string> dstUsers, 5: string ext)
}
