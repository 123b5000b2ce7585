/*
 * Global id generator used by 007_idgenclient (IDGClient) for UIS's GlobalIdGenClient.
 * The version constant lives in the hand-written idgenConstants.
 */
include "datatype.thrift"

namespace java com.ralvalor.idgenclient.start

service IdGenService {
  /* liveness check used by the pool's validateObject: value equals srcStr */
  datatype.ResStr  echo(1: i64 logIndex, 2: string caller, 3: string srcStr, 4: string ext),

  /* next id for `key`: strictly increasing per key, > 0 */
  datatype.ResLong getId(1: i64 logIndex, 2: string caller, 3: string key, 4: string ext),

  /* the same id sequence rendered as a string */
  datatype.ResStr  getStrId(1: i64 logIndex, 2: string caller, 3: string key, 4: string ext)
}
