/*
 * Declares the account, asset, third-party-account and device data operations. AccExtImpl fetches
 * this same interface as a MyBatis mapper with getMapper, so each method name must match a mapped
 * statement. AccExtImpl also implements it, opening a session and delegating each call to that
 * mapper.
 */
package com.ralvalor.atp.uis.dao;

import com.ralvalor.atp.uis.basic.pojo.AccountInf;
import com.ralvalor.atp.uis.basic.pojo.AssetInf;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface IAccExtOperation {

    AccountInf queryAccInf(long account) throws Exception;

    List<AssetInf> queryAssetInf(long account) throws Exception;

    List<Map<String,Object>> queryAccountInf(Map<String,Object> querCondMap) throws Exception;
    
    int queryRowCount(Map<String,Object> querCondMap) throws Exception;

    String queryThirdPartyAccount(@Param("thirdAccount")String thirdAccount, @Param("thirdType")String thirdType) throws Exception;

    int saveThirdAccount(Map<String, Object> map) throws Exception;

    int delThirdAccount(Map<String, Object> map) throws Exception;

    int queryAccountStatus(String account) throws Exception;

    String queryThirdAccountType(String account) throws Exception;

   long deleteAccountDevicesByDeviceId(long deviceId)throws Exception;

   long deleteDeviceByCardNo(String cardNo)throws Exception;

    long queryAllAccountCount()throws Exception;

    List<String> querySubscribeAccounts(long start,long end)throws Exception;

    long queryAllDeviceCount()throws Exception;

    List<String> querySubscribeDevices(long start,long end)throws Exception;

    void modifySwitchStatus(Map<String, Object> map)throws Exception;

    void insertThirdAccount(Map<String, Object> map)throws Exception;
}
