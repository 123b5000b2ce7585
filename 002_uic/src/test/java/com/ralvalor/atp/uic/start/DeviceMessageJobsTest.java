package com.ralvalor.atp.uic.start;

import static com.ralvalor.atp.uic.start.DeviceJobsTest.last;
import static com.ralvalor.atp.uic.start.UisAccounts.CALLER;
import static com.ralvalor.atp.uic.start.UisAccounts.CLIENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.atp.uic.pojo.Result;
import com.ralvalor.atp.uis.stub.UserInfoManagerStub;

import java.util.List;

import org.junit.Test;

/**
 * The messages the device jobs leave for an account's devices: pushed through the push-manager
 * stand-in (to a device's push token plus pn.topic.frame "/uis") and kept by UIS for the device to
 * read once (UserInfoManagerImpl).
 */
public class DeviceMessageJobsTest {
    private final UserInfoManagerStub.Client manager = new UserInfoManagerStub.Client(UisAccounts.service("managerService"));

    /** A device accredited by SMS forces the others off: the device forced off reads which login it was. */
    @Test
    public void getForceOnfflineMsgTellsTheDeviceForcedOff() {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.login(a);
        accreditBySms(UisAccounts.newDevice(a));
        // The push goes to a's topic, the device that was forced off.
        assertEquals("forceLogout", last(UisAccounts.pushed(topic(a))));
        JSONObject msg = value(CLIENT.getForceOnfflineMsg(-1, CALLER, a.cardNo, a.sn, a.account, 1));
        assertEquals(a.cardNo, msg.getString("deviceId"));
        assertEquals("Android", msg.getString("osName"));
        // The message is read once; a second read has no value.
        assertNull(CLIENT.getForceOnfflineMsg(-1, CALLER, a.cardNo, a.sn, a.account, 1).getValue());
    }

    /** The device let in by another reads which device did it. */
    @Test
    public void getBindDeviceMsgTellsTheNewDeviceWhoLetItIn() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        UisAccounts.Account b = UisAccounts.newDevice(a);
        // b's refused login gives the authorizeId that a accredits.
        DeviceJobsTest.accreditDevice(a, ticket, b, DeviceJobsTest.refusedLogin(b).getString("authorizeId"));
        assertEquals("bindDevice", last(UisAccounts.pushed(topic(b))));
        // This call is on the manager service client. Its value is JSON text naming the
        // accrediting device.
        JSONObject msg = JSON.parseObject(manager.getBindDeviceMsg(-1, CALLER, a.account, b.cardNo, null).getValue());
        assertEquals(a.cardNo, msg.getString("deviceId"));
        // Read once, like the other device messages.
        assertNull(manager.getBindDeviceMsg(-1, CALLER, a.account, b.cardNo, null).getValue());
    }

    /**
     * A logged-in device relieved by another is told so; the message for getUnBindDeviceMsg is kept under
     * the card of the device that relieved it, the one for getPushMsg under the card relieved.
     */
    @Test
    public void getUnBindDeviceMsgTellsWhichDeviceRelievedIt() {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        UisAccounts.Account b = pcLoggedIn(UisAccounts.newDevice(a));
        assertEquals(0, DeviceJobsTest.relieveDevice(a, ticket, b).getResultStatus());
        assertEquals("unBindDevice", last(UisAccounts.pushed(topic(b))));
        // Kept under a's card, the device that did the relieving.
        JSONObject msg = value(CLIENT.getUnBindDeviceMsg(-1, CALLER, a.cardNo, a.sn, a.account));
        // unBindUser is the relieving card number followed by a fixed suffix.
        assertEquals(a.cardNo + "设备", msg.getString("unBindUser"));
        assertEquals(a.cardNo, msg.getString("deviceId"));
        // The getPushMsg copy is kept under b's card, the one relieved.
        assertEquals(a.cardNo, value(CLIENT.getPushMsg(-1, CALLER, a.account, b.cardNo, "unBindDevice")).getString("deviceId"));
    }

    /** getPushMsg reads each kind once, by the card it was left for; a kind it does not know has nothing. */
    @Test
    public void getPushMsgReadsEachKindOnce() {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.login(a);
        accreditBySms(UisAccounts.newDevice(a));
        assertEquals(a.cardNo, value(CLIENT.getPushMsg(-1, CALLER, a.account, a.cardNo, "forceLogout")).getString("deviceId"));
        // A second read of the same kind finds nothing.
        assertNull(CLIENT.getPushMsg(-1, CALLER, a.account, a.cardNo, "forceLogout").getValue());
        // An unknown kind gives no value.
        assertNull(CLIENT.getPushMsg(-1, CALLER, a.account, a.cardNo, "noSuchKind").getValue());
    }

    /** A login on another device tells the devices online. */
    @Test
    public void getOnlineNoticeTellsOfTheLoginElsewhere() {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        UisAccounts.Account b = pcLoggedIn(UisAccounts.newDevice(a));
        // b's PC login pushes to a, which is already online.
        assertEquals("loginNotice", last(UisAccounts.pushed(topic(a))));
        Result<String> res = CLIENT.getOnlineNotice(-1, CALLER, ticket, a.account);
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        assertEquals(b.cardNo, JSON.parseObject(res.getValue()).getString("deviceId"));
        assertEquals(b.cardNo, value(CLIENT.getPushMsg(-1, CALLER, a.account, a.cardNo, "loginNotice")).getString("deviceId"));
    }

    @Test
    public void pnNoticePushesToTheAccountsDevices() {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        // The notice names a list of target accounts and the topic "/notice".
        ResBean res = CLIENT.pnNotice(-1, CALLER, ticket, notice(a.account, "hello").toJSONString());
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        // The one notice is pushed twice, with ".ad" and ".pc" added after the account's topic.
        assertEquals("hello", last(UisAccounts.pushed("atp/" + a.account + "/notice.ad")));
        assertEquals("hello", last(UisAccounts.pushed("atp/" + a.account + "/notice.pc")));
    }

    @Test
    public void mistakesAreRefused() {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        assertEquals(41009, CLIENT.getForceOnfflineMsg(-1, CALLER, a.cardNo, a.sn, a.account, 0).getResultStatus());
        assertEquals(40020, CLIENT.getUnBindDeviceMsg(-1, CALLER, a.cardNo, "", a.account).getResultStatus());
        assertEquals(40035, CLIENT.getOnlineNotice(-1, CALLER, "", a.account).getResultStatus());
        // An empty message is refused with 40025.
        assertEquals(40025, CLIENT.pnNotice(-1, CALLER, ticket, notice(a.account, "").toJSONString()).getResultStatus());
        // "a-b" as a target account is refused with 41012.
        assertEquals(41012, CLIENT.pnNotice(-1, CALLER, ticket, notice("a-b", "hello").toJSONString()).getResultStatus());
        // nothing was left for the account
        assertNull(CLIENT.getOnlineNotice(-1, CALLER, ticket, a.account).getValue());
    }

    private static void accreditBySms(UisAccounts.Account d) {
        ResBean code = CLIENT.getAccreditAuthCode(-1, CALLER, d.cardNo, d.sn, d.account, d.mobile);
        ResBean res = CLIENT.checkSmsAccreditDevice(-1, CALLER, d.cardNo, d.sn, new JSONObject().fluentPut("account", d.account)
                .fluentPut("mobile", d.mobile).fluentPut("innerAuthCode", ((JSONObject) code.getInfo()).getString("innerAuthCode"))
                .fluentPut("deviceName", "new").fluentPut("authCode", UisAccounts.smsCode(d.mobile)).toJSONString());
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
    }

    /** The device bound to the account by the console, then logged in as a PC client (type 2) beside the phone. */
    private static UisAccounts.Account pcLoggedIn(UisAccounts.Account d) {
        DeviceJobsTest.atompAccreditDevice(d);
        // clientType 2 logs d in as a PC client, so the phone's login stays.
        ResBean res = CLIENT.accountLogin(-1, CALLER, d.cardNo, d.sn, UisAccounts.loginFields(d).fluentPut("clientType", 2)
                .fluentPut("account", d.account).fluentPut("pwd", d.password).toJSONString());
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        return d;
    }

    private static JSONObject notice(String account, String msg) {
        return new JSONObject().fluentPut("dstAccount", List.of(account)).fluentPut("msg", msg).fluentPut("topic", "/notice");
    }

    /** The device's push topic. */
    private static String topic(UisAccounts.Account d) {
        return UisAccounts.pnToken(d) + "/uis";
    }

    /**
     * Asserts success before parsing, so a failed call reports the whole result instead of failing
     * on a null value.
     */
    private static JSONObject value(Result<String> res) {
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        return JSON.parseObject(res.getValue());
    }
}
