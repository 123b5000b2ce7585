/*
 * Exercises the operations of UserInformationClient against a fixed host and port, one JUnit test
 * per call. Most tests first run init, which builds a new client from the static connection
 * constants and connects it. They then send fixed sample arguments and print the returned value. A
 * failed init only logs a warning, and the call still goes ahead on that client. The @After method
 * shuts the client down after each test, so connecting and disconnecting happen per test rather
 * than once per class. JUnit 4 creates a fresh instance for each test method, so no client is
 * shared between tests. test_init builds its client directly and is the only test that asserts on
 * it.
 */
package com.ralvalor.atp.uic.start;

import com.ralvalor.thrift.datatype.Account;
import com.ralvalor.atp.uic.pojo.AccountInf;
import com.ralvalor.atp.uic.pojo.AccountLoginReq;
import com.ralvalor.atp.uic.pojo.Devices;
import com.ralvalor.atp.uic.pojo.Paging;
import com.ralvalor.atp.uic.pojo.RegisterReq;
import com.ralvalor.atp.uic.pojo.RegisterResult;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.atp.uic.pojo.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JUnit tests that call the user information service started in this JVM by UisTestServer; each test
 * prints the result rather than asserting on it, so most pass whenever no exception is thrown.
 */
public class UserInformationClientTest
{
    private static Logger logger = LoggerFactory.getLogger(UserInformationClientTest.class);
    /**
     * Read once when the class is initialised, so the port is whatever UisTestServer.port()
     * returns at that moment and stays fixed for every test.
     */
    private static final String THRIFT_HOST = UisTestServer.HOST;
    private static final int THRIFT_PORT = UisTestServer.port();
    /**
     * Passed as the third constructor argument of UserInformationClient on every connection this
     * class makes.
     */
    private static final int THRIFT_TIMEOUT = 10000;
    /**
     * Only written into the debug logs of init, shutdown and test_init; no service call receives
     * it.
     */
    int serverMode = 3;

    /**
     * Passed as the log index to init, shutDown and every service call, while the debug lines in
     * init and shutdown print a literal -1 instead.
     */
    private long logIndex = -1;

    /**
     * Stays null until init or test_init assigns it; shutdown dereferences it after each test.
     */
    private UserInformationClient userInformationClient = null;

    /**
     * Returns the client's own init result rather than throwing, leaving each caller to decide
     * what false means; every test here only logs it.
     */
    public boolean init()
    {
        String logFlag = "UserInformationClientTest.init";
        logger.debug("[lid:{}][{}] serverHost:{} serverPort:{} serverMode:{}",
                new Object[]{-1, logFlag, THRIFT_HOST, THRIFT_PORT, serverMode});
        // Each call builds a new client and overwrites the field, so only the most recent client
        // is shut down after the test.
        userInformationClient = new UserInformationClient(THRIFT_HOST, THRIFT_PORT, THRIFT_TIMEOUT);
        return userInformationClient.init(logIndex);
    }

    /**
     * Runs after every test, including test_init, to release the connection that test opened.
     */
    @After
    public void shutdown()
    {
        String logFlag = "UserInformationClientTest.shutdown";
        logger.debug("[lid:{}][{}] serverHost:{} serverPort:{} serverMode:{}",
                new Object[]{-1, logFlag, THRIFT_HOST, THRIFT_PORT, serverMode});
        userInformationClient.shutDown(logIndex);
        // Always passes; this method fails only if shutDown throws.
        Assert.assertTrue(true);
    }

    @Test
    public void test_init()
    {
        String logFlag = "UserInformationClientTest.test_init";
        logger.debug("[lid:{}][{}] serverHost:{} serverPort:{} serverMode:{}",
                new Object[]{-1, logFlag, THRIFT_HOST, THRIFT_PORT, serverMode});
        userInformationClient = new UserInformationClient(THRIFT_HOST, THRIFT_PORT, THRIFT_TIMEOUT);
        // The one test whose outcome depends on the client: it fails when init returns false.
        Assert.assertTrue(userInformationClient.init(logIndex));
    }

    @Test
    public void registerAccount_Test()
    {
        String logFlag = "registerAccount_Test";
        // A false result is only logged; the test continues and calls the service through the
        // client whose init returned false, so any failure surfaces from that call.
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }

        String caller = "UIC";
        String cardNo = "78646a6178646a613652313032157553";
        String sn = "62110000000332ad";

        // The request is built as an object, but the service receives only the string that
        // toJSONString returns for it.
        RegisterReq req = new RegisterReq();
        req.setNickName("hello");
        req.setPasswd("111111");
        // Set explicitly to null so this request carries no avatar or thumbnail id.
        req.setAvatarId(null);
        req.setThumbnailId(null);
        req.setDeviceName("ACE");

        // Card number and serial number travel as separate arguments beside the JSON body, in the
        // order caller, card number, serial number, body.
        ResBean res = userInformationClient.registerAccount(logIndex, caller, cardNo, sn, req.toJSONString());
        System.out.println("Result: " + res);

    }


    @Test
    public void accountLogin_Test()
    {
        String logFlag = "accountLogin_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }

        String caller = "UIC";
        String cardNo = "78646a6178646a613652313032157553";
        String sn = "62110000000332ad";

        // Same pattern as registration: every field is set on the request object, and only its
        // JSON text is sent.
        AccountLoginReq req = new AccountLoginReq();
        req.setAccount("5004692");
        req.setPwd("111111");
        req.setClientType(1);
        req.setLoginType(1);
        req.setClientModel("ACE");
        req.setOsName(1);
        req.setOsVersion("5.0");
        req.setClientVersion("1.0.0.100");
        req.setResource("02d6faafdf6469c9434e17fd8db6a408fcbe15e2");
        req.setPnToken("xdja/d/78646a6178646a613652313032157553");

        // Same argument layout as registerAccount: identity arguments first, then the request's
        // JSON text.
        ResBean res = userInformationClient.accountLogin(logIndex, caller, cardNo, sn, req.toJSONString());
        System.out.println("Result: " + res);

    }

    @Test
    public void getAccountInfo_Test()
    {
        String logFlag = "getAccountInfo_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }

        String caller = "UIC";
        String cardNo = "78646a6178646a613652313032156640";
        String sn = "62110000000332ad";
        String ticket = "49c91dae3932096caa7f2dad3eb43ede";


        String account = "5004692";
        long identify = 71180L;
        // Identifies the caller by ticket rather than by card number, and passes identify as a
        // long after the account.
        Result<String> res = userInformationClient.getAccountInfo(logIndex,caller, ticket, account, identify);
        System.out.println("Result: " + res);
    }

    @Test
    public void queryAccount_Test()
    {
        String logFlag = "queryAccount_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }

        String caller = "UIC";
        String cardNo = "78646a6178646a613652313032157553";
        String sn = "62110000000332ad";
        String ticket = "6671d471b1e3c1ae25b023a1390c3f67";


        String account = "5004692";
        // The final argument is null; only caller, ticket and account carry values.
        Result<String> res = userInformationClient.queryAccount(logIndex,caller, ticket, account, null);
        System.out.println("Result: " + res);
    }
    @Test
    public void queryAccountBatch_Test()
    {
        String logFlag = "queryAccountBatch_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }

        String caller = "UIC";
        String cardNo = "78646a6178646a613652313032154454";
        String sn = "62110000000332ad";
        String ticket = "6671d471b1e3c1ae25b023a1390c3f67";



        List<String> accounts = new ArrayList<>();
        accounts.add("5015825");
        accounts.add("5000540");
        accounts.add("5001116");
        // Sends three accounts in one call and receives a single Result<String> back.
        Result<String> res = userInformationClient.queryAccountsBatch(logIndex,caller, ticket, accounts);
        System.out.println("Result: " + res);
    }

    @Test
    public void queryDevices_Test()
    {
        String logFlag = "queryDevices_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }

        String caller = "UIC";
        String cardNo = "78646a6178646a613652313032186b5a";
        String sn = "621100000000e866";
        String ticket = "c5d7798ef1a4f6466810fc93e1100216";


        String account = "5000183";
        // Unlike the account queries, the result is typed as a list of Devices objects.
        Result<List<Devices>> res = userInformationClient.queryDevices(logIndex,caller, ticket, account);
        System.out.println("Result: " + res);
    }

    @Test
    public void getPushMsg_Test()
    {
        String logFlag = "getPushMsg_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }

        String caller = "UIC";
        String cardNo = "78646a6178646a613652313032035271";


        String account = "5081293";
        String  msgType = "";
        // Argument order here puts account before card number, the reverse of most other calls in
        // this class; msgType is sent as an empty string.
        Result<String> res = userInformationClient.getPushMsg(logIndex,caller,account,cardNo,msgType);
        System.out.println("Result: " + res);
    }

    @Test
    public void getForceOnfflineMsg_Test()
    {
        String logFlag = "getForceOnfflineMsg_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String caller = "UIC";
        String cardNo = "78646a6178646a613652313032157553";
        String sn = "62110000000332ad";

        String ticket = "6671d471b1e3c1ae25b023a1390c3f67";


        String account = "5004692";
        int clientType = 1;
        // Takes caller, card number, serial number, account and an int client type, with no ticket
        // argument.
        Result<String> res = userInformationClient.getForceOnfflineMsg(logIndex,caller, cardNo, sn,  account, clientType);
        System.out.println("Result: " + res);
    }

    @Test
    public void queryOnlinePnToken_Test()
    {
        String logFlag = "queryOnlinePnToken_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String caller = "UIC";

        String topic = "";
        List<String> accounts = new ArrayList<>();
        accounts.add("5015825");
        accounts.add("5029142");
        accounts.add("5014640");

        // Returns a plain List<String>, not a Result wrapper.
        List<String> res = userInformationClient.queryOnlinePnToken(logIndex,caller, accounts, topic);
        System.out.println("Result: " + res);
    }

    @Test
    public void queryOnlineDevice_Test()
    {
        String logFlag = "queryOnlineDevice_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String caller = "UIC";


        List<String> accounts = new ArrayList<>();
        accounts.add("5015825");
        accounts.add("5011645");
        accounts.add("5000583");
        accounts.add("5029996");

        // The result is a map whose values are lists of maps with Object values; printing relies
        // on their toString.
        Map<String,List<Map<String,Object>>> res = userInformationClient.queryOnlineDevice(logIndex,caller,accounts);
        System.out.println("Result: " + res);
    }

    @Test
    public void qqueryOnlineDevicesForGroup_Test()
    {
        String logFlag = "qqueryOnlineDevicesForGroup_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String caller = "UIC";


        List<String> accounts = new ArrayList<>();
        accounts.add("5015825");
        accounts.add("5002893");


        // Same account-list input as queryOnlineDevice, but the answer is a flat List<String>.
        List<String> res = userInformationClient.queryOnlineDevicesForGroup(logIndex,caller,accounts);
        System.out.println("Result: " + res);
    }

    @Test
    public void queryOnlineStatus_Test()
    {
        String logFlag = "queryOnlineStatus_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String caller = "UIC";


        List<String> accounts = new ArrayList<>();
        accounts.add("5023240");


        // Returns the same nested map shape as queryOnlineDevice, here for a single account.
        Map<String,List<Map<String,Object>>> res = userInformationClient.queryOnlineStatus(logIndex,caller,accounts);
        System.out.println("Result: " + res);
    }

    @Test
    public void queryAccreditionByCardno_Test()
    {
        String logFlag = "queryAccreditionByCardno_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String caller = "UIC";


        List<String> cardNos = new ArrayList<>();
        cardNos.add("5023240");


        // Card numbers are passed as a list of strings, and the result has the same nested map
        // shape as queryOnlineStatus.
        Map<String,List<Map<String,Object>>> res = userInformationClient.queryAccreditionByCardno(logIndex,caller,cardNos);
        System.out.println("Result: " + res);
    }

    @Test
    public void checkAccountExist_Test()
    {
        String logFlag = "checkAccountExist_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }

        String caller = "UIC";

        List<String> accounts = new ArrayList<>();

        accounts.add("5011889");

        // Checks a one-element list, and the answer comes back as a list of strings.
        List<String> res = userInformationClient.checkAccountExist(logIndex,caller, accounts);
        System.out.println("Result: " + res);
    }

    @Test
    public void relieveDevice_Test()
    {
        String logFlag = "relieveDevice_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }

        String caller = "UIC";

        String sysId = "nbaChina";
        String cardNo = "78646a6178646a613652313032035275";
        String account = "5024610";

        // Parameters go in the order account, card number, system id, which differs from the order
        // the locals are declared in.
        boolean res = userInformationClient.relieveDevice(logIndex, caller, account, cardNo, sysId);
        System.out.println("Result: " + res);
    }

    @Test
    public void registerAccounts_Test()
    {
        String logFlag = "registerAccounts_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }

        String caller = "UIC";

        List<Account> accounts = new ArrayList<>();

        // The three string constructor arguments are positional, so their meaning depends entirely
        // on the Account constructor's parameter order.
        Account account = new Account("111111","hbh1","1");


        accounts.add(account);

        // Batch registration takes Account objects directly rather than JSON text, and returns a
        // list of RegisterResult.
        List<RegisterResult> res = userInformationClient.registerAccounts(logIndex, caller, accounts);
        System.out.println("Result: " + res);
    }

    @Test
    public void queryAccInf_Test()
    {
        String logFlag = "queryAccInf_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }

        String caller = "UIC";

        long accountId = 2026902L;

        // Looks up by a numeric long id, in contrast to the string account numbers used by the
        // other queries.
        AccountInf res = userInformationClient.queryAccInf(logIndex,caller, accountId);
        System.out.println("Result: " + res);
    }

    @Test
    public void queryAccountInf_Test()
    {
        String logFlag = "queryAccountInf_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }

        String caller = "UIC";
        // Filter criteria go as one JSON text block, while pagination goes separately as page
        // number and page size, here page 1 with size 5.
        String datas = "   {\n" +
                "        \"content\": \"5001889\",\n" +
                "        \"startTime\": \"2017-04-07\",\n" +
                "        \"endTime\": \"2017-04-10\",\n" +
                "        \"isRegistered\": true,\n" +
                "        \"isUsed\": true,\n" +
                "        \"searchType\": 2,\n" +
                "        \"accountType\": 2\n" +
                "    }";
        int pageNo = 1;
        int pageSize = 5;

        Paging<Map<String, Object>> res = userInformationClient.queryAccountInf(logIndex, caller, datas, pageNo, pageSize);
        System.out.println("\n\n\nResult: " + res + "\n\n\n");
        // Dereferences the result and its list, so this test, unlike the others, throws and fails
        // when the call returns null or a page whose list is null.
        System.out.println("list Size:" + res.getList().size());
    }

    @Test
    public void importThirdPartyAccount_Test()
    {
        String logFlag = "importThirdPartyAccount_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String caller = "UIC";
        List<String> thirdaccounts = new ArrayList<>();
        thirdaccounts.add("333");
        thirdaccounts.add("444");

        String thirdType = "OA";
        // One thirdType value is sent for the whole list of accounts, and the answer is a
        // String-to-String map.
        Map<String,String> res = userInformationClient.importThirdPartyAccount(logIndex,caller,thirdaccounts,thirdType);

        System.out.println("\n\n\nResult: " + res + "\n\n\n");
    }

    @Test
    public void delThirdAccount_Test()
    {
        String logFlag = "delThirdAccount_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String caller = "UIC";
        List<String> thirdaccounts = new ArrayList<>();
        thirdaccounts.add("222");
        thirdaccounts.add("111");

        String thirdType = "oa";
        // Returns a list of strings, not the map that the import call returns.
        List<String> res = userInformationClient.deleteThirdPartyAccount(logIndex,caller,thirdaccounts,thirdType);

        System.out.println("\n\n\nResult: " + res + "\n\n\n");

    }

    @Test
    public void savePntoken_Test() {
        String logFlag = "savePntoken_Test";
        if (init() == false) {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String caller = "UIC";

        String account = "5015825";
        String clientType = "1";
        // The token is the fixed prefix followed by the account, so with account 5015825 it ends
        // in /5015825.
        String pnToken = "xdja/d/" + account;


        // clientType is a String here, while getForceOnfflineMsg takes it as an int; the result is
        // a boxed Boolean.
        Boolean res = userInformationClient.savePntoken(logIndex, caller, account, clientType, pnToken);
        System.out.println("\n\n\nResult: " + res + "\n\n\n");
    }

    @Test
    public void fetchMyDigitalAccount_Test(){
        String logFlag = "fetchMyDigitalAccount_Test";
        if (init() == false) {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String caller = "UIC";

        String account = "5014812";

        // The only call here that takes just caller and account and returns an untyped
        // Map<String,Object>.
        Map<String,Object> res =  userInformationClient.fetchMyDigitalAccount(logIndex, caller, account);
        System.out.println("Result: " + res);
    }

    @Test
    public void resetAccountDevicesByCardNo_Test()
    {
        String logFlag = "resetAccountDevicesByCardNo_Test";
        if (init() == false)
        {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String caller = "UIC";
        String cardNo="78646a6178646a613652313032035274123456789";
        String rsaEncryptSn = "123456";
        String rsaSignSn = "123456";
        String sm2EncryptSn = "123456";
        String sm2SignSn = "123456";

         // The four serial numbers follow a fixed order: RSA encryption, RSA signing, SM2
         // encryption, SM2 signing. Swapping them would still compile, because all are strings.
         Boolean res = userInformationClient.resetAccountDevicesByCardNo(logIndex, caller,cardNo,rsaEncryptSn,rsaSignSn,sm2EncryptSn,sm2SignSn);
        System.out.println("\n\n\nResult: " + res + "\n\n\n");
    }


}
