/*
 * Exercises the jobs of UIS's external service through the shared CLIENT, checking each job's
 * answer and then its effect through other queries or direct SQL on t_ec_info and t_device. Tests
 * create their own accounts, mobiles, serial numbers or enterprises through UisAccounts, so they
 * depend on no data left by other tests. The helper online() registers an account and logs it in
 * with a push token derived from its card. The later tests check the limits the jobs enforce:
 * blank input, unknown enterprises or accounts, oversized batches and inverted paging ranges.
 */
package com.ralvalor.atp.uic.start;

import static com.ralvalor.atp.uic.start.UisAccounts.CALLER;
import static com.ralvalor.atp.uic.start.UisAccounts.CLIENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uic.common.ReturnValues;
import com.ralvalor.atp.uic.pojo.AccountInf;
import com.ralvalor.atp.uic.pojo.Paging;
import com.ralvalor.atp.uic.pojo.RegisterResult;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.thrift.datatype.Account;
import com.ralvalor.thrift.datatype.ResLongListStr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The jobs of UIS's externalService, through UserInformationClient on the running UIS. */
public class ExternalJobsTest {

    /** A registered account logged in on its card, with the push token clients use there (UisConstants.TOPIC_PREFIX + card). */
    private static UisAccounts.Account online() {
        UisAccounts.Account a = UisAccounts.register();
        // The pnToken put into the login request is the value queryOnlinePnToken and
        // queryOnlineStatus hand back later, so it must match pnToken(a).
        String req = UisAccounts.loginFields(a).fluentPut("pnToken", pnToken(a)).fluentPut("account", a.account)
                .fluentPut("pwd", a.password).toJSONString();
        // If this login failed, the online queries in the calling test would find no device at
        // all, so the helper fails here instead.
        assertEquals(ReturnValues.RESULT_SUCCESS, CLIENT.accountLogin(1, CALLER, a.cardNo, a.sn, req).getResultStatus());
        return a;
    }

    private static String pnToken(UisAccounts.Account a) {
        // The token is the prefix followed by the card, so no two registered devices share one.
        return UisConstants.TOPIC_PREFIX + a.cardNo;
    }

    private static List<String> list(String... values) {
        // Returns a mutable ArrayList, and List.equals compares elements in order whatever List
        // class the client returns.
        return new ArrayList<>(Arrays.asList(values));
    }

    /** One account to register, with its password and identify (no platform, no number chosen). */
    private static List<Account> accounts(String passwd, String identify) {
        // The third Account field is left null, and the outer list stays mutable so callers may
        // copy or extend it.
        return new ArrayList<>(Collections.singletonList(new Account(passwd, identify, null)));
    }

    @Test
    public void onlineTokensDevicesAndStatus() {
        UisAccounts.Account a = online();
        String pnToken = pnToken(a);
        // With the topic "news", the stored token comes back with "/news" appended; with a null
        // topic it comes back unchanged.
        assertEquals(list(pnToken + "/news"), CLIENT.queryOnlinePnToken(1, CALLER, list(a.account), "news"));
        Map<String, List<Map<String, Object>>> devices = CLIENT.queryOnlineDevice(1, CALLER, list(a.account));
        assertEquals(a.cardNo, devices.get(a.account).get(0).get("cardNo"));
        // online() sets no clientType in its login, and the device shows up as type 1.
        assertEquals(1, devices.get(a.account).get(0).get("clientType"));
        assertEquals(list(a.cardNo), CLIENT.queryOnlineDevicesForGroup(1, CALLER, list(a.account)));
        // The query goes in by mobile, but the answer is keyed by account, so it is read with
        // a.account.
        Map<String, Object> status = CLIENT.queryOnlineStatus(1, CALLER, list(a.mobile)).get(a.account).get(0);
        assertEquals(pnToken, status.get("pnToken"));
        assertEquals(a.cardNo, status.get("cardNo"));
    }

    @Test
    public void checkAccountExist() {
        UisAccounts.Account a = UisAccounts.register();
        String unknown = "x" + UisAccounts.newSn();
        // Only the names that do not exist are returned, so of a registered and an unknown name
        // the result is just the unknown one.
        assertEquals(list(unknown), CLIENT.checkAccountExist(1, CALLER, list(a.account, unknown)));
    }

    @Test
    public void registerAccountsAndByMobile() {
        String identify = UisAccounts.newSn();
        List<RegisterResult> made = CLIENT.registerAccounts(1, CALLER, accounts("pw1", identify));
        assertEquals(identify, made.get(0).getIdentify());
        // An empty list from checkAccountExist means the freshly made account now exists.
        assertEquals(list(), CLIENT.checkAccountExist(1, CALLER, list(made.get(0).getAccount())));

        String mobile = UisAccounts.newMobile();
        List<RegisterResult> byMobile = CLIENT.registerAccountsBymobile(1, CALLER, accounts("pw2", mobile));
        // Registration by mobile stores the identify with the "+86-" prefix.
        assertEquals("+86-" + mobile, byMobile.get(0).getIdentify());
        Map<String, Object> digital = CLIENT.fetchMyDigitalAccount(1, CALLER, mobile);
        assertEquals(byMobile.get(0).getAccount(), digital.get("digitaccount"));
        // the same mobile again names the account it is bound to
        assertEquals(byMobile.get(0).getAccount(),
                CLIENT.registerAccountsBymobile(1, CALLER, accounts("pw3", mobile)).get(0).getAccount());
    }

    @Test
    public void fetchMyDigitalAccount() {
        UisAccounts.Account a = UisAccounts.register();
        Map<String, Object> digital = CLIENT.fetchMyDigitalAccount(1, CALLER, a.mobile);
        assertEquals(a.account, digital.get("digitaccount"));
        // A mobile bound to no account yields status 100 in the map rather than a digitaccount
        // entry.
        assertEquals(100, CLIENT.fetchMyDigitalAccount(1, CALLER, UisAccounts.newMobile()).get("status"));
    }

    @Test
    public void queryAccreditionByCardno() {
        UisAccounts.Account a = UisAccounts.register();
        Map<String, Object> accredit = CLIENT.queryAccreditionByCardno(1, CALLER, list(a.cardNo)).get(a.cardNo).get(0);
        assertEquals(a.account, accredit.get("account"));
        assertEquals("UisTest", accredit.get("deviceName"));
    }

    @Test
    public void queryAccountInfAndAccInf() {
        UisAccounts.Account a = UisAccounts.register();
        // A search of type 1 on the exact account number, with account type 0, finds one record.
        String search = new JSONObject().fluentPut("searchType", 1).fluentPut("content", a.account)
                .fluentPut("accountType", 0).toJSONString();
        Paging<Map<String, Object>> page = CLIENT.queryAccountInf(1, CALLER, search, 1, 10);
        assertEquals(1, page.getRecordCount());
        Map<String, Object> row = page.getList().get(0);
        assertEquals("+86-" + a.mobile, row.get("mobile"));
        // The nid is read through Number because the map value may be an Integer or a Long;
        // longValue accepts either.
        AccountInf inf = CLIENT.queryAccInf(1, CALLER, ((Number) row.get("nid")).longValue());
        assertEquals(a.account, inf.getAccount());
        assertEquals(a.cardNo, inf.getAssetInfs().get(0).getCardNo());
        assertEquals(a.sn, inf.getAssetInfs().get(0).getSn());
    }

    @Test
    public void importAndDeleteThirdPartyAccount() {
        String third = "t" + UisAccounts.newSn();
        Map<String, String> imported = CLIENT.importThirdPartyAccount(1, CALLER, list(third), "wx");
        String account = imported.get(third);
        // Importing the third-party id creates a real account, which checkAccountExist then
        // reports as existing.
        assertEquals(list(), CLIENT.checkAccountExist(1, CALLER, list(account)));
        // importing it again names the same account
        assertEquals(account, CLIENT.importThirdPartyAccount(1, CALLER, list(third), "wx").get(third));
        // Deletion matches the platform as well, so "qq" removes nothing for an id imported under
        // "wx"; the result lists only the ids actually deleted, and the third call finds nothing
        // left.
        assertEquals(list(), CLIENT.deleteThirdPartyAccount(1, CALLER, list(third), "qq"));
        assertEquals(list(third), CLIENT.deleteThirdPartyAccount(1, CALLER, list(third), "wx"));
        assertEquals(list(), CLIENT.deleteThirdPartyAccount(1, CALLER, list(third), "wx"));
    }

    @Test
    public void savePntokenAnswersWhileOffline() {
        UisAccounts.Account a = UisAccounts.register();
        String pnToken = "saved/" + a.cardNo;
        // The token is saved without any login, and a null topic returns it with nothing appended.
        assertTrue(CLIENT.savePntoken(1, CALLER, a.account, "1", pnToken));
        assertEquals(list(pnToken), CLIENT.queryOnlinePnToken(1, CALLER, list(a.account), null));
    }

    @Test
    public void resetAccountDevicesByCardNo() {
        UisAccounts.Account a = online();
        // The card is passed upper-cased, and the reset still clears the lower-case card's
        // accreditation and its online device.
        assertTrue(CLIENT.resetAccountDevicesByCardNo(1, CALLER, a.cardNo.toUpperCase(), null, null, null, null));
        assertEquals(Collections.emptyMap(), CLIENT.queryAccreditionByCardno(1, CALLER, list(a.cardNo)));
        assertEquals(list(), CLIENT.queryOnlineDevicesForGroup(1, CALLER, list(a.account)));
    }

    @Test
    public void subscribeDevicesAndAccounts() {
        UisAccounts.Account a = UisAccounts.register();
        // The paging arguments 0 and -1 ask for the whole list, which includes the card just
        // registered.
        ResLongListStr devices = CLIENT.getSubscribeDevices(1, CALLER, "app", null, 0, -1);
        assertEquals(ReturnValues.SUCCESS, devices.getRes());
        assertTrue(devices.getValueList().contains(a.cardNo));
        ResLongListStr accounts = CLIENT.getSubscribeAccounts(1, CALLER, "app", null, 0, -1);
        assertTrue(accounts.getValueList().contains(a.account));
        ResLongListStr two = CLIENT.getSubscribeAccounts(1, CALLER, "app", null, 1, 3);
        // The arguments 1 and 3 return the same slice as subList(1, 3): elements at indexes 1 and
        // 2, end exclusive.
        assertEquals(accounts.getValueList().subList(1, 3), two.getValueList());
    }

    @Test
    public void modifySwitchStatus() throws Exception {
        String ecCode = UisAccounts.newEnterprise();
        // Switch type 3 sets n_watermark_switch_status, type 2 sets n_check_imei_flag and type 1
        // sets n_authorize_status, each to the value 1.
        assertEquals(ReturnValues.SUCCESS, CLIENT.modifySwitchStatus(1, CALLER, 3, ecCode, 1, null).getResultStatus());
        assertEquals("1", UisAccounts.query("SELECT n_watermark_switch_status FROM t_ec_info WHERE c_code = ?", ecCode));
        assertEquals(ReturnValues.SUCCESS, CLIENT.modifySwitchStatus(1, CALLER, 2, ecCode, 1, null).getResultStatus());
        assertEquals("1", UisAccounts.query("SELECT n_check_imei_flag FROM t_ec_info WHERE c_code = ?", ecCode));
        assertEquals(ReturnValues.SUCCESS, CLIENT.modifySwitchStatus(1, CALLER, 1, ecCode, 1, null).getResultStatus());
        assertEquals("1", UisAccounts.query("SELECT n_authorize_status FROM t_ec_info WHERE c_code = ?", ecCode));
    }

    @Test
    public void relieveDevice() {
        UisAccounts.Account a = online();
        assertTrue(CLIENT.relieveDevice(1, CALLER, a.account, a.cardNo, "sys"));
        assertEquals(Collections.emptyMap(), CLIENT.queryAccreditionByCardno(1, CALLER, list(a.cardNo)));
        assertEquals(list(), CLIENT.queryOnlineDevicesForGroup(1, CALLER, list(a.account)));
        // the device no account holds any more is reset all the same
        assertTrue(CLIENT.resetAccountDevicesByCardNo(1, CALLER, a.cardNo, null, null, null, null));
        assertNull(UisAccounts.query("SELECT n_id FROM t_device WHERE c_card_no = ?", a.cardNo));
    }

    @Test
    public void blankCallerInputIsRefused() {
        // A blank account gives false, a blank enterprise code gives PARAMETER_ERROR, and an empty
        // account list gives null rather than an empty list.
        assertFalse(CLIENT.relieveDevice(1, CALLER, "", "card", "sys"));
        assertEquals(ReturnValues.PARAMETER_ERROR, CLIENT.modifySwitchStatus(1, CALLER, 3, " ", 1, null).getResultStatus());
        assertNull(CLIENT.checkAccountExist(1, CALLER, list()));
    }

    // ---- the rules these jobs rest on

    @Test
    public void switchNeedsAKnownEnterpriseAndSyncForUnifiedLogin() throws Exception {
        String off = UisAccounts.newEnterprise();
        UisAccounts.sql("UPDATE t_ec_info SET n_sync_status = 0 WHERE c_code = ?", off);
        // With n_sync_status 0 the enterprise's type-1 switch is refused with 604 and
        // n_authorize_status keeps "0"; an unknown code is refused with 603.
        assertEquals(604, CLIENT.modifySwitchStatus(1, CALLER, 1, off, 1, null).getResultStatus());
        assertEquals("0", UisAccounts.query("SELECT n_authorize_status FROM t_ec_info WHERE c_code = ?", off));
        assertEquals(603, CLIENT.modifySwitchStatus(1, CALLER, 3, "none" + UisAccounts.newSn(), 1, null).getResultStatus());
    }

    @Test
    public void relieveNeedsTheAccountAndItsCard() {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.register();
        // Relief needs an existing account and a card accredited to it; after both refusals, a's
        // card still names a.
        assertFalse(CLIENT.relieveDevice(1, CALLER, "x" + UisAccounts.newSn(), a.cardNo, "sys"));
        assertFalse(CLIENT.relieveDevice(1, CALLER, a.account, b.cardNo, "sys"));
        assertEquals(a.account, CLIENT.queryAccreditionByCardno(1, CALLER, list(a.cardNo)).get(a.cardNo).get(0).get("account"));
    }

    @Test
    public void batchAndPagingLimits() {
        List<Account> tooMany = new ArrayList<>(Collections.nCopies(501, accounts("pw", "id").get(0)));
        // A batch of 501 accounts registers nothing; a start index above the end index, or a blank
        // app, is refused.
        assertEquals(list(), CLIENT.registerAccounts(1, CALLER, tooMany));
        assertEquals(ReturnValues.PARAMETER_ERROR, CLIENT.getSubscribeAccounts(1, CALLER, "app", null, 5, 3).getRes());
        assertEquals(ReturnValues.PARAMETER_ERROR, CLIENT.getSubscribeDevices(1, CALLER, "", null, 0, -1).getRes());
    }
}
