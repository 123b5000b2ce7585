/*
 * Integration tests that drive a running UIS through the shared CLIENT and a raw manager stub.
 * Each test registers fresh accounts with UisAccounts, logs them in for tickets, and asserts the
 * status codes and JSON fields of the replies. Contacts go into StubServers, and ECSS data goes in
 * through UisAccounts.addData. The enterprise helper then fires the Quartz sync job and polls
 * until UIS has the members. Some tests write the database with UisAccounts.sql or delete a Redis
 * key to reach states the API alone cannot set up.
 */
package com.ralvalor.atp.uic.start;

import static com.ralvalor.atp.uic.start.UisAccounts.CALLER;
import static com.ralvalor.atp.uic.start.UisAccounts.CLIENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uic.common.ReturnValues;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.atp.uic.pojo.Result;
import com.ralvalor.atp.uis.stub.UserInfoManagerStub;
import com.ralvalor.stubs.StubServers;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

import redis.clients.jedis.Jedis;

/** The account-information jobs of the manager service, called as a caller would. */
public class AccountInfoJobsTest {
    /** ECSS cursors above every one stored before (the enterprise cursor is one for the whole table) */
    private static final AtomicLong STATUS = new AtomicLong(System.currentTimeMillis() * 1000);
    /**
     * A raw manager-service client, used where a test reads the plain ResStr (its res code and
     * value) rather than a wrapped result.
     */
    private final UserInfoManagerStub.Client manager = new UserInfoManagerStub.Client(UisAccounts.service("managerService"));

    /**
     * a reads b's info with a's own ticket. Both log in first, because an account that never
     * logged in is refused (see accountsAreActivatedByTheFirstLogin). The mobile comes back with
     * "+86-" in front of the registered number, and status is 1 after login.
     */
    @Test
    public void getAccountInfoReadsAnyAccount() {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        UisAccounts.login(b);
        JSONObject info = info(ticket, b);
        assertEquals(b.account, info.getString("account"));
        assertEquals("+86-" + b.mobile, info.getString("mobile"));
        assertEquals(1, info.getIntValue("status"));
    }

    /**
     * The nick-name reply already carries the short pinyin under nickNamePy. The account info
     * gives the full spelling under nickNamePinyin, along with the avatar and thumbnail ids set
     * next.
     */
    @Test
    public void modifyNickNameAndAvatarShowInTheInfo() {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        Result<Map<String, Object>> nick = CLIENT.modifyNickName(-1, CALLER, ticket, a.account, "张三");
        assertEquals(String.valueOf(nick), 0, nick.getResultStatus());
        assertEquals("zs", nick.getValue().get("nickNamePy"));
        // Both ids are built from the account's sn, so each run sets values unique to this account
        // that cannot match older data.
        ResBean avatar = CLIENT.modifyAvatar(-1, CALLER, ticket, a.account,
                new JSONObject().fluentPut("avatarId", "av" + a.sn).fluentPut("thumbnailId", "th" + a.sn).toJSONString());
        assertEquals(String.valueOf(avatar), 0, avatar.getResultStatus());
        JSONObject info = info(ticket, a);
        assertEquals("张三", info.getString("nickName"));
        assertEquals("zhangsan", info.getString("nickNamePinyin"));
        assertEquals("av" + a.sn, info.getString("avatarId"));
        assertEquals("th" + a.sn, info.getString("thumbnailId"));
    }

    /** The new password logs in, the old one and the tickets issued before do not; the device learns why it was logged out. */
    @Test
    public void modifyPasswordEndsTheSessions() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        ResBean res = CLIENT.modifyPassword(-1, CALLER, ticket, a.account, "new" + a.password);
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        // ticketLive reads search settings, and a dead ticket yields "{}", so false here proves
        // the ticket issued before the change ended.
        assertFalse(ticketLive(ticket));
        // checkPasswd gives status 1 for the old password, which no longer matches.
        assertEquals(1, CLIENT.checkPasswd(-1, CALLER, ticket, a.account, a.password).getResultStatus());
        // The logout message names the device by its card number under deviceId.
        ResStr msg = manager.getModifyLogoutMsg(-1, CALLER, a.account, a.cardNo, null);
        assertEquals(a.cardNo, JSON.parseObject(msg.getValue()).getString("deviceId"));
        assertNull(manager.getModifyLogoutMsg(-1, CALLER, a.account, a.cardNo, null).getValue()); // told once
        // The local password is updated so the last login uses the new one.
        a.password = "new" + a.password;
        UisAccounts.login(a);
    }

    @Test
    public void resetPasswordSetsTheGivenOrTheDefaultPassword() {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        // resetPassword takes no ticket; a fresh login after the reset gives the ticket for
        // checkPasswd.
        ResBean res = CLIENT.resetPassword(-1, CALLER, a.account, "reset" + a.password);
        assertEquals(String.valueOf(res), ReturnValues.SUCCESS, res.getResultStatus());
        a.password = "reset" + a.password;
        ticket = UisAccounts.login(a);
        assertEquals(0, CLIENT.checkPasswd(-1, CALLER, ticket, a.account, a.password).getResultStatus());
        // An empty password resets to the server's default, which is set locally on the next line
        // before logging in with it.
        assertEquals(ReturnValues.SUCCESS, CLIENT.resetPassword(-1, CALLER, a.account, "").getResultStatus());
        a.password = "111111"; // UisConstants.DEFAULT_PASSWORD
        UisAccounts.login(a);
    }

    /** A frozen account is no more active: its tickets end and the activation check lists it as deactivated. */
    @Test
    public void modifyAccountStatusFreezesTheAccount() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        UisAccounts.login(b);
        // Status 3 freezes a; b is left alone as the control that must still be listed as
        // activated.
        ResBean res = CLIENT.modifyAccountStatus(-1, CALLER, a.account, 3, null);
        assertEquals(String.valueOf(res), ReturnValues.SUCCESS, res.getResultStatus());
        assertFalse(ticketLive(ticket));
        // checkAccountActivation returns JSON text with two arrays, deactivate and activated, one
        // entry each here. The activated entry also carries the "+86-" mobile.
        JSONObject activation = JSON.parseObject(CLIENT.checkAccountActivation(-1, CALLER, Arrays.asList(a.account, b.account), null));
        assertEquals(a.account, activation.getJSONArray("deactivate").getJSONObject(0).getString("account"));
        assertEquals(b.account, activation.getJSONArray("activated").getJSONObject(0).getString("account"));
        assertEquals("+86-" + b.mobile, activation.getJSONArray("activated").getJSONObject(0).getString("mobile"));
    }

    /** By number or mobile; an account with an alias by its alias (or mobile) only. */
    @Test
    public void queryAccountFindsByNumberMobileOrAlias() {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.register();
        // The alias is built from b's sn, so it is unique to this run.
        String alias = "u" + b.sn;
        // customizeAccount is authorised by b's card, sn and innerAuthCode, not a ticket, before b
        // has logged in.
        assertEquals(0, CLIENT.customizeAccount(-1, CALLER, b.cardNo, b.sn, new JSONObject().fluentPut("account", b.account)
                .fluentPut("customizeAccount", alias).fluentPut("innerAuthCode", b.innerAuthCode).toJSONString()).getResultStatus());
        String ticket = UisAccounts.login(a);
        // b.account is switched to the alias so that UisAccounts.login signs b in by alias;
        // account keeps the number for the lookups.
        String account = b.account;
        b.account = alias;
        UisAccounts.login(b);
        // Each pair is a search term and the account it must find: a by number and by mobile, then
        // b by alias and by mobile.
        for (String[] found : new String[][] {{a.account, a.account}, {a.mobile, a.account}, {alias, account}, {b.mobile, account}}) {
            Result<String> res = CLIENT.queryAccount(-1, CALLER, ticket, found[0], null);
            assertEquals(String.valueOf(res), 0, res.getResultStatus());
            assertEquals(found[1], JSON.parseObject(res.getValue()).getString("account"));
        }
        // b's own number no longer finds it once b has an alias, and the query gives 801.
        assertEquals(801, CLIENT.queryAccount(-1, CALLER, ticket, account, null).getResultStatus());
    }

    @Test
    public void queryAccountsBatchGivesEachKnownAccount() {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        UisAccounts.login(b);
        // The middle entry puts a digit in front of a's number to name an unknown account. It is
        // dropped, so two entries come back in request order.
        Result<String> res = CLIENT.queryAccountsBatch(-1, CALLER, ticket, Arrays.asList(a.account, "9" + a.account, b.account));
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        JSONArray accounts = JSON.parseArray(res.getValue());
        assertEquals(2, accounts.size());
        assertEquals(a.account, accounts.getJSONObject(0).getString("account"));
        assertEquals(b.account, accounts.getJSONObject(1).getString("account"));
    }

    /** Of the accounts changed since lastUpdateId, the caller's contacts. */
    @Test
    public void queryAccountsIncrementGivesChangedContacts() {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.register();
        UisAccounts.Account c = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        UisAccounts.login(b);
        UisAccounts.login(c);
        // Only b is a contact of a, so c's change must not appear even though c changes first.
        StubServers.contact.setContacts(a.account, b.account);
        // a's current identify serves as the cursor, because a later change gets a larger identify
        // (see getAccountInfoOnlyWhenChanged).
        long since = info(ticket, a).getLongValue("identify");
        // Each change logs the changed account in again to get a ticket of its own.
        assertEquals(0, CLIENT.modifyNickName(-1, CALLER, UisAccounts.login(c), c.account, "c").getResultStatus());
        assertEquals(0, CLIENT.modifyNickName(-1, CALLER, UisAccounts.login(b), b.account, "b").getResultStatus());
        Result<String> res = CLIENT.queryAccountsIncrement(-1, CALLER, ticket, a.account, since, 1);
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        JSONObject increment = JSON.parseObject(res.getValue());
        assertEquals(1, increment.getJSONArray("accounts").size());
        assertEquals("b", increment.getJSONArray("accounts").getJSONObject(0).getString("nickName"));
        // lastUpdateId equals b's new identify, so a next call made with it starts after b's
        // change.
        assertEquals(info(ticket, b).getLongValue("identify"), increment.getLongValue("lastUpdateId"));
    }

    @Test
    public void getAccountByMobileFindsTheHolder() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        // The mobile is passed bare, without the "+86-" that the info replies add.
        ResStr res = manager.getAccountByMobile(-1, CALLER, a.mobile, null);
        assertEquals(String.valueOf(res), ReturnValues.SUCCESS, res.getRes());
        assertEquals(a.account, JSON.parseObject(res.getValue()).getString("account"));
    }

    /** Without a setting either kind of search finds the account; a kind set to 0 does not. */
    @Test
    public void searchSettingHidesTheAccountFromThatSearch() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.register();
        String ta = UisAccounts.login(a);
        String tb = UisAccounts.login(b);
        // With nothing set, both kinds read "1".
        assertEquals(new JSONObject().fluentPut("account", "1").fluentPut("mobile", "1"), JSON.parseObject(manager.getSearchSetting(-1, CALLER, tb, null).getValue()));
        // Passing "2" and "0" turns off search by mobile, as the read that follows shows mobile
        // "0".
        assertEquals(ReturnValues.SUCCESS, manager.updateSearchSetting(-1, CALLER, tb, "2", "0", null).getRes());
        assertEquals("0", JSON.parseObject(manager.getSearchSetting(-1, CALLER, tb, null).getValue()).getString("mobile"));
        // searchSetting "1" makes the query honour b's settings. So b is refused by mobile but
        // found by number, and a query with null options still finds b by mobile.
        String searched = new JSONObject().fluentPut("searchSetting", "1").toJSONString();
        assertEquals(41025, CLIENT.queryAccount(-1, CALLER, ta, b.mobile, searched).getResultStatus());
        assertEquals(0, CLIENT.queryAccount(-1, CALLER, ta, b.account, searched).getResultStatus());
        assertEquals(0, CLIENT.queryAccount(-1, CALLER, ta, b.mobile, null).getResultStatus());
    }

    /** An old (V1) account on its card is found, and completing it moves it to the card with the new password. */
    @Test
    public void judgeAccountAndJudgeCompleteMoveAnOldAccount() throws Exception {
        // No mobile is registered, matching the final check that the moved account has no mobile.
        UisAccounts.Account a = UisAccounts.registerWithoutMobile();
        String card = UisAccounts.newCardNo();
        String sn = UisAccounts.newSn();
        // A fresh card and sn have no old account before the setup below.
        assertEquals(new JSONObject().fluentPut("old", false), JSON.parseObject(CLIENT.JudgeAccount(-1, CALLER, card, sn).getValue()));
        // These two writes make a look like an old account on the new card: a plain stored
        // password and a row in the v1 device-register table.
        UisAccounts.sql("UPDATE t_account SET c_password = '111111' WHERE c_account = ?", a.account);
        UisAccounts.sql("INSERT INTO t_device_register_record_v1 (c_account, c_card_no) VALUES (?, ?)", a.account, card);
        // Opens Redis on the test host's port 6379; try-with-resources closes the connection after
        // the key is deleted.
        try (Jedis redis = new Jedis(UisTestServer.HOST, 6379)) {
            redis.del("uis.ac." + a.account); // nor has it cached certificates of this version
        }
        JSONObject old = JSON.parseObject(CLIENT.JudgeAccount(-1, CALLER, card, sn).getValue());
        assertEquals(a.account, old.getString("account"));
        assertTrue(old.getBooleanValue("old"));

        // JudgeComplete gets the account, the new password and a device name. On success its info
        // is the parsed JSON object, hence the cast.
        ResBean res = CLIENT.JudgeComplete(-1, CALLER, card, sn, new JSONObject().fluentPut("account", a.account)
                .fluentPut("passwd", "v2" + a.password).fluentPut("deviceName", "UisTest").toJSONString());
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        assertEquals(a.account, ((JSONObject) res.getInfo()).getString("account"));
        assertNull(((JSONObject) res.getInfo()).getString("mobile"));
        // After completion, the same card and sn no longer report an old account.
        assertFalse(JSON.parseObject(CLIENT.JudgeAccount(-1, CALLER, card, sn).getValue()).getBooleanValue("old"));
        // The local fields follow the server state, so the last login uses the new password, card
        // and sn.
        a.password = "v2" + a.password;
        a.cardNo = card;
        a.sn = sn;
        UisAccounts.login(a);
    }

    /** The accounts an ECSS enterprise brings: found by ECSS id and uid, with their enterprise's other accounts. */
    @Test
    public void ecssAccountsAreFoundByTheirEnterprise() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        // enterprise returns only once the sync has given UIS both accounts, so the lookups below
        // do not race it.
        Enterprise ec = enterprise(a, b);
        // The list comes back in member order, a then b.
        assertEquals(Arrays.asList(a.account, b.account), CLIENT.querySameEcAccounts(-1, CALLER, a.account, null));
        // getAccountsByThirdIds must map each ECSS id to the account it was seeded with.
        Map<String, String> byId = new HashMap<>();
        byId.put(ec.ids[0], a.account);
        byId.put(ec.ids[1], b.account);
        assertEquals(byId, CLIENT.getAccountsByThirdIds(-1, CALLER, Arrays.asList(ec.ids), null).getValue());

        // Looks up the relation from a's uid to b's uid, with a's ticket.
        ResStr res = manager.getAccountInfoByEcssUid(-1, CALLER, ticket, ec.uids[0], ec.uids[1], null);
        assertEquals(String.valueOf(res), ReturnValues.SUCCESS, res.getRes());
        JSONObject relation = JSON.parseObject(res.getValue());
        assertEquals(a.account, relation.getJSONObject("from").getString("account"));
        assertEquals(b.account, relation.getJSONObject("to").getString("account"));
        assertEquals(2, relation.getIntValue("relation")); // same enterprise
        // After a and b become friends, the relation reads 1. This call passes the literal ticket
        // "t" and still gets a value.
        StubServers.contact.addFriends(a.account, b.account);
        assertEquals(1, JSON.parseObject(manager.getAccountInfoByEcssUid(-1, CALLER, "t", ec.uids[0], ec.uids[1], null).getValue()).getIntValue("relation"));

        // Only the first member was given a certificate, so its certSn gives flag 1 and a's own sn
        // gives flag 0.
        assertEquals("{\"flag\":1}", manager.checkIsEcssUser(-1, CALLER, ec.certSn, null).getValue());
        assertEquals("{\"flag\":0}", manager.checkIsEcssUser(-1, CALLER, a.sn, null).getValue());
    }

    /** The enterprise's watermark switch, for its accounts. */
    @Test
    public void getWatermarkSwitchMsgGivesTheEnterpriseSwitch() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        Enterprise ec = enterprise(a);
        // The switch set with type 3 is the one getWatermarkSwitchMsg reads back, as the string
        // "1".
        assertEquals(ReturnValues.SUCCESS, CLIENT.modifySwitchStatus(-1, CALLER, 3, ec.code, 1, null).getResultStatus());
        ResStr res = manager.getWatermarkSwitchMsg(-1, CALLER, a.account, null);
        assertEquals(String.valueOf(res), ReturnValues.SUCCESS, res.getRes());
        assertEquals(new JSONObject().fluentPut("account", a.account).fluentPut("switchValue", "1"), JSON.parseObject(res.getValue()));
    }

    /** An enterprise's cycle and an account's last change give when its password expires. */
    @Test
    public void passwordCycleGivesTheExpiry() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        Enterprise ec = enterprise(a);
        assertEquals(ReturnValues.SUCCESS, CLIENT.modifySwitchStatus(-1, CALLER, 1, ec.code, 1, null).getResultStatus()); // no unified login
        // The cycle of 90 is read back by queryPasswdLastUpdateTime. Its info is the raw string,
        // hence the cast.
        assertEquals(ReturnValues.SUCCESS, CLIENT.updatePasswdCycleTime(-1, CALLER, ec.code, 90L, null).getResultStatus());
        assertEquals(90, JSON.parseObject((String) CLIENT.queryPasswdLastUpdateTime(-1, CALLER, ec.code, null).getInfo()).getLongValue("cycleTime"));
        // The time stored here comes back unchanged in the expiry reply, next to the cycle.
        assertEquals(ReturnValues.SUCCESS, manager.setLastUpdatePasswdTime(-1, CALLER, a.account, 1234567L, null).getRes());
        ResStr res = manager.getAccountPasswdExpiredTime(-1, CALLER, a.account, null);
        assertEquals(String.valueOf(res), ReturnValues.SUCCESS, res.getRes());
        assertEquals(90, JSON.parseObject(res.getValue()).getLongValue("cycleTime"));
        assertEquals(1234567L, JSON.parseObject(res.getValue()).getLongValue("lastUpdateTime"));
    }

    /** Expiry needs an enterprise (605), a last change (606) and a cycle (607), and is not for unified-login accounts (608), whose password UIS does not change. */
    @Test
    public void passwordExpiryRules() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        assertEquals(605, manager.getAccountPasswdExpiredTime(-1, CALLER, a.account, null).getRes());
        Enterprise ec = enterprise(a);
        // A new enterprise counts as unified login, so expiry gives 608 and modifyPassword is
        // refused.
        assertEquals(608, manager.getAccountPasswdExpiredTime(-1, CALLER, a.account, null).getRes());
        assertEquals(41020, CLIENT.modifyPassword(-1, CALLER, ticket, a.account, "new" + a.password).getResultStatus());
        // Setting switch type 1 to 1 turns unified login off. The next thing missing is the last
        // change time (606), and once that is set, the cycle (607).
        CLIENT.modifySwitchStatus(-1, CALLER, 1, ec.code, 1, null);
        assertEquals(606, manager.getAccountPasswdExpiredTime(-1, CALLER, a.account, null).getRes());
        manager.setLastUpdatePasswdTime(-1, CALLER, a.account, 1L, null);
        assertEquals(607, manager.getAccountPasswdExpiredTime(-1, CALLER, a.account, null).getRes());
    }

    /** An account is activated by its first login: before, its information is not given and it is listed as deactivated. */
    @Test
    public void accountsAreActivatedByTheFirstLogin() {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        // b registered but never logged in, so a's lookups of b by account and by mobile are both
        // refused.
        assertEquals(41024, CLIENT.getAccountInfo(-1, CALLER, ticket, b.account, 1).getResultStatus());
        assertEquals(41024, CLIENT.queryAccount(-1, CALLER, ticket, b.mobile, null).getResultStatus());
        // An unknown account is listed under deactivate as well, after b, in the order given.
        String unknown = "9" + b.account;
        JSONObject activation = JSON.parseObject(CLIENT.checkAccountActivation(-1, CALLER, Arrays.asList(a.account, b.account, unknown), null));
        assertEquals(1, activation.getJSONArray("activated").size());
        assertEquals(Arrays.asList(b.account, unknown), Arrays.asList(activation.getJSONArray("deactivate").getJSONObject(0).getString("account"),
                activation.getJSONArray("deactivate").getJSONObject(1).getString("account")));
        // Once b logs in, its info is given.
        UisAccounts.login(b);
        assertEquals(b.account, info(ticket, b).getString("account"));
    }

    /** identify is the caller's copy: info only when the account changed since, as the identify it gets back shows. */
    @Test
    public void getAccountInfoOnlyWhenChanged() {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        long identify = info(ticket, a).getLongValue("identify");
        // Passing the current identify gives 801, because nothing has changed since.
        assertEquals(801, CLIENT.getAccountInfo(-1, CALLER, ticket, a.account, identify).getResultStatus());
        CLIENT.modifyNickName(-1, CALLER, ticket, a.account, "changed");
        Result<String> res = CLIENT.getAccountInfo(-1, CALLER, ticket, a.account, identify);
        assertEquals(0, res.getResultStatus());
        // The change raises the identify, so the new reply carries a larger one.
        assertTrue(JSON.parseObject(res.getValue()).getLongValue("identify") > identify);
    }

    /**
     * Each call gets one bad input and must be refused with the status asserted. The bad inputs
     * are an empty ticket, password, list or sn, an unknown account or code, an out-of-range
     * status or setting, or a negative time.
     */
    @Test
    public void mistakesAreRefused() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        // identify 0 is refused, while the info helper passes 1.
        assertEquals(41013, CLIENT.getAccountInfo(-1, CALLER, ticket, a.account, 0).getResultStatus());
        assertEquals(40035, (int) CLIENT.modifyNickName(-1, CALLER, "", a.account, "n").getResultStatus());
        // An avatar without thumbnailId is refused.
        assertEquals(40031, CLIENT.modifyAvatar(-1, CALLER, ticket, a.account, new JSONObject().fluentPut("avatarId", "av").toJSONString()).getResultStatus());
        assertEquals(40003, CLIENT.modifyPassword(-1, CALLER, ticket, a.account, "").getResultStatus());
        assertEquals(ReturnValues.PARAMETER_ERROR, CLIENT.resetPassword(-1, CALLER, "abc", "pw").getResultStatus());
        assertEquals(40003, CLIENT.checkPasswd(-1, CALLER, ticket, a.account, "").getResultStatus());
        // Status 9 is not accepted.
        assertEquals(ReturnValues.PARAMETER_ERROR, CLIENT.modifyAccountStatus(-1, CALLER, a.account, 9, null).getResultStatus());
        assertEquals(40032, CLIENT.queryAccount(-1, CALLER, ticket, "", null).getResultStatus());
        assertEquals(801, CLIENT.queryAccount(-1, CALLER, ticket, "9" + a.account, null).getResultStatus());
        assertEquals(40032, CLIENT.queryAccountsBatch(-1, CALLER, ticket, Arrays.asList()).getResultStatus());
        assertEquals(40034, CLIENT.queryAccountsIncrement(-1, CALLER, ticket, a.account, -1, 1).getResultStatus());
        // A five-digit mobile is a parameter error, while a well-formed unused one gives
        // NO_CONTENT.
        assertEquals(ReturnValues.PARAMETER_ERROR, manager.getAccountByMobile(-1, CALLER, "12345", null).getRes());
        assertEquals(ReturnValues.NO_CONTENT, manager.getAccountByMobile(-1, CALLER, UisAccounts.newMobile(), null).getRes());
        // uids built from a's own sn and card belong to no ECSS person.
        assertEquals(41019, manager.getAccountInfoByEcssUid(-1, CALLER, ticket, "u" + a.sn, "u" + a.cardNo, null).getRes());
        assertEquals(ReturnValues.PARAMETER_ERROR, manager.checkAccountActivation(-1, CALLER, Arrays.asList(), null).getRes());
        assertEquals(ReturnValues.PARAMETER_ERROR, manager.checkIsEcssUser(-1, CALLER, "", null).getRes());
        assertEquals(ReturnValues.PARAMETER_ERROR, manager.updateSearchSetting(-1, CALLER, ticket, "3", "0", null).getRes());
        assertEquals(ReturnValues.PARAMETER_ERROR, manager.getSearchSetting(-1, CALLER, "", null).getRes());
        // A code belonging to no enterprise is a parameter error for both password-cycle calls.
        assertEquals(ReturnValues.PARAMETER_ERROR, CLIENT.updatePasswdCycleTime(-1, CALLER, "9" + a.account, 90L, null).getResultStatus());
        assertEquals(ReturnValues.PARAMETER_ERROR, CLIENT.queryPasswdLastUpdateTime(-1, CALLER, "9" + a.account, null).getResultStatus());
        assertEquals(ReturnValues.PARAMETER_ERROR, manager.setLastUpdatePasswdTime(-1, CALLER, a.account, -1L, null).getRes());
        assertEquals(ReturnValues.PARAMETER_ERROR, manager.getAccountPasswdExpiredTime(-1, CALLER, "", null).getRes());
        assertEquals(ReturnValues.PARAMETER_ERROR, CLIENT.getAccountsByThirdIds(-1, CALLER, Arrays.asList(), null).getRes());
        assertEquals(ReturnValues.PARAMETER_ERROR, manager.querySameEcAccounts(-1, CALLER, "", null).getRes());
        assertEquals(40020, CLIENT.JudgeAccount(-1, CALLER, a.cardNo, "").getResultStatus());
        // JudgeComplete without deviceName is refused.
        assertEquals(40005, CLIENT.JudgeComplete(-1, CALLER, a.cardNo, a.sn, new JSONObject().fluentPut("account", a.account)
                .fluentPut("passwd", "pw").toJSONString()).getResultStatus());
        // a is in no enterprise, so the watermark message gives 605, as the expiry check does.
        assertEquals(605, manager.getWatermarkSwitchMsg(-1, CALLER, a.account, null).getRes());
        assertEquals(40006, manager.getForceBindMobileMsg(-1, CALLER, a.account, "", null).getRes());
        assertEquals(41001, manager.getModifyLogoutMsg(-1, CALLER, "abc", a.cardNo, null).getRes());
    }

    /**
     * Passes identify 1 so that the info comes back (0 is refused, see mistakesAreRefused), and
     * fails the test on any non-zero status.
     */
    private JSONObject info(String ticket, UisAccounts.Account a) {
        Result<String> res = CLIENT.getAccountInfo(-1, CALLER, ticket, a.account, 1);
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        return JSON.parseObject(res.getValue());
    }

    /** Whether the ticket server still knows the ticket: only then has it search settings. */
    private boolean ticketLive(String ticket) throws Exception {
        // Only the exact text "{}" counts as dead, so any other value, null included, counts as
        // live.
        return !"{}".equals(manager.getSearchSetting(-1, CALLER, ticket, null).getValue());
    }

    /** An ECSS enterprise: its code, its people's ECSS ids and uids, and a certificate sn of its first person. */
    private static final class Enterprise {
        String code;
        /**
         * ids and uids run parallel to the members given to enterprise(): index i belongs to
         * members[i].
         */
        String[] ids;
        String[] uids;
        String certSn;
    }

    /**
     * An enterprise with the accounts as its people (each keeping its mobile) put on the ECSS stand-in,
     * and the ECSS sync run as scheduled, until UIS has them all.
     */
    private Enterprise enterprise(UisAccounts.Account... members) throws Exception {
        Enterprise ec = new Enterprise();
        // Drawn from 100000000 up to just below Integer.MAX_VALUE, so the code has nine or ten
        // digits and fits an int.
        ec.code = String.valueOf(ThreadLocalRandom.current().nextInt(100000000, Integer.MAX_VALUE)); // UIS reads them as int
        ec.ids = new String[members.length];
        ec.uids = new String[members.length];
        ec.certSn = UisAccounts.newSn();
        for (int i = 0; i < members.length; i++) {
            // Ids are drawn between 2^40 and 2^50, and each uid is "u" plus its id, so uids are
            // distinct whenever ids are.
            ec.ids[i] = String.valueOf(ThreadLocalRandom.current().nextLong(1L << 40, 1L << 50));
            ec.uids[i] = "u" + ec.ids[i];
            JSONArray certs = new JSONArray();
            // Only the first member gets a certificate, with a new card number and ec.certSn;
            // checkIsEcssUser in ecssAccountsAreFoundByTheirEnterprise relies on this.
            if (i == 0) {
                certs.add(new JSONObject().fluentPut("cardNo", UisAccounts.newCardNo()).fluentPut("certSn", ec.certSn));
            }
            // STATUS.incrementAndGet gives each record a distinct value, higher than any earlier
            // one, as its lastUpdateStatus.
            UisAccounts.addData("person", new JSONObject().fluentPut("id", ec.ids[i]).fluentPut("identify", ec.uids[i]).fluentPut("account", members[i].account)
                    .fluentPut("ecCode", ec.code).fluentPut("lastUpdateType", 1).fluentPut("lastUpdateStatus", STATUS.incrementAndGet())
                    .fluentPut("personCerts", certs).fluentPut("personMobiles", new JSONArray().fluentAdd(
                            new JSONObject().fluentPut("mobile", members[i].mobile).fluentPut("type", 1))));
        }
        // The enterprise record is added after its people, with both its id and its code set to
        // ec.code.
        UisAccounts.addData("ec", new JSONObject().fluentPut("id", ec.code).fluentPut("code", ec.code).fluentPut("name", "ec" + ec.code)
                .fluentPut("lastUpdateType", 1).fluentPut("lastUpdateStatus", STATUS.incrementAndGet()).fluentPut("syncStatus", 1));
        // Fires the Quartz job SyncJob of SyncGroup right away on the scheduler
        // StdSchedulerFactory returns, instead of waiting for its schedule.
        new StdSchedulerFactory().getScheduler().triggerJob(new JobKey("SyncJob", "SyncGroup"));
        // Polls every 100 ms for up to 15 seconds until the first member's enterprise lists at
        // least as many accounts as there are members; past the deadline the assertion fails.
        long deadline = System.currentTimeMillis() + 15000;
        while (CLIENT.querySameEcAccounts(-1, CALLER, members[0].account, null).size() < members.length) {
            assertTrue("not synced in time", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
        return ec;
    }
}
