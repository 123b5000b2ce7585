/*
 * The six UIS services, multiplexed on one port by starter/Starter.java under the names noted
 * above each service. Parameters follow the @Override methods of service/*Impl.java.
 */
include "datatype.thrift"

namespace java com.ralvalor.atp.uis.stub

/* registered as "BaseService"; implemented by com.ralvalor.atp.uis.service.BaseServiceImpl */
service BaseServiceStub {
  // BaseServiceImpl.java:49
  datatype.ResStr echo(1: i64 logIndex, 2: string caller, 3: string srcStr, 4: string ext)
}

/* registered as "managerService"; implemented by com.ralvalor.atp.uis.service.UserInfoManagerImpl */
service UserInfoManagerStub {
  // UserInfoManagerImpl.java:124
  datatype.ResStr getBindOrModifyMobileAuthCode(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string ticket, 6: string account, 7: string mobile, 8: i32 type, 9: string ext),

  // UserInfoManagerImpl.java:183
  datatype.ResStr getNewBindOrModifyMobileAuthCode(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string ticket, 6: string account, 7: string mobile, 8: i32 type, 9: string ext),

  // UserInfoManagerImpl.java:254
  datatype.ResStr bindMobile(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string ticket, 6: string account, 7: string strJsonReq, 8: string ext),

  // UserInfoManagerImpl.java:339
  datatype.ResStr forceBindMobile(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string ticket, 6: string account, 7: string mobile, 8: string ext),

  // UserInfoManagerImpl.java:385
  datatype.ResStr unBindDeviceImei(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string imei, 6: string account, 7: string ext),

  // UserInfoManagerImpl.java:437
  datatype.ResStr modifyMobile(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string cardNo, 5: string account, 6: string strJsonReq, 7: string ext),

  // UserInfoManagerImpl.java:532
  datatype.ResStr atompModifyMobile(1: i64 logIndex, 2: string caller, 3: string account, 4: string mobile, 5: string ext),

  // UserInfoManagerImpl.java:588
  datatype.ResStr unBindMobile(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: string mobile, 6: string ext),

  // UserInfoManagerImpl.java:656
  datatype.ResStr modifyPassword(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: string passwd, 6: string ext),

  // UserInfoManagerImpl.java:715
  datatype.ResStr resetPassword(1: i64 logIndex, 2: string caller, 3: string account, 4: string passwd, 5: string ext),

  // @TransferMethod/@AsmGenerated "modifyAccountStatus"; UserInfoManagerImpl.java:763
  datatype.ResStr modifyAccountStatus(1: i64 logIndex, 2: string caller, 3: string account, 4: i32 status, 5: string ext),

  // UserInfoManagerImpl.java:812
  datatype.ResStr checkPasswd(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: string passwd, 6: string ext),

  // @TransferMethod/@AsmGenerated "modifyNickName"; @Ticket on ticket; UserInfoManagerImpl.java:869
  datatype.ResStr modifyNickName(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: string nickName, 6: string ext),

  // UserInfoManagerImpl.java:917
  datatype.ResStr queryDevices(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: string ext),

  // UserInfoManagerImpl.java:968
  datatype.ResStr relieveDevice(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: string strJsonReq, 6: string currentCardNo, 7: string cardNo, 8: string ext),

  // UserInfoManagerImpl.java:1094
  datatype.ResStr modifyDeviceName(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: string strJsonReq, 6: string ext),

  // UserInfoManagerImpl.java:1192
  datatype.ResStr getAuthorizeInfo(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: string cardNo, 6: string authorizeId, 7: string ext),

  // UserInfoManagerImpl.java:1251
  datatype.ResStr accreditDevice(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: string strJsonReq, 6: string ext),

  // UserInfoManagerImpl.java:1338
  datatype.ResStr atompAccreditDevice(1: i64 logIndex, 2: string caller, 3: string account, 4: string strJsonReq, 5: string ext),

  // UserInfoManagerImpl.java:1431
  datatype.ResStr getAccountInfo(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: i64 identify, 6: string ext),

  // @TransferMethod/@AsmGenerated "customizeAccount"; @Ticket on ticket; UserInfoManagerImpl.java:1490
  datatype.ResStr customizeAccount(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: string customizeAccount, 6: string ext),

  // UserInfoManagerImpl.java:1541
  datatype.ResStr queryAccount(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string condition, 5: string ext),

  // UserInfoManagerImpl.java:1594
  datatype.ResStr queryAccountsBatch(1: i64 logIndex, 2: string caller, 3: string ticket, 4: list<string> condition, 5: string ext),

  // UserInfoManagerImpl.java:1638
  datatype.ResStr queryAccountsIncrement(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: i64 lastUpdateId, 6: i32 batchSize, 7: string ext),

  // @TransferMethod/@AsmGenerated "modifyAvatar"; @Ticket on ticket; UserInfoManagerImpl.java:1696
  datatype.ResStr modifyAvatar(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: string strJsonReq, 6: string ext),

  // UserInfoManagerImpl.java:1794
  datatype.ResStr pnNotice(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string strJsonReq, 5: string ext),

  // UserInfoManagerImpl.java:1894
  datatype.ResStr getOnlineNotice(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: string ext),

  // UserInfoManagerImpl.java:1948
  datatype.ResStr getForceOnfflineMsg(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string account, 6: i32 clientType, 7: string ext),

  // UserInfoManagerImpl.java:2009
  datatype.ResStr getUnBindDeviceMsg(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string account, 6: string ext),

  // UserInfoManagerImpl.java:2064
  datatype.ResStr getWatermarkSwitchMsg(1: i64 logIndex, 2: string caller, 3: string account, 4: string ext),

  // UserInfoManagerImpl.java:2110
  datatype.ResStr JudgeAccount(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string ext),

  // UserInfoManagerImpl.java:2154
  datatype.ResStr JudgeComplete(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string strJsonReq, 6: string ext),

  // UserInfoManagerImpl.java:2246
  datatype.ResStr RefreshTicket(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: string strJsonReq, 6: string ext),

  // UserInfoManagerImpl.java:2281
  datatype.ResStr getForceBindMobileMsg(1: i64 logIndex, 2: string caller, 3: string account, 4: string cardNo, 5: string ext),

  // UserInfoManagerImpl.java:2319
  datatype.ResStr getModifyLogoutMsg(1: i64 logIndex, 2: string caller, 3: string account, 4: string cardNo, 5: string ext),

  // UserInfoManagerImpl.java:2357
  datatype.ResStr getBindDeviceMsg(1: i64 logIndex, 2: string caller, 3: string account, 4: string cardNo, 5: string ext),

  // UserInfoManagerImpl.java:2395
  datatype.ResStr getPushMsg(1: i64 logIndex, 2: string caller, 3: string account, 4: string cardNo, 5: string msgType, 6: string ext),

  // UserInfoManagerImpl.java:2484
  datatype.ResStr echo(1: i64 logIndex, 2: string caller, 3: string srcStr, 4: string ext),

  // UserInfoManagerImpl.java:2510
  datatype.ResStr checkAccountActivation(1: i64 logIndex, 2: string caller, 3: list<string> accounts, 4: string ext),

  // UserInfoManagerImpl.java:2538
  datatype.ResStr checkIsEcssUser(1: i64 logIndex, 2: string caller, 3: string sn, 4: string ext),

  // UserInfoManagerImpl.java:2571
  datatype.ResStr getAccountInfoByEcssUid(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string fromUid, 5: string toUid, 6: string ext),

  // UserInfoManagerImpl.java:2600
  datatype.ResStr getSearchSetting(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string ext),

  // @TransferMethod/@AsmGenerated "updateSearchSetting"; @Ticket on ticket; UserInfoManagerImpl.java:2629
  datatype.ResStr updateSearchSetting(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string type, 5: string status, 6: string ext),

  // UserInfoManagerImpl.java:2666
  datatype.ResStr checkTicket(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: i32 deviceType, 6: string ext),

  // UserInfoManagerImpl.java:2691
  datatype.ResStr getAccountByMobile(1: i64 logIndex, 2: string caller, 3: string mobile, 4: string ext),

  // UserInfoManagerImpl.java:2732
  datatype.ResStr setUpdatePasswdCycle(1: i64 logIndex, 2: string caller, 3: string ecCode, 4: i64 time, 5: string ext),

  // UserInfoManagerImpl.java:2762
  datatype.ResStr queryUpdatePasswdCycle(1: i64 logIndex, 2: string caller, 3: string ecCode, 4: string ext),

  // UserInfoManagerImpl.java:2790
  datatype.ResStr getAccountPasswdExpiredTime(1: i64 logIndex, 2: string caller, 3: string account, 4: string ext),

  // UserInfoManagerImpl.java:2812
  datatype.ResStr setLastUpdatePasswdTime(1: i64 logIndex, 2: string caller, 3: string account, 4: i64 time, 5: string ext),

  // UserInfoManagerImpl.java:2837
  datatype.ResMapStrStr getAccountsByThirdIds(1: i64 logIndex, 2: string caller, 3: list<string> ids, 4: string ext),

  // UserInfoManagerImpl.java:2864
  datatype.ResListStr querySameEcAccounts(1: i64 logIndex, 2: string caller, 3: string account, 4: string ext)
}

/* registered as "loginService"; implemented by com.ralvalor.atp.uis.service.LoginImpl */
service UserInfoLoginStub {
  // LoginImpl.java:189
  datatype.ResStr getAccreditAuthCode(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string account, 6: string mobile, 7: string ext),

  // LoginImpl.java:254
  datatype.ResStr getNewAccreditAuthCode(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string account, 6: string mobile, 7: string channelType, 8: string ext),

  // LoginImpl.java:327
  datatype.ResStr checkDeviceImei(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string imei, 6: string account, 7: string ext),

  // @TransferMethod/@AsmGenerated "mobileLogin"; LoginImpl.java:397
  datatype.ResStr mobileLogin(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string strJsonReq, 6: string ext),

  // @TransferMethod/@AsmGenerated "accountLogin"; LoginImpl.java:493
  datatype.ResStr accountLogin(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string strJsonReq, 6: string ext),

  // LoginImpl.java:576
  datatype.ResStr checkSmsAuthCode(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string strJsonReq, 6: string ext),

  // LoginImpl.java:712
  datatype.ResStr checkSmsResetPwd(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string strJsonReq, 6: string ext),

  // LoginImpl.java:864
  datatype.ResStr checkFriendMobileResetPwd(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string strJsonReq, 6: string ext),

  // LoginImpl.java:1005
  datatype.ResStr checkFriendMobile(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string strJsonReq, 6: string ext),

  // LoginImpl.java:1138
  datatype.ResStr createAuthorizeId(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string strJsonReq, 6: string ext),

  // LoginImpl.java:1301
  datatype.ResStr checkFriendAccreditDevice(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string strJsonReq, 6: string ext),

  // LoginImpl.java:1459
  datatype.ResStr checkSmsAccreditDevice(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string strJsonReq, 6: string ext),

  // LoginImpl.java:1525
  datatype.ResStr checkAccountDevice(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string account, 6: string ext),

  // LoginImpl.java:1690
  datatype.ResStr getLoginOrResetPwdAuthCode(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string mobile, 6: i32 type, 7: string ext),

  // LoginImpl.java:1766
  datatype.ResStr getNewLoginOrResetPwdAuthCode(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string mobile, 6: i32 type, 7: string channelType, 8: string ext),

  // LoginImpl.java:1852
  datatype.ResStr logout(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: i32 clientType, 6: string pnToken, 7: string cardNo, 8: string ext),

  // LoginImpl.java:1914
  datatype.ResStr echo(1: i64 logIndex, 2: string caller, 3: string srcStr, 4: string ext),

  // @Deprecated in Java; @TransferMethod/@AsmGenerated "accountPwdLogin"; LoginImpl.java:1967
  datatype.ResStr accountPwdLogin(1: i64 logIndex, 2: string caller, 3: string strJsonReq, 4: string ext),

  // @Deprecated in Java; LoginImpl.java:2036
  datatype.ResStr checkAccreditCode(1: i64 logIndex, 2: string ticket, 3: string strJsonReq, 4: string ext),

  // @Deprecated in Java; LoginImpl.java:2088
  datatype.ResStr confirmAccredit(1: i64 logIndex, 2: string ticket, 3: string strJsonReq, 4: string ext),

  // @Deprecated in Java; LoginImpl.java:2137
  datatype.ResStr getTicketByAccreditCode(1: i64 logIndex, 2: string strJsonReq, 3: string ext),

  // @Deprecated in Java; LoginImpl.java:2186
  datatype.ResStr refreshTicket(1: i64 logIndex, 2: string ticket, 3: string ext),

  // LoginImpl.java:2237
  datatype.ResStr accreditCodeLogin(1: i64 logIndex, 2: string caller, 3: string accreditCode, 4: string cardNo, 5: string sn, 6: string reqStr, 7: string ext),

  // @TransferMethod/@AsmGenerated "clearAccountInfo"; LoginImpl.java:2304
  datatype.ResStr clearAccountInfo(1: i64 logIndex, 2: string caller, 3: string account, 4: string deviceType, 5: string ext),

  // LoginImpl.java:2366
  datatype.ResStr getQrcodeAuthorizeId(1: i64 logIndex, 2: string caller, 3: string deviceInfo, 4: string ext),

  // LoginImpl.java:2541
  datatype.ResStr submitCkmsReqId(1: i64 logIndex, 2: string caller, 3: string authorizeId, 4: i32 isAuthorized, 5: string reqId, 6: string ext),

  // LoginImpl.java:2656
  datatype.ResStr getAuthorizedResult(1: i64 logIndex, 2: string caller, 3: string authorizeId, 4: string ext),

  // LoginImpl.java:2738
  datatype.ResStr getAuthorizedStatus(1: i64 logIndex, 2: string caller, 3: string authorizeId, 4: string ext),

  // LoginImpl.java:2797
  datatype.ResStr submitAuthAccount(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string authorizeId, 5: string ext),

  // LoginImpl.java:2928
  datatype.ResStr submitAuthorizeResult(1: i64 logIndex, 2: string caller, 3: string authorizeId, 4: string ext),

  // LoginImpl.java:3014
  datatype.ResStr getAccountInfoAndAuthorize(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: i32 clientType, 6: string deviceName, 7: string ext),

  // LoginImpl.java:3061
  datatype.ResStr accountStatusVerify(1: i64 logIndex, 2: string caller, 3: string phoneNumber, 4: string ext),

  // LoginImpl.java:3098
  datatype.ResStr verifyVersionValidity(1: i64 logIndex, 2: string caller, 3: string account, 4: string label, 5: string ext),

  // LoginImpl.java:3141
  datatype.ResStr accountSourceValidityVerify(1: i64 logIndex, 2: string caller, 3: string account, 4: string sn, 5: string sourceCode, 6: string ext),

  // LoginImpl.java:3183
  datatype.ResStr accountSourceValidityVerifyFJDX(1: i64 logIndex, 2: string caller, 3: string account, 4: string sn, 5: string sourceCode, 6: string ext),

  // LoginImpl.java:3223
  datatype.ResStr accountEcRelationship(1: i64 logIndex, 2: string caller, 3: string account, 4: string ext),

  // LoginImpl.java:3266
  datatype.ResStr authenticatedIdentityAuthCode(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string mobile, 6: string channelType, 7: string ext),

  // LoginImpl.java:3296
  datatype.ResStr certificationIdentity(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string account, 6: string authCode, 7: string mobile, 8: string innerAuthCode, 9: string ext)
}

/* registered as "registerService"; implemented by com.ralvalor.atp.uis.service.RegisterImpl */
service UserInfoRegisterStub {
  // RegisterImpl.java:80
  datatype.ResStr registerAccount(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string regInfo, 6: string ext),

  // RegisterImpl.java:185
  datatype.ResStr getNewAccount(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string oldAccount, 6: string innerAuthCode, 7: string ext),

  // RegisterImpl.java:241
  datatype.ResStr modifyAccount(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string strJsonReq, 6: string ext),

  // RegisterImpl.java:321
  datatype.ResStr customizeAccount(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string strJsonReq, 6: string ext),

  // RegisterImpl.java:403
  datatype.ResStr getMobileAuthCode(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string account, 6: string mobile, 7: string ext),

  // RegisterImpl.java:460
  datatype.ResStr getNewMobileAuthCode(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string account, 6: string mobile, 7: string ext),

  // RegisterImpl.java:514
  datatype.ResStr bindMobile(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string strJsonReq, 6: string ext),

  // RegisterImpl.java:587
  datatype.ResStr forceBindMobile(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string sn, 5: string strJsonReq, 6: string ext),

  // RegisterImpl.java:664
  datatype.ResStr echo(1: i64 logIndex, 2: string caller, 3: string srcStr, 4: string ext),

  // RegisterImpl.java:702
  datatype.ResStr queryOrRegister(1: i64 logIndex, 2: string caller, 3: string mobiles, 4: string ext)
}

/* registered as "externalService"; implemented by com.ralvalor.atp.uis.service.ExternalImpl */
service UserInfoExternalStub {
  // ExternalImpl.java:120
  datatype.ResListStr queryOnlinePnToken(1: i64 logIndex, 2: string caller, 3: list<string> accounts, 4: string topic, 5: string ext),

  // ExternalImpl.java:170
  datatype.ResMapStrList queryOnlineDevice(1: i64 logIndex, 2: string caller, 3: list<string> accounts, 4: string ext),

  // ExternalImpl.java:214
  datatype.ResListStr queryOnlineDevicesForGroup(1: i64 logIndex, 2: string caller, 3: list<string> accounts, 4: string ext),

  // ExternalImpl.java:258
  datatype.ResListStr checkAccountExist(1: i64 logIndex, 2: string caller, 3: list<string> accounts, 4: string ext),

  // ExternalImpl.java:305
  datatype.ResBool relieveDevice(1: i64 logIndex, 2: string caller, 3: string account, 4: string cardno, 5: string sysId, 6: string ext),

  // @TransferMethod/@AsmGenerated "registerAccounts"; ExternalImpl.java:354
  datatype.ResRegisterResult registerAccounts(1: i64 logIndex, 2: string caller, 3: list<datatype.Account> accounts, 4: string ext),

  // ExternalImpl.java:401
  datatype.ResStr fetchMyDigitalAccount(1: i64 logIndex, 2: string caller, 3: string account, 4: string ext),

  // ExternalImpl.java:448
  datatype.ResStr echo(1: i64 logIndex, 2: string caller, 3: string srcStr, 4: string ext),

  // ExternalImpl.java:493
  datatype.ResMapStrList queryOnlineStatus(1: i64 logIndex, 2: string caller, 3: list<string> accounts, 4: string ext),

  // ExternalImpl.java:537
  datatype.ResMapStrList queryAccreditionByCardno(1: i64 logIndex, 2: string caller, 3: list<string> cardnos, 4: string ext),

  // ExternalImpl.java:585
  datatype.ResStr queryAccountInf(1: i64 logIndex, 2: string caller, 3: string strJsonReq, 4: i32 pageNo, 5: i32 pageSize, 6: string ext),

  // ExternalImpl.java:645
  datatype.ResStr queryAccInf(1: i64 logIndex, 2: string caller, 3: i64 accountId, 4: string ext),

  // ExternalImpl.java:691
  datatype.ResMapStrStr importThirdPartyAccount(1: i64 logIndex, 2: string caller, 3: list<string> thirdAccounts, 4: string thirdType, 5: string ext),

  // ExternalImpl.java:741
  datatype.ResListStr deleteThirdPartyAccount(1: i64 logIndex, 2: string caller, 3: list<string> thirdAccounts, 4: string thirdType, 5: string ext),

  // ExternalImpl.java:791
  datatype.ResBool savePntoken(1: i64 logIndex, 2: string caller, 3: string account, 4: string clientType, 5: string pnToken, 6: string ext),

  // ExternalImpl.java:843
  datatype.ResBool resetAccountDevicesByCardNo(1: i64 logIndex, 2: string caller, 3: string cardNo, 4: string rsaEncryptSn, 5: string rsaSignSn, 6: string sm2EncryptSn, 7: string sm2SignSn, 8: string ext),

  // ExternalImpl.java:893
  datatype.ResLongListStr getSubscribeDevices(1: i64 logIndex, 2: string caller, 3: string appId, 4: string subscribeId, 5: i32 start, 6: i32 stop, 7: string ext),

  // ExternalImpl.java:952
  datatype.ResLongListStr getSubscribeAccounts(1: i64 logIndex, 2: string caller, 3: string appId, 4: string subscribeId, 5: i32 start, 6: i32 stop, 7: string ext),

  // @TransferMethod/@AsmGenerated "registerAccountsBymobile"; ExternalImpl.java:1007
  datatype.ResRegisterResult registerAccountsBymobile(1: i64 logIndex, 2: string caller, 3: list<datatype.Account> accounts, 4: string ext),

  // ExternalImpl.java:1056
  datatype.ResStr modifySwitchStatus(1: i64 logIndex, 2: string caller, 3: i32 switchType, 4: string ecCode, 5: i32 switchState, 6: string ext)
}

/* registered as "fileManagerService"; implemented by com.ralvalor.atp.uis.service.FileManagerImpl */
service FileManagerStub {
  // FileManagerImpl.java:88
  datatype.ResStr echo(1: i64 logIndex, 2: string caller, 3: string srcStr, 4: string ext),

  // FileManagerImpl.java:120
  datatype.ResStr getFileUploadCertificate(1: i64 logIndex, 2: string caller, 3: string fileName, 4: string ext),

  // FileManagerImpl.java:140
  datatype.ResStr fileUploadCallBack(1: i64 logIndex, 2: string caller, 3: string fileInfo, 4: string ext),

  // FileManagerImpl.java:162
  datatype.ResStr getFileDownloadCertificate(1: i64 logIndex, 2: string caller, 3: string fileName, 4: string bucket, 5: i64 eTime, 6: string ext)
}
