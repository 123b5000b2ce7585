/*
 * The older UIS external service that 001_atp's callbacks and pool factory name
 * (multiplexed as "externalService").
 */
include "datatype.thrift"

namespace java com.ralvalor.atp.thrift.stub

service UserInformationExternalService {
  datatype.ResListStr queryOnlinePnToken(1: i64 logIndex, 2: string caller, 3: list<string> accounts, 4: string topic, 5: string ext),
  datatype.ResMapStrList queryOnlineDevice(1: i64 logIndex, 2: string caller, 3: list<string> accounts, 4: string ext),
  datatype.ResListStr checkAccountExist(1: i64 logIndex, 2: string caller, 3: list<string> accounts, 4: string ext),
  datatype.ResBool relieveDevice(1: i64 logIndex, 2: string caller, 3: string account, 4: string cardNo, 5: string sysId, 6: string ext),
  datatype.ResRegisterResult registerAccounts(1: i64 logIndex, 2: string caller, 3: list<datatype.Account> accounts, 4: string ext),
  datatype.ResBool setConfigManage(1: i64 logIndex, 2: string caller, 3: string value, 4: string ext),
  datatype.ResStr getConfigManage(1: i64 logIndex, 2: string caller, 3: string ext),
  datatype.ResStr fetchMyDigitalAccount(1: i64 logIndex, 2: string caller, 3: string account, 4: string ext),
  datatype.ResStr echo(1: i64 logIndex, 2: string caller, 3: string srcStr, 4: string ext)
}
