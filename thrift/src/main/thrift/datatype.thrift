/*
 * Result and data structs shared by every service of the project (UIS, its client library and the
 * clients of the servers UIS calls). Field order follows the callers: new ResX(res, value, ext).
 */
namespace java com.ralvalor.thrift.datatype

/* new ResStr(int,String,String); res.res/res.value/res.ext; getRes, getValue, setRes, setValue.
   Used by 003_uis (everywhere), 007_idgenclient, 009_rc, 010_smssclient. */
struct ResStr {
  1: i32    res,
  2: string value,
  3: string ext
}

/* new ResBool(int,boolean,String); res.res, res.value; setValue(boolean). 003_uis ExternalImpl/ExternalHandler. */
struct ResBool {
  1: i32    res,
  2: bool   value,
  3: string ext
}

/* 009_rc ReportClient: int sendMsg(...) returns res.value; 010_smssclient reads res.res and res.ext. */
struct ResInt {
  1: i32    res,
  2: i32    value,
  3: string ext
}

/* 007_idgenclient GetIdMethodCallback: only used as a result type (AsyncMethodCallback<ResLong>).
   Fields INFERRED from the common wrapper pattern (value is a 64-bit id). */
struct ResLong {
  1: i32    res,
  2: i64    value,
  3: string ext
}

/* new ResListStr(int, List<String>, String); res.value; setValue(List<String>). */
struct ResListStr {
  1: i32          res,
  2: list<string> value,
  3: string       ext
}

/* new ResMapStrList(int, Map<String,List<String>>, String); res.value = Map; getValue().get()/put(). */
struct ResMapStrList {
  1: i32                        res,
  2: map<string, list<string>>  value,
  3: string                     ext
}

/* new ResMapStrStr(int, Map<String,String>, String); setValue(Map<String,String>). */
struct ResMapStrStr {
  1: i32                 res,
  2: map<string, string> value,
  3: string              ext
}

/* new ResLongListStr(int, long, List<String>, String) e.g. (SUCCESS, 0, null, null) and
   (PARAMETER_ERROR, -1L, null, null); setValueLong(long), getValueLong(), setValueList(List<String>). */
struct ResLongListStr {
  1: i32          res,
  2: i64          valueLong,
  3: list<string> valueList,
  4: string       ext
}

/* ExternalHandler: new RegResult(); setIdentify(String); setAccount(String).
   002_uic client: item.getAccount(), item.getIdentify(). Field ORDER INFERRED (no constructor call with args). */
struct RegResult {
  1: string identify,
  2: string account
}

/* new ResRegisterResult(int, List<RegResult>, String); res.value; setValue(List<RegResult>); res.res = 2. */
struct ResRegisterResult {
  1: i32             res,
  2: list<RegResult> value,
  3: string          ext
}

/* Input of registerAccounts / registerAccountsBymobile (ExternalHandler): getPasswd(), getIdentify(),
   getPlatform(), getAccount(), getNickName(), public field item.identify.
   The client twin (com.ralvalor.atp.thrift.datatype.Account, 002_uic UserInformationClientTest:440)
   is built as new Account("111111","hbh1","1") -> exactly three non-optional fields.
   Server skips entries with blank passwd or identify, defaults blank platform to "1", generates an
   account when account is blank, nickName may be null => INFERRED: passwd, identify, platform
   non-optional (in this order); account, nickName optional. */
struct Account {
  1: string          passwd,
  2: string          identify,
  3: string          platform,
  4: optional string account,
  5: optional string nickName
}

/* Element of ResListAccountLoginInfo.value (009_rc ReportClient: res.value.get(i).getX()).
   The struct NAME is INFERRED (only the wrapper name is visible). Field names pinned by the getters
   getId, getAccount, getLoginAccount, getAccountType, getClientType, getLoginType, getClientModel,
   getOsName, getOsVersion, getClientVersion, getResource, getPnToken, getTicket, getCardNo, getSn,
   getLoginTime. Types INFERRED from the login report JSON built in
   003_uis AccountDeviceInfoOperator.buildReportMessage (ints for *Type/osName, millis for logintime). */
struct AccountLoginInfo {
  1:  i64    id,
  2:  string account,
  3:  string loginAccount,
  4:  i32    accountType,
  5:  i32    clientType,
  6:  i32    loginType,
  7:  string clientModel,
  8:  i32    osName,
  9:  string osVersion,
  10: string clientVersion,
  11: string resource,
  12: string pnToken,
  13: string ticket,
  14: string cardNo,
  15: string sn,
  16: i64    loginTime
}

/* 009_rc ReportClient.queryLoginInfoByAccount: res.res, res.value.size(), res.value.get(i). */
struct ResListAccountLoginInfo {
  1: i32                    res,
  2: list<AccountLoginInfo> value,
  3: string                 ext
}
