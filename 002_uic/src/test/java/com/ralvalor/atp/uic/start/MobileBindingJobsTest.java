/*
 * Tests which account holds a mobile as bind, modify, unbind and force-bind calls move it between
 * freshly registered accounts, reading the holder back through the manager service's
 * getAccountByMobile. A bind or modify first needs code(...) for the mobile and type, then the SMS
 * code read from UisAccounts, then the job itself with the account's ticket. The register
 * service's force bind instead takes the inner code that its refused bindMobile returns. Most
 * tests end by checking the holder, which shows whether a call moved the mobile or left it where
 * it was.
 */
package com.ralvalor.atp.uic.start;

import static com.ralvalor.atp.uic.start.UisAccounts.CALLER;
import static com.ralvalor.atp.uic.start.UisAccounts.CLIENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uic.common.ReturnValues;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.atp.uis.stub.UserInfoManagerStub;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

/** The mobile-binding jobs of the manager service (and the register service's force bind), called as a caller would. */
public class MobileBindingJobsTest {
    /**
     * Code type passed to code(...) before bind; 6 is the type for modify.
     */
    private static final int BIND = 5;
    private static final int MODIFY = 6;
    /**
     * Used for the jobs that return ResStr: the Unicom-channel code, the force-bind message and
     * the holder lookup.
     */
    private final UserInfoManagerStub.Client manager = new UserInfoManagerStub.Client(UisAccounts.service("managerService"));

    @Test
    public void bindMobileWithTheSmsCode() throws Exception {
        // This account starts without a mobile, since an account that already has one is refused a
        // second (status 3 in aMobileBelongsToOneAccount).
        UisAccounts.Account a = UisAccounts.registerWithoutMobile();
        String ta = UisAccounts.login(a);
        String mobile = UisAccounts.newMobile();
        assertEquals(0, code(a, ta, mobile, BIND).getResultStatus());
        // The plain code job signs its SMS "UIS". The Unicom variant in the next test signs
        // "UIS-Unicom".
        assertEquals("UIS", UisAccounts.lastSms(mobile).getString("signName"));
        assertEquals(0, bind(a, ta, mobile, UisAccounts.smsCode(mobile)).getResultStatus());
        assertEquals(a.account, holder(mobile));
    }

    @Test
    public void getNewBindOrModifyMobileAuthCodeSendsOnTheUnicomChannel() throws Exception {
        UisAccounts.Account a = UisAccounts.registerWithoutMobile();
        String ticket = UisAccounts.login(a);
        String mobile = UisAccounts.newMobile();
        // The argument order is card, sn, ticket, account, mobile and type. Success is the plain
        // status 0.
        ResStr res = manager.getNewBindOrModifyMobileAuthCode(-1, CALLER, a.cardNo, a.sn, ticket, a.account, mobile, BIND, null);
        assertEquals(String.valueOf(res), 0, res.getRes());
        assertEquals("UIS-Unicom", UisAccounts.lastSms(mobile).getString("signName"));
        assertEquals(0, bind(a, ticket, mobile, UisAccounts.smsCode(mobile)).getResultStatus());
    }

    /** The holder of a mobile is forced off it; the message for its device tells which device took it. */
    @Test
    public void forceBindMobileTakesTheMobileOver() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.register();
        UisAccounts.login(a);
        String tb = UisAccounts.login(b);
        // This overload takes ticket and account as arguments. The register service's force bind
        // in registerForceBind takes a JSON string instead.
        ResBean res = CLIENT.forceBindMobile(-1, CALLER, b.cardNo, b.sn, tb, b.account, a.mobile);
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        assertEquals(b.account, holder(a.mobile));
        // b's previous mobile is freed, so an account keeps only one mobile.
        assertNull(holder(b.mobile));
        ResStr msg = manager.getForceBindMobileMsg(-1, CALLER, a.account, a.cardNo, null);
        assertEquals(0, msg.getRes());
        // The message is asked for with the displaced account a and its card, and it names the
        // card of b, which took the mobile.
        assertEquals(b.cardNo, JSON.parseObject(msg.getValue()).getString("deviceId"));
    }

    /** The register service's force bind, with the inner code its bindMobile gives for a mobile held elsewhere. */
    @Test
    public void registerForceBindMobileTakesTheMobileOver() {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.registerWithoutMobile();
        ResBean code = CLIENT.getMobileAuthCode(-1, CALLER, b.cardNo, b.sn, b.account, a.mobile);
        // The register service's bindMobile refuses a mobile held elsewhere with 1 and gives an
        // inner code for the force bind.
        ResBean held = UisAccounts.bindMobile(b, a.mobile, ((JSONObject) code.getInfo()).getString("innerAuthCode"), UisAccounts.smsCode(a.mobile));
        assertEquals(String.valueOf(held), 1, held.getResultStatus());
        // The inner code comes from the refused bind, not from getMobileAuthCode.
        ResBean res = registerForceBind(b, a.mobile, ((JSONObject) held.getInfo()).getString("innerAuthCode"));
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        assertEquals(b.account, holder(a.mobile));
    }

    @Test
    public void modifyMobileMovesTheAccountToTheNewMobile() {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        String mobile = UisAccounts.newMobile();
        assertEquals(0, code(a, ticket, mobile, MODIFY).getResultStatus());
        // modifyMobile takes the ticket before the card number, unlike bindMobile.
        ResBean res = modify(a, ticket, mobile, UisAccounts.smsCode(mobile));
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        assertEquals(a.account, holder(mobile));
        assertNull(holder(a.mobile));
    }

    @Test
    public void atompModifyMobileSetsTheMobile() {
        UisAccounts.Account a = UisAccounts.register();
        String mobile = UisAccounts.newMobile();
        // No ticket or SMS code is needed: the account name and the new mobile are enough.
        ResBean res = CLIENT.atompModifyMobile(-1, CALLER, a.account, mobile);
        assertEquals(String.valueOf(res), ReturnValues.SUCCESS, res.getResultStatus());
        assertEquals(a.account, holder(mobile));
        assertNull(holder(a.mobile));
    }

    @Test
    public void unBindMobileFreesTheMobile() {
        UisAccounts.Account a = UisAccounts.register();
        // The ticket from a fresh login is passed straight in, and a.mobile is the mobile it
        // registered with.
        ResBean res = CLIENT.unBindMobile(-1, CALLER, UisAccounts.login(a), a.account, a.mobile);
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        assertNull(holder(a.mobile));
        // free again, another account binds it
        UisAccounts.Account b = UisAccounts.registerWithoutMobile();
        String tb = UisAccounts.login(b);
        code(b, tb, a.mobile, BIND);
        String sms = UisAccounts.smsCode(a.mobile);
        assertEquals(0, bind(b, tb, a.mobile, sms).getResultStatus());
        assertEquals(0, CLIENT.unBindMobile(-1, CALLER, tb, b.account, a.mobile).getResultStatus());
        // The SMS code worked for the first bind, so reusing it after the unbind is refused with
        // 1, the same status as a wrong code.
        assertEquals(1, bind(b, tb, a.mobile, sms).getResultStatus()); // an SMS code binds once
    }

    @Test
    public void mistakesAreRefused() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.registerWithoutMobile();
        String ta = UisAccounts.login(a);
        String tb = UisAccounts.login(b);
        String mobile = UisAccounts.newMobile();
        // An empty ticket is refused with 40035 before any code is sent.
        assertEquals(40035, code(b, "", mobile, BIND).getResultStatus());
        // A malformed mobile gets 41002 from both the manager and CLIENT paths, as does the force
        // bind below.
        assertEquals(41002, manager.getNewBindOrModifyMobileAuthCode(-1, CALLER, b.cardNo, b.sn, tb, b.account, "12345", BIND, null).getRes());
        code(b, tb, mobile, BIND);
        assertEquals(1, bind(b, tb, mobile, UisAccounts.wrongCode(UisAccounts.smsCode(mobile))).getResultStatus());
        assertEquals(41002, CLIENT.forceBindMobile(-1, CALLER, b.cardNo, b.sn, tb, b.account, "12345").getResultStatus());
        // An inner code the register service never issued gives 5.
        assertEquals(5, registerForceBind(b, a.mobile, "not-issued").getResultStatus());
        code(a, ta, mobile, MODIFY);
        assertEquals(1, modify(a, ta, mobile, UisAccounts.wrongCode(UisAccounts.smsCode(mobile))).getResultStatus());
        // Prefixing "9" to a's name gives an account name that is expected to be unknown, and the
        // call is refused with 801.
        assertEquals(801, CLIENT.atompModifyMobile(-1, CALLER, "9" + a.account, mobile).getResultStatus());
        // The mobile does not belong to a, so unbinding it is refused with 1.
        assertEquals(1, CLIENT.unBindMobile(-1, CALLER, ta, a.account, mobile).getResultStatus());
        // After all the refusals, a still holds the mobile it registered with.
        assertEquals(a.account, holder(a.mobile));
    }

    /** A mobile belongs to one account: another account is refused it (bind offers a force-bind code), its own is refused a second one. */
    @Test
    public void aMobileBelongsToOneAccount() {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.register();
        UisAccounts.Account c = UisAccounts.registerWithoutMobile();
        String ta = UisAccounts.login(a);
        String tb = UisAccounts.login(b);
        String tc = UisAccounts.login(c);
        // Asking for a bind code for the account's own mobile is refused with 3 before any SMS is
        // sent.
        assertEquals(3, code(a, ta, a.mobile, BIND).getResultStatus()); // already its own
        code(c, tc, a.mobile, BIND);
        ResBean held = bind(c, tc, a.mobile, UisAccounts.smsCode(a.mobile));
        // Here the info is a JSON string, so it is cast to String and parsed. The register
        // service's refused bind in registerForceBindMobileTakesTheMobileOver returns a JSONObject
        // instead.
        assertEquals(2, held.getResultStatus());
        assertNotNull(JSON.parseObject((String) held.getInfo()).getString("innerAuthCode"));
        code(b, tb, a.mobile, MODIFY);
        // Modify and the atomp modify both refuse a mobile held elsewhere with 2.
        assertEquals(2, modify(b, tb, a.mobile, UisAccounts.smsCode(a.mobile)).getResultStatus());
        assertEquals(2, CLIENT.atompModifyMobile(-1, CALLER, b.account, a.mobile).getResultStatus());
        // an account with a mobile binds no second one, and one without has none to modify
        String mobile = UisAccounts.newMobile();
        code(a, ta, mobile, BIND);
        // The same status 3 covers both an account that already has a mobile asking to bind
        // another and, on the next call, an account with no mobile asking to modify.
        assertEquals(3, bind(a, ta, mobile, UisAccounts.smsCode(mobile)).getResultStatus());
        code(c, tc, mobile, MODIFY);
        assertEquals(3, modify(c, tc, mobile, UisAccounts.smsCode(mobile)).getResultStatus());
        assertEquals(a.account, holder(a.mobile));
    }

    /** A mobile an ECSS person holds is the enterprise's: no code is sent for it and no account takes it over. */
    @Test
    public void ecssMobilesAreNotBound() {
        UisAccounts.Account a = UisAccounts.register();
        // The person record has a random id in [2^40, 2^50) and lists a's mobile with type 1.
        UisAccounts.addData("person", new JSONObject().fluentPut("id", ThreadLocalRandom.current().nextLong(1L << 40, 1L << 50)).fluentPut("personMobiles",
                new JSONArray().fluentAdd(new JSONObject().fluentPut("mobile", a.mobile).fluentPut("type", 1))));
        UisAccounts.Account b = UisAccounts.registerWithoutMobile();
        // With the mobile on an ECSS person, the code request gets 101 and no SMS.
        assertEquals(101, code(b, UisAccounts.login(b), a.mobile, BIND).getResultStatus());
        // Even with an inner code the account holds, the register force bind is refused with 1,
        // and a keeps the mobile.
        assertEquals(1, registerForceBind(b, a.mobile, b.innerAuthCode).getResultStatus());
        assertEquals(a.account, holder(a.mobile));
    }

    /** getBindOrModifyMobileAuthCode of the type for the mobile, with the account's ticket. */
    private static ResBean code(UisAccounts.Account a, String ticket, String mobile, int type) {
        return CLIENT.getBindOrModifyMobileAuthCode(-1, CALLER, a.cardNo, a.sn, ticket, a.account, mobile, type);
    }

    private static ResBean bind(UisAccounts.Account a, String ticket, String mobile, String authCode) {
        // Bind sends only the mobile and SMS code. The inner code stays with the service after the
        // code step.
        return CLIENT.bindMobile(-1, CALLER, a.cardNo, a.sn, ticket, a.account,
                new JSONObject().fluentPut("mobile", mobile).fluentPut("authCode", authCode).toJSONString());
    }

    private static ResBean modify(UisAccounts.Account a, String ticket, String mobile, String authCode) {
        return CLIENT.modifyMobile(-1, CALLER, ticket, a.cardNo, a.account,
                new JSONObject().fluentPut("mobile", mobile).fluentPut("authCode", authCode).toJSONString());
    }

    private static ResBean registerForceBind(UisAccounts.Account a, String mobile, String innerAuthCode) {
        // The account travels inside the JSON here, with the inner code from the refused bind.
        return CLIENT.forceBindMobile(-1, CALLER, a.cardNo, a.sn, new JSONObject().fluentPut("account", a.account)
                .fluentPut("mobile", mobile).fluentPut("innerAuthCode", innerAuthCode).toJSONString());
    }

    /** The account that holds the mobile, by getAccountByMobile, or null when none does. */
    private String holder(String mobile) {
        try {
            ResStr res = manager.getAccountByMobile(-1, CALLER, mobile, null);
            // NO_CONTENT means no account holds the mobile. Any other status is taken as found,
            // and its value is parsed for the account.
            return res.getRes() == ReturnValues.NO_CONTENT ? null : JSON.parseObject(res.getValue()).getString("account");
        } catch (Exception e) {
            // Wrapping the checked stub exception lets tests that declare no throws clause call
            // holder.
            throw new IllegalStateException(e);
        }
    }
}
