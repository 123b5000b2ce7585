/*
 * Contact service used by 005_start (ContactRpcClient); only the calls 003_uis makes through it.
 * The first argument is the log index, the last an ext the client passes as null.
 */
include "datatype.thrift"

namespace java com.ralvalor.contactclient.thrift

service ContactStub {
  datatype.ResStr     echo(1: i64 logIndex, 2: string caller, 3: string srcStr, 4: string ext),
  /* enterprise code of the account; a blank value means it is in no company */
  datatype.ResStr     getEcCodeByAccount(1: i64 logIndex, 2: string caller, 3: string account, 4: string ext),
  /* the accounts of the list that are friends of srcAccount */
  datatype.ResListStr checkFriends(1: i64 logIndex, 2: string caller, 3: string srcAccount, 4: list<string> accounts, 5: string ext),
  /* every contact account of the account */
  datatype.ResListStr getAllContacts(1: i64 logIndex, 2: string caller, 3: string account, 4: string ext),
  datatype.ResBool    isFriend(1: i64 logIndex, 2: string caller, 3: string fromAccount, 4: string toAccount, 5: string ext)
}
