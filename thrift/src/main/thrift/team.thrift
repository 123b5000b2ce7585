/*
 * Team service that UIS's resource/manager/atecs/TeamClient calls.
 */
include "datatype.thrift"

namespace java com.ralvalor.atp.uis.resource.manager.atecs.thrift

service TeamStub {
  datatype.ResStr echo(1: i64 logIndex, 2: string caller, 3: string srcStr, 4: string ext),
  datatype.ResListStr queryTeamsByUserId(1: i64 logIndex, 2: string caller, 3: string account, 4: string ext),
  datatype.ResStr queryTeamNumByManager(1: i64 logIndex, 2: string caller, 3: string account, 4: string ext)
}
