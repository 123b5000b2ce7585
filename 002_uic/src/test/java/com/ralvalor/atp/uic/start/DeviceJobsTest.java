package com.ralvalor.atp.uic.start;

import static com.ralvalor.atp.uic.start.UisAccounts.CALLER;
import static com.ralvalor.atp.uic.start.UisAccounts.CLIENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uic.common.ReturnValues;
import com.ralvalor.atp.uic.pojo.Devices;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.atp.uic.pojo.Result;
import com.ralvalor.atp.uis.stub.UserInfoLoginStub;
import com.ralvalor.stubs.StubServers;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The device jobs (LoginImpl, UserInfoManagerImpl) called as a caller would: a new device of an account
 * accredited by SMS, by friends or by a device already bound, and the account's devices managed.
 */
public class DeviceJobsTest {
    /**
     * A second client, on the loginService service, whose calls answer with a ResStr compared
     * against ReturnValues codes instead of a numeric result status.
     */
    private final UserInfoLoginStub.Client login = new UserInfoLoginStub.Client(UisAccounts.service("loginService"));

    @Test
    public void smsAccreditationBindsTheNewDeviceInPlaceOfTheOthers() {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.newDevice(a);
        // The inner code from getAccreditAuthCode for b is paired with the SMS code read back for
        // the account's mobile; a result status of 0 means the pair was accepted.
        ResBean res = checkSmsAccreditDevice(b, accreditCode(b), UisAccounts.smsCode(a.mobile));
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        // After SMS accreditation the new device is bound and the old one is not (status 0 against
        // 2 in assertBound), and b can then log in.
        assertBound(b, true);
        assertBound(a, false);
        UisAccounts.login(b);
    }

    @Test
    public void getNewAccreditAuthCodeSendsOnTheChannelAsked() throws Exception {
        UisAccounts.Account b = UisAccounts.newDevice(UisAccounts.register());
        // The channel argument "ChinaUnicom" selects how the SMS is signed; an empty channel is
        // refused with 41050 in mistakesAreRefused.
        ResStr res = login.getNewAccreditAuthCode(-1, CALLER, b.cardNo, b.sn, b.account, b.mobile, "ChinaUnicom", null);
        assertEquals(String.valueOf(res), ReturnValues.SUCCESS, res.getRes());
        assertEquals("UIS-Unicom", UisAccounts.lastSms(b.mobile).getString("signName"));
        // The value is JSON text carrying the innerAuthCode, which pairs here with the code sent
        // to b's own mobile.
        String inner = JSON.parseObject(res.getValue()).getString("innerAuthCode");
        assertEquals(0, checkSmsAccreditDevice(b, inner, UisAccounts.smsCode(b.mobile)).getResultStatus());
    }

    /** The account's enterprise checks IMEIs: the card is bound to the IMEI the ECSS accepts, and to no other. */
    @Test
    public void checkDeviceImeiBindsTheCardToTheImei() {
        UisAccounts.Account a = imeiChecked(UisAccounts.register());
        assertEquals(ReturnValues.SUCCESS, checkDeviceImei(a, a.imei));
        // A second check with the same IMEI still succeeds, while a new IMEI for the bound card
        // gives 4.
        assertEquals(ReturnValues.SUCCESS, checkDeviceImei(a, a.imei));
        assertEquals(4, checkDeviceImei(a, UisAccounts.newImei()));
    }

    @Test
    public void unBindDeviceImeiRemovesTheBinding() {
        UisAccounts.Account a = imeiChecked(UisAccounts.register());
        assertEquals(ReturnValues.SUCCESS, checkDeviceImei(a, a.imei));
        assertEquals(ReturnValues.SUCCESS, unBindDeviceImei(a));
        // Unbinding again once the binding is gone gives 4.
        assertEquals(4, unBindDeviceImei(a));
    }

    /** Unbound by the account's mobile, the account's logged-in device is left the message that it is forced off. */
    @Test
    public void unBindDeviceImeiByMobileTellsTheAccountsDevices() {
        UisAccounts.Account a = imeiChecked(UisAccounts.register());
        // The login comes first so that the account has a logged-in device to which the
        // forced-offline message can be left.
        UisAccounts.login(a);
        assertEquals(ReturnValues.SUCCESS, checkDeviceImei(a, a.imei));
        // Here the second argument is the account's mobile, where the unBindDeviceImei helper
        // passes the account in the same place.
        assertEquals(ReturnValues.SUCCESS, CLIENT.unBindDeviceImei(-1, CALLER, a.cardNo, a.mobile, a.sn, a.imei).getResultStatus());
        assertNotNull(CLIENT.getForceOnfflineMsg(-1, CALLER, a.cardNo, a.sn, a.account, 1).getValue());
    }

    @Test
    public void checkFriendMobileResetPwdSetsTheNewPassword() {
        UisAccounts.Account a = UisAccounts.register();
        // One real friend's mobile passes the check; its info holds the innerAuthCode that the
        // password reset below must present.
        ResBean checked = CLIENT.checkFriendMobile(-1, CALLER, a.cardNo, a.sn, friendsReq(a, friends(a, 1)).toJSONString());
        assertEquals(String.valueOf(checked), 0, checked.getResultStatus());
        ResBean res = CLIENT.checkFriendMobileResetPwd(-1, CALLER, a.cardNo, a.sn, new JSONObject().fluentPut("account", a.account)
                .fluentPut("passwd", "new" + a.password).fluentPut("innerAuthCode", ((JSONObject) checked.getInfo()).getString("innerAuthCode")).toJSONString());
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        // The password is updated so that the login that follows uses the new one.
        a.password = "new" + a.password;
        UisAccounts.login(a);
    }

    @Test
    public void checkFriendAccreditDeviceBindsTheNewDevice() {
        UisAccounts.Account a = UisAccounts.register();
        // a logs in before b's login, so b's login on an unbound device is refused with 2 and not
        // with 9.
        UisAccounts.login(a);
        UisAccounts.Account b = UisAccounts.newDevice(a);
        ResBean res = checkFriendAccreditDevice(b, refusedLogin(b).getString("innerAuthCode"), friends(a, 2));
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        assertBound(b, true);
        UisAccounts.login(b);
    }

    /** The new device asks for a fresh authorize id in place of the one its refused login gave. */
    @Test
    public void createAuthorizeIdReplacesTheOldId() {
        UisAccounts.Account a = UisAccounts.register();
        // The ticket of a's login authorizes the getAuthorizeInfo calls below.
        String ticket = UisAccounts.login(a);
        UisAccounts.Account b = UisAccounts.newDevice(a);
        JSONObject refused = refusedLogin(b);
        // The request carries the refused login's innerAuthCode and its authorizeId as
        // oldAuthorizeId, which is the id being replaced.
        ResBean res = CLIENT.createAuthorizeId(-1, CALLER, b.cardNo, b.sn, createAuthorizeIdReq(b, refused).toJSONString());
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        String id = ((JSONObject) res.getInfo()).getString("newAuthorizeId");
        // The info of getAuthorizeInfo is JSON text naming the device that asked, here b's card
        // and sn.
        JSONObject info = JSON.parseObject((String) getAuthorizeInfo(a, ticket, id).getInfo());
        assertEquals(b.cardNo, info.getString("cardNo"));
        assertEquals(b.sn, info.getString("sn"));
        // The old id from the refused login is no longer found and gives 2.
        assertEquals(2, getAuthorizeInfo(a, ticket, refused.getString("authorizeId")).getResultStatus());
    }

    /** A bound device lets the new one in beside it. */
    @Test
    public void accreditDeviceBindsTheDeviceAsking() {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.newDevice(a);
        // Java evaluates arguments left to right, so login(a) runs before refusedLogin(b), which
        // makes the precondition of refusedLogin hold.
        ResBean res = accreditDevice(a, UisAccounts.login(a), b, refusedLogin(b).getString("authorizeId"));
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        assertBound(b, true);
        // Unlike SMS accreditation, accreditDevice leaves the accrediting device bound beside the
        // new one.
        assertBound(a, true);
        UisAccounts.login(b);
    }

    /** The enterprise console binds a card and sn to the account; binding the same again is refused. */
    @Test
    public void atompAccreditDeviceBindsOnce() {
        UisAccounts.Account b = UisAccounts.newDevice(UisAccounts.register());
        assertEquals(ReturnValues.SUCCESS, atompAccreditDevice(b).getResultStatus());
        assertBound(b, true);
        // Binding the same card and sn a second time is refused with 4.
        assertEquals(4, atompAccreditDevice(b).getResultStatus());
    }

    @Test
    public void queryDevicesListsTheBoundDevicesAndWhichAreOnline() {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        UisAccounts.Account b = UisAccounts.newDevice(a);
        // Its result is not checked here; atompAccreditDevicesBindsOnce covers it.
        atompAccreditDevice(b);
        List<Devices> devices = devices(a, ticket);
        assertEquals(2, devices.size());
        // Statuses are listed in the order of the accounts given: a is logged in (1), b was bound
        // but never logged in (0).
        assertEquals("[1, 0]", String.valueOf(statuses(devices, a, b)));
        assertEquals("UisTest", devices.stream().filter(d -> d.getCardNo().equals(a.cardNo)).findFirst().get().getDeviceName());
    }

    @Test
    public void modifyDeviceNameRenamesTheDevice() {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        ResBean res = CLIENT.modifyDeviceName(-1, CALLER, ticket, a.account,
                new JSONObject().fluentPut("cardNo", a.cardNo).fluentPut("deviceName", "renamed").toJSONString());
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        // The account has only its registering device, so the first entry is the renamed one.
        assertEquals("renamed", devices(a, ticket).get(0).getDeviceName());
    }

    @Test
    public void relieveDeviceUnbindsTheOtherDevice() {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        UisAccounts.Account b = UisAccounts.newDevice(a);
        atompAccreditDevice(b);
        // Here b, bound by the console call above, is relieved by a, leaving only a's own device
        // listed.
        ResBean res = relieveDevice(a, ticket, b);
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        assertBound(b, false);
        assertEquals(1, devices(a, ticket).size());
    }

    /** Only a client type logged in is told to clear its data. */
    @Test
    public void clearAccountInfoTellsTheLoggedInClient() {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.login(a);
        // Client type "1" is the type a logged in with, so it gets flag 1 and a forceClearData
        // push to its pnToken under "/uis".
        assertEquals("{\"flag\":1}", CLIENT.clearAccountInfo(-1, CALLER, a.account, "1", null));
        assertEquals("forceClearData", last(UisAccounts.pushed(UisAccounts.pnToken(a) + "/uis")));
        // Client type "2" has no login for this account and gets flag 0.
        assertEquals("{\"flag\":0}", CLIENT.clearAccountInfo(-1, CALLER, a.account, "2", null));
    }

    @Test
    public void mistakesAreRefused() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        UisAccounts.Account b = UisAccounts.newDevice(a);
        UisAccounts.Account other = UisAccounts.register();
        // A mobile belonging to another account gives 2.
        assertEquals(2, CLIENT.getAccreditAuthCode(-1, CALLER, b.cardNo, b.sn, b.account, other.mobile).getResultStatus());
        assertEquals(41050, login.getNewAccreditAuthCode(-1, CALLER, b.cardNo, b.sn, b.account, b.mobile, "", null).getRes());
        // Empty card numbers, IMEIs and tickets are caught before any lookup, each with its own
        // parameter code.
        assertEquals(40006, CLIENT.checkAccountDevice(-1, CALLER, "", a.sn, a.account).getResultStatus());
        assertEquals(40037, CLIENT.checkDeviceImei(-1, CALLER, a.account, a.cardNo, a.sn, "").getResultStatus());
        assertEquals(40037, CLIENT.unBindDeviceImei(-1, CALLER, a.cardNo, a.account, a.sn, "").getResultStatus());
        // "12" is no valid mobile and gives 41007.
        assertEquals(41007, CLIENT.checkFriendMobile(-1, CALLER, a.cardNo, a.sn, friendsReq(a, List.of("12")).toJSONString()).getResultStatus());
        // An innerAuthCode that was never issued gives 4.
        assertEquals(4, CLIENT.checkFriendMobileResetPwd(-1, CALLER, a.cardNo, a.sn, new JSONObject().fluentPut("account", a.account)
                .fluentPut("passwd", "pw").fluentPut("innerAuthCode", "not-issued").toJSONString()).getResultStatus());
        JSONObject refused = refusedLogin(b);
        String inner = refused.getString("innerAuthCode");
        // The inner code issued to b is refused (2) when another new device of the same account
        // presents it.
        assertEquals(2, checkFriendAccreditDevice(UisAccounts.newDevice(a), inner, friends(a, 1)).getResultStatus());
        String code = accreditCode(b);
        // A wrong SMS code beside a valid inner code gives 5.
        assertEquals(5, checkSmsAccreditDevice(b, code, UisAccounts.wrongCode(UisAccounts.smsCode(a.mobile))).getResultStatus());
        // The card asking for the new id must be the one the refusal was for; a's card gives 2.
        assertEquals(2, CLIENT.createAuthorizeId(-1, CALLER, a.cardNo, a.sn, createAuthorizeIdReq(b, refused).toJSONString()).getResultStatus());
        assertEquals(2, getAuthorizeInfo(a, ticket, "0000000000000000").getResultStatus());
        // An authorizeId issued to b, presented for a different device, gives 3.
        assertEquals(3, accreditDevice(a, ticket, UisAccounts.newDevice(a), refused.getString("authorizeId")).getResultStatus());
        // The console call without cardNo gives 40006.
        assertEquals(40006, CLIENT.atompAccreditDevice(-1, CALLER, a.account, new JSONObject().fluentPut("sn", b.sn).toJSONString()).getResultStatus());
        assertEquals(40035, CLIENT.queryDevices(-1, CALLER, "", a.account).getResultStatus());
        // Renaming or relieving a card of another account gives 2.
        assertEquals(2, CLIENT.modifyDeviceName(-1, CALLER, ticket, a.account,
                new JSONObject().fluentPut("cardNo", other.cardNo).fluentPut("deviceName", "x").toJSONString()).getResultStatus());
        assertEquals(2, relieveDevice(a, ticket, other).getResultStatus());
        // Client type "9" is out of range and gives PARAMETER_ERROR.
        assertEquals(ReturnValues.PARAMETER_ERROR, login.clearAccountInfo(-1, CALLER, a.account, "9", null).getRes());
        // none of it touched the account's devices
        assertBound(a, true);
        assertBound(b, false);
    }

    /** IMEIs are checked only for an enterprise that has the check on. */
    @Test
    public void imeiChecksFollowTheEnterprise() {
        UisAccounts.Account a = UisAccounts.register();
        // The freshly registered account gives 602, and so does the same account after it is moved
        // to a new enterprise whose n_check_imei_flag is set to 1; imeiChecked, which leaves the
        // flag as it is, gets SUCCESS.
        assertEquals(602, checkDeviceImei(a, a.imei));
        String ec = UisAccounts.newEnterprise();
        UisAccounts.sql("UPDATE t_ec_info SET n_check_imei_flag = 1 WHERE c_code = ?", ec);
        StubServers.contact.setEcCode(a.account, ec);
        assertEquals(602, checkDeviceImei(a, a.imei));
    }

    /**
     * check.friend.mobile.fail.times (3) wrong friend lists lock the friend check for the day, even with
     * the right list; accredit.check.friend.mobile.fail.times (3) does the same for accrediting a device;
     * at most check.friend.mobile.count (5) mobiles are taken.
     */
    @Test
    public void failedFriendChecksLockThem() {
        UisAccounts.Account a = UisAccounts.register();
        List<String> friends = friends(a, 1);
        List<String> strangers = List.of(UisAccounts.register().mobile);
        // Three wrong lists: each is answered with 1, and surplusTimes counts down 2, 1, 0.
        for (int left = 2; left >= 0; left--) {
            ResBean res = CLIENT.checkFriendMobile(-1, CALLER, a.cardNo, a.sn, friendsReq(a, strangers).toJSONString());
            assertEquals(1, res.getResultStatus());
            assertEquals(left, ((JSONObject) res.getInfo()).getIntValue("surplusTimes"));
        }
        // With the tries used up, even the right friend list is answered with 1.
        assertEquals(1, CLIENT.checkFriendMobile(-1, CALLER, a.cardNo, a.sn, friendsReq(a, friends).toJSONString()).getResultStatus());

        // The login makes b's login below a refusal with an innerAuthCode and not a 9.
        UisAccounts.login(a);
        UisAccounts.Account b = UisAccounts.newDevice(a);
        String inner = refusedLogin(b).getString("innerAuthCode");
        // Accreditation by friends has its own counter: three failures with status 3 and
        // surplusTimes 2, 1, 0.
        for (int left = 2; left >= 0; left--) {
            ResBean res = checkFriendAccreditDevice(b, inner, strangers);
            assertEquals(3, res.getResultStatus());
            assertEquals(left, ((JSONObject) res.getInfo()).getIntValue("surplusTimes"));
        }
        // Once locked, the right friends do not bind b either.
        assertEquals(3, checkFriendAccreditDevice(b, inner, friends).getResultStatus());
        assertBound(b, false);

        List<String> six = new ArrayList<>();
        // Six mobiles are one more than the five taken, which is refused with 41006.
        for (int i = 0; i < 6; i++) {
            six.add(UisAccounts.newMobile());
        }
        assertEquals(41006, CLIENT.checkFriendMobile(-1, CALLER, a.cardNo, a.sn, friendsReq(a, six).toJSONString()).getResultStatus());
    }

    /** n new accounts made friends of a's account (on the contact stand-in): their mobiles. */
    static List<String> friends(UisAccounts.Account a, int n) {
        List<String> mobiles = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            UisAccounts.Account f = UisAccounts.register();
            StubServers.contact.addFriends(a.account, f.account);
            mobiles.add(f.mobile);
        }
        return mobiles;
    }

    /** The account's enterprise, a new one on the contact stand-in, checks IMEIs; a as given. */
    private static UisAccounts.Account imeiChecked(UisAccounts.Account a) {
        // Each call gives the account a new enterprise.
        StubServers.contact.setEcCode(a.account, UisAccounts.newEnterprise());
        return a;
    }

    /**
     * accountLogin on a device not bound to the account, which has logged in before (else the refusal is 9):
     * its refusal (status 2) with innerAuthCode and authorizeId.
     */
    static JSONObject refusedLogin(UisAccounts.Account d) {
        // The request is the device's login fields plus account and password; the ResBean is the
        // message of a failed assertion.
        ResBean res = CLIENT.accountLogin(-1, CALLER, d.cardNo, d.sn,
                UisAccounts.loginFields(d).fluentPut("account", d.account).fluentPut("pwd", d.password).toJSONString());
        assertEquals(String.valueOf(res), 2, res.getResultStatus());
        return (JSONObject) res.getInfo();
    }

    /** getAccreditAuthCode for the device to accredit with the account's mobile: the inner code. */
    private static String accreditCode(UisAccounts.Account d) {
        // Asks for the code on the account's own mobile; the info's innerAuthCode is the one
        // checkSmsAccreditDevice must present.
        ResBean res = CLIENT.getAccreditAuthCode(-1, CALLER, d.cardNo, d.sn, d.account, d.mobile);
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        return ((JSONObject) res.getInfo()).getString("innerAuthCode");
    }

    private static ResBean checkSmsAccreditDevice(UisAccounts.Account d, String innerAuthCode, String authCode) {
        // Carries account, mobile, inner code and SMS code; the accredited device is named "new".
        return CLIENT.checkSmsAccreditDevice(-1, CALLER, d.cardNo, d.sn, new JSONObject().fluentPut("account", d.account)
                .fluentPut("mobile", d.mobile).fluentPut("innerAuthCode", innerAuthCode).fluentPut("deviceName", "new")
                .fluentPut("authCode", authCode).toJSONString());
    }

    private static ResBean checkFriendAccreditDevice(UisAccounts.Account d, String innerAuthCode, List<String> mobiles) {
        // Extends the friend check request with the inner code of the refused login and a device
        // name.
        return CLIENT.checkFriendAccreditDevice(-1, CALLER, d.cardNo, d.sn, friendsReq(d, mobiles)
                .fluentPut("innerAuthCode", innerAuthCode).fluentPut("deviceName", "new").toJSONString());
    }

    private static JSONObject friendsReq(UisAccounts.Account a, List<String> mobiles) {
        // The mobiles list goes into the JSON as an array; checkFriendMobile takes at most five.
        return new JSONObject().fluentPut("account", a.account).fluentPut("mobiles", mobiles);
    }

    private static JSONObject createAuthorizeIdReq(UisAccounts.Account d, JSONObject refused) {
        // pnToken is the one for the asking device d, and oldAuthorizeId is the id the refusal
        // gave.
        return new JSONObject().fluentPut("account", d.account).fluentPut("pnToken", UisAccounts.pnToken(d))
                .fluentPut("innerAuthCode", refused.getString("innerAuthCode")).fluentPut("deviceName", "new")
                .fluentPut("oldAuthorizeId", refused.getString("authorizeId"));
    }

    private static ResBean getAuthorizeInfo(UisAccounts.Account a, String ticket, String authorizeId) {
        // Returns 2 for an id that does not exist or has been replaced.
        return CLIENT.getAuthorizeInfo(-1, CALLER, ticket, a.account, a.cardNo, authorizeId);
    }

    /** accreditDevice by the account's device with that ticket, for the device d asking with authorizeId. */
    static ResBean accreditDevice(UisAccounts.Account a, String ticket, UisAccounts.Account d, String authorizeId) {
        // Only the asking card and its authorizeId are sent; the accrediting device is identified
        // by ticket and account.
        return CLIENT.accreditDevice(-1, CALLER, ticket, a.account,
                new JSONObject().fluentPut("cardNo", d.cardNo).fluentPut("authorizeId", authorizeId).toJSONString());
    }

    static ResBean atompAccreditDevice(UisAccounts.Account d) {
        // Sends card, sn and device name; without cardNo the call gives 40006.
        return CLIENT.atompAccreditDevice(-1, CALLER, d.account,
                new JSONObject().fluentPut("cardNo", d.cardNo).fluentPut("sn", d.sn).fluentPut("deviceName", "new").toJSONString());
    }

    /** relieveDevice of device d by the account's device a logged in with that ticket. */
    static ResBean relieveDevice(UisAccounts.Account a, String ticket, UisAccounts.Account d) {
        // The relieving device sends its login fields and its own card beside the card of the
        // device to unbind.
        return CLIENT.relieveDevice(-1, CALLER, ticket, a.account, UisAccounts.loginFields(a).toJSONString(), a.cardNo, d.cardNo);
    }

    private static int checkDeviceImei(UisAccounts.Account a, String imei) {
        // The account comes before the card here, while unBindDeviceImei takes the card first.
        return CLIENT.checkDeviceImei(-1, CALLER, a.account, a.cardNo, a.sn, imei).getResultStatus();
    }

    private static int unBindDeviceImei(UisAccounts.Account a) {
        // Always unbinds the account's own IMEI.
        return CLIENT.unBindDeviceImei(-1, CALLER, a.cardNo, a.account, a.sn, a.imei).getResultStatus();
    }

    private static List<Devices> devices(UisAccounts.Account a, String ticket) {
        // Fails the test unless the status is 0, so callers get a list only for a valid ticket.
        Result<List<Devices>> res = CLIENT.queryDevices(-1, CALLER, ticket, a.account);
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        return res.getValue();
    }

    private static List<Integer> statuses(List<Devices> devices, UisAccounts.Account... of) {
        List<Integer> out = new ArrayList<>();
        for (UisAccounts.Account d : of) {
            // get() throws NoSuchElementException when a given account's card is not in the list,
            // failing the test.
            out.add(devices.stream().filter(x -> x.getCardNo().equals(d.cardNo)).findFirst().get().getStatus());
        }
        return out;
    }

    private static void assertBound(UisAccounts.Account d, boolean bound) {
        // Status 0 means the card and sn are bound to the account, 2 that they are not; the card
        // number is the failure message.
        assertEquals(d.cardNo, bound ? 0 : 2, CLIENT.checkAccountDevice(-1, CALLER, d.cardNo, d.sn, d.account).getResultStatus());
    }

    static String last(List<String> messages) {
        // Gives null for an empty list, so an assertEquals on it fails with null and does not
        // throw.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
