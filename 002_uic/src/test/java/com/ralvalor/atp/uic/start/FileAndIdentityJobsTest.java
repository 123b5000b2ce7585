package com.ralvalor.atp.uic.start;

import static com.ralvalor.atp.uic.start.UisAccounts.CALLER;
import static com.ralvalor.atp.uic.start.UisAccounts.CLIENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.util.Auth;
import com.qiniu.util.UrlSafeBase64;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.stub.FileManagerStub;
import com.ralvalor.atp.uis.stub.UserInfoLoginStub;
import com.ralvalor.identity.client.IdentityStatusClient;
import com.ralvalor.thrift.datatype.ResStr;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of UIS's fileManagerService and the identity and validity jobs of its loginService, through
 * raw generated clients (the client library has none of these methods).
 */
public class FileAndIdentityJobsTest {
    private static final int SUCCESS = 200;
    private static final int PARAMETER_ERROR = 552;
    private static final FileManagerStub.Client files = new FileManagerStub.Client(UisAccounts.service("fileManagerService"));
    private static final UserInfoLoginStub.Client login = new UserInfoLoginStub.Client(UisAccounts.service("loginService"));
    private static Auth qiniu;
    private static Properties settings = new Properties();

    @BeforeClass
    public static void readSettings() throws Exception {
        try (InputStream in = FileAndIdentityJobsTest.class.getResourceAsStream("/uis.properties")) {
            settings.load(in);
        }
        qiniu = Auth.create(setting("qiniu.access.key"), setting("qiniu.secret.key"));
    }

    /** UIS's setting as it runs (a system property overrides the file, as in Config). */
    private static String setting(String key) {
        return System.getProperty(key, settings.getProperty(key));
    }

    // ---- file manager

    @Test
    public void uploadCertificate() throws Exception {
        ResStr res = files.getFileUploadCertificate(1, CALLER, "a.jpg", null);
        assertEquals(SUCCESS, res.getRes());
        JSONObject value = JSON.parseObject(res.getValue());
        assertTrue(value.getString("fileId"), value.getString("fileId").matches("a\\.jpg\\d+"));
        // the token is the qiniu upload token of the configured bucket, signed with the configured keys
        String token = value.getString("token");
        String policy = new String(UrlSafeBase64.decode(token.substring(token.lastIndexOf(':') + 1)), StandardCharsets.UTF_8);
        assertEquals(setting("qiniu.bucket"), JSON.parseObject(policy).getString("scope"));
        assertEquals(qiniu.signWithData(policy.getBytes(StandardCharsets.UTF_8)), token);
    }

    @Test
    public void downloadCertificate() throws Exception {
        ResStr res = files.getFileDownloadCertificate(1, CALLER, "my file.txt", "uis", 0, null);
        assertEquals(SUCCESS, res.getRes());
        String url = res.getValue();
        assertTrue(url, url.startsWith(setting("qiniu.dfs.url") + "/my%20file.txt?e="));
        int at = url.indexOf("&token=");
        assertEquals(qiniu.sign(url.substring(0, at)), url.substring(at + "&token=".length()));
        // the link lives as long as asked (seconds), an hour when no time is asked
        assertEquals(3600, expiresIn(url), 2);
        assertEquals(600, expiresIn(files.getFileDownloadCertificate(1, CALLER, "a.txt", "uis", 600, null).getValue()), 2);
    }

    private static long expiresIn(String url) {
        return Long.parseLong(url.substring(url.indexOf("?e=") + 3, url.indexOf("&token="))) - System.currentTimeMillis() / 1000;
    }

    @Test
    public void uploadCallBack() throws Exception {
        String info = new JSONObject().fluentPut("key", "a.jpg1").fluentPut("size", 3).toJSONString();
        ResStr res = files.fileUploadCallBack(1, CALLER, info, null);
        assertEquals(SUCCESS, res.getRes());
        assertEquals(info, res.getValue());
    }

    @Test
    public void fileInputMistakesAreRefused() throws Exception {
        assertEquals(PARAMETER_ERROR, files.getFileUploadCertificate(1, CALLER, " ", null).getRes());
        assertEquals(551, files.fileUploadCallBack(1, CALLER, "", null).getRes());
        assertEquals(551, files.getFileDownloadCertificate(1, CALLER, "a.jpg", null, 0, null).getRes());
    }

    // ---- identity and validity

    /** Registers a person of an enterprise on the ECSS stand-in, with the mobile as main mobile. */
    private static long ecssPerson(String mobile) {
        long id = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
        UisAccounts.addData("person", new JSONObject().fluentPut("id", id).fluentPut("ecCode", String.valueOf(id % 1000000000))
                .fluentPut("personMobiles", new JSONArray().fluentAdd(new JSONObject().fluentPut("mobile", mobile).fluentPut("type", 1))));
        return id;
    }

    /** Certifies the account's identity as the ECSS person whose main mobile is the account's, in service. */
    private static void certify(UisAccounts.Account a) throws Exception {
        String mobile = a.mobile;
        IdentityStatusClient.putValid(String.valueOf(ecssPerson(mobile)));
        IdentityStatusClient.putValid(mobile);
        ResStr code = login.authenticatedIdentityAuthCode(1, CALLER, a.cardNo, a.sn, mobile, "ch", null);
        assertEquals(String.valueOf(code), SUCCESS, code.getRes());
        String inner = JSON.parseObject(code.getValue()).getString("innerAuthCode");
        ResStr res = login.certificationIdentity(1, CALLER, a.cardNo, a.sn, a.account, UisAccounts.smsCode(mobile), mobile, inner, null);
        assertEquals(String.valueOf(res), SUCCESS, res.getRes());
    }

    private static int status(ResStr res) {
        assertEquals(String.valueOf(res), SUCCESS, res.getRes());
        return JSON.parseObject(res.getValue()).getIntValue("status");
    }

    @Test
    public void authenticateAndCertifyIdentity() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        assertEquals(-1, status(login.accountSourceValidityVerify(1, CALLER, a.account, null, "t1", null)));
        certify(a);
        // the account is now the ECSS person's, whose source the identity service answers for
        assertEquals(a.account, CLIENT.fetchMyDigitalAccount(1, CALLER, a.mobile).get("digitaccount"));
        assertEquals(1, status(login.accountSourceValidityVerify(1, CALLER, a.account, null, "t1", null)));
    }

    @Test
    public void accountStatusVerify() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        ResStr res = login.accountStatusVerify(1, CALLER, "+86-" + a.mobile, null);
        assertEquals(a.mobile, JSON.parseObject(res.getValue()).getString("phoneNumber"));
        assertEquals(2, status(res));
        IdentityStatusClient.putValid(a.mobile);
        assertEquals(1, status(login.accountStatusVerify(1, CALLER, "+86-" + a.mobile, null)));
        assertEquals(41019, login.accountStatusVerify(1, CALLER, UisAccounts.newMobile(), null).getRes());
    }

    @Test
    public void verifyVersionValidity() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        assertEquals(1, status(login.verifyVersionValidity(1, CALLER, a.account, UisConstants.XDJA_LABEL, null)));
        assertEquals(2, status(login.verifyVersionValidity(1, CALLER, a.account, UisConstants.CHARGE_LABEL, null)));
    }

    @Test
    public void accountSourceValidityVerify() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        assertEquals(1, status(login.accountSourceValidityVerify(1, CALLER, a.mobile, null, UisConstants.XDJA_SOURCE_CODE, null)));
        assertEquals(-1, status(login.accountSourceValidityVerify(1, CALLER, a.mobile, null, "other", null)));
    }

    @Test
    public void accountSourceValidityVerifyFJDX() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        certify(a);
        assertEquals(1, status(login.accountSourceValidityVerifyFJDX(1, CALLER, a.account, null, "t1", null)));
    }

    @Test
    public void accountEcRelationship() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        // an account whose mobile no enterprise knows
        JSONObject relation = JSON.parseObject(login.accountEcRelationship(1, CALLER, a.account, null).getValue());
        assertEquals(70100000, relation.getIntValue("relationCode"));
        assertEquals(a.account, relation.getString("account"));
        String unknown = "x" + UisAccounts.newSn();
        assertEquals(70000000, JSON.parseObject(login.accountEcRelationship(1, CALLER, unknown, null).getValue()).getIntValue("relationCode"));
    }

    @Test
    public void identityInputMistakesAreRefused() throws Exception {
        assertEquals(40006, login.authenticatedIdentityAuthCode(1, CALLER, "", "sn", UisAccounts.newMobile(), "ch", null).getRes());
        assertEquals(40020, login.certificationIdentity(1, CALLER, "card", " ", "a", "1", "m", "i", null).getRes());
        assertEquals(PARAMETER_ERROR, login.verifyVersionValidity(1, CALLER, "10000001", "OtherLabel", null).getRes());
        assertEquals(PARAMETER_ERROR, login.accountSourceValidityVerify(1, CALLER, null, "", UisConstants.XDJA_SOURCE_CODE, null).getRes());
        assertEquals(PARAMETER_ERROR, login.accountEcRelationship(1, CALLER, " ", null).getRes());
        assertEquals(PARAMETER_ERROR, login.accountStatusVerify(1, CALLER, "", null).getRes());
    }

    // ---- the rules these jobs rest on

    @Test
    public void certificationNeedsTheSentCodesOnTheSameCard() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        String mobile = UisAccounts.newMobile();
        ecssPerson(mobile);
        ResStr code = login.authenticatedIdentityAuthCode(1, CALLER, a.cardNo, a.sn, mobile, "ch", null);
        String inner = JSON.parseObject(code.getValue()).getString("innerAuthCode");
        String sms = UisAccounts.smsCode(mobile);
        String wrong = UisAccounts.wrongCode(sms);
        assertEquals(42005, login.certificationIdentity(1, CALLER, a.cardNo, a.sn, a.account, sms, mobile, "nope", null).getRes());
        assertEquals(42004, login.certificationIdentity(1, CALLER, a.cardNo, a.sn, a.account, wrong, mobile, inner, null).getRes());
        assertEquals(42004, login.certificationIdentity(1, CALLER, UisAccounts.newCardNo(), a.sn, a.account, sms, mobile, inner, null).getRes());
        assertEquals(801, login.certificationIdentity(1, CALLER, a.cardNo, a.sn, "", sms, mobile, inner, null).getRes());
        // nothing was bound meanwhile
        assertEquals(100, CLIENT.fetchMyDigitalAccount(1, CALLER, mobile).get("status"));
        assertEquals(41002, login.authenticatedIdentityAuthCode(1, CALLER, a.cardNo, a.sn, "12345", "ch", null).getRes());
    }

    @Test
    public void snSourceNeedsAnEcssCertificate() throws Exception {
        assertEquals(41021, login.accountSourceValidityVerify(1, CALLER, null, UisAccounts.newSn(), UisConstants.XDJA_SOURCE_CODE, null).getRes());
        assertEquals(41021, login.accountSourceValidityVerifyFJDX(1, CALLER, "10000001", UisAccounts.newSn(), UisConstants.XDJA_SOURCE_CODE, null).getRes());
    }
}
