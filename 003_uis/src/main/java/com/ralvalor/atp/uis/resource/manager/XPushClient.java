/*
 * Holds one process-wide push client whose init must succeed before sends can reach the push
 * server. init reads the server host and port from the Config, builds and connects a PMClient, and
 * sets isWorking; init uses that flag to skip repeat setup, and shutDown clears it after
 * disconnecting. Each send method builds its Message the same way (empty id, expiry -1, send time
 * now) and maps the backup flag to send mode 2, otherwise 4. The user-oriented sends turn each
 * user into a topic of the form appId/user+topic, and the async variant first cuts the users into
 * batches of 300 with splitList. Failures and exceptions are logged and reported as false rather
 * than thrown.
 */
package com.ralvalor.atp.uis.resource.manager;

import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.starter.Starter;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.pushmanagerclient.start.Message;
import com.ralvalor.pushmanagerclient.start.PMClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XPushClient
{
    //日志
    private static Logger logger = LoggerFactory.getLogger(XPushClient.class);
    //获取类名
    private String getClassName()
    {
        return "XPushClient";
    }

    //推送服务器的ip
    private String pmHost;
    //推送服务器的端口
    private int pmPort;
    //连接推送服务
    private PMClient pmClient;
    //Xpush Client工作状态
    private boolean isWorking = false;

    /**
     * Created eagerly when the class loads, and the constructor is private, so every caller shares
     * this one pmClient and isWorking state.
     */
    private static XPushClient instance = new XPushClient();

    private XPushClient(){}

    /**
     * 获取实例
     * @return
     */
    public static XPushClient getInstance()
    {
        return instance;
    }

    /**
     * Returns true at once when already working, so a second call with a different Config does not
     * change host or port. Host and port are validated before any connection is attempted. On any
     * failure isWorking stays false, so init can be called again.
     */
    public boolean init(long logIndex, Config cfg)
    {
        String logFlag = getClassName() + ".init";

        //避免重复初始化
        if (isWorking)
        {
            return true;
        }

        //推送服务ip
        pmHost = cfg.getString("pm.server.host");
        if (!CommonUtils.strIsValid(pmHost))
        {
            logger.error("[lid:{}][{}] configure data fail! {} = {}",
                    logIndex, logFlag, "pm.server.host", pmHost);
            return false;
        }

        //推送服务port
        pmPort = cfg.getInt("pm.server.port");
        if (!CommonUtils.portIsValid(pmPort))
        {
            logger.error("[lid:{}][{}] configure data fail! {} = {}",
                    logIndex, logFlag, "pm.server.port", pmPort);
            return false;
        }

        //初始化客户端， 并且连接到server
        pmClient = new PMClient(pmHost, pmPort);
        // PMClient.init is what connects to the server; the client is marked working only after it
        // succeeds.
        if(!pmClient.init(logIndex))
        {
            logger.error("[lid:{}][{}] PushManager client initialized fail!",
                    logIndex, logFlag);
            return false;
        }
        
        isWorking = true;

        logger.debug("[lid:{}][{}]  XPush Client is uninitialized suc!",
        		logIndex, logFlag);
        
        return true;

    }


    /**
     * 关闭推送客户端
     */
    public void shutDown(long logIndex)
    {
        // Guarded so that calling shutDown twice, or before init, does nothing; a later init
        // builds a fresh PMClient.
        if(isWorking && pmClient != null)
        {
            //断开连接
            pmClient.shutDown(logIndex);
            isWorking = false;
        }
    }


    /**
     * 发送通用格式的加密消息
     *
     * @param msg 消息的发送内容
     * @param isBackup 表示该消息是否为伪推
     * @param topic
     */
    public boolean sendMsg(long logIndex, String msg, boolean isBackup, List<String> topic)
    {
        // Rejects sends made before init or after shutDown. A blank msg or a null topic list is
        // refused, but an empty topic list is passed through to the server.
        String logFlag = getClassName() + ".sendMsg";

        //检查client当前状态
        if(!isWorking)
        {
            logger.error("[lid:{}][{}] XPush client is unworking! ", logIndex, logFlag);
            return false;
        }

        //检查输入参数的合法性
        if (StringUtils.isBlank(msg) || topic == null)
        {
            logger.error("[lid:{}][{}] parameter error! message:{}, mode:{}, topics:{}",
                    logIndex, logFlag, msg, isBackup, topic);
            return false;
        }

        //是否是伪推，决定发送模式
        int sendMode = isBackup == true ? 2 : 4;
        //封装消息
        Message pushMsg = new Message.Builder()
                .sid("")                    //消息ID
                .con(msg)                   //消息内容
                .exp(-1L)                 //消息过期时间（ms），-1不过期
                .st(System.currentTimeMillis())//消息需要发送的时间点
                .build();

        //发送消息
        try
        {
            // Success means the result's error code equals RPCReturnValues.SUCCESS. The sender
            // name comes from Starter.getMyName(), and the last argument is passed as null.
            if ( pmClient.sendMsg(logIndex, Starter.getMyName(),
            		 pushMsg, topic, sendMode, null).getErrcode()
                    == RPCReturnValues.SUCCESS)
            {
                return true;
            }
            else
            {
                logger.error("[lid:{}][{}] Push Message fail! dst user:{}, message:{}",
                		logIndex, logFlag, topic, msg);
                return false;
            }
        }
        catch (Exception ex)
        {
            // Any exception from the call, runtime ones included, is logged with its stack trace
            // and turned into false.
            logger.error("[lid:{}][{}] Exception happened! detail:{}",
            		logIndex, logFlag, BasicException.getStackTrace(ex));
            return false;
        }

    }

    /**
     * sendMsgByPushType为sendMsg的上层封装
     *
     * @param logIndex
     * @param pnType
     * @param isBackup
     * @param pnTokens
     * @param topic
     * @return
     */
    public boolean sendMsgByPushType(long logIndex,List<String> pnTokens, String pnType, boolean isBackup,
                                     String topic)
    {
        // pnType is sent as the message content, and each token joined with the topic suffix
        // becomes one destination.
        String logFlag = getClassName() + ".sendMsgByPushType";

        List<String> dstUsers = new ArrayList<>();

        //检查输入参数的合法性
        if (StringUtils.isBlank(pnType) || StringUtils.isBlank(pnType) || pnTokens == null || pnTokens.isEmpty())
        {
            logger.error("[lid:{}][{}] parameter error! pnType:{}, pnTokens: {}",
                    logIndex, logFlag, pnType, pnTokens);
            return false;
        }
        
        // Blank tokens are logged and skipped. The others are joined to topic with no separator,
        // so token "abc" with topic "/t" gives "abc/t". If every token is blank, sendMsg still
        // runs with an empty list.
        for(String aPnToken : pnTokens)
        {
        	if (StringUtils.isBlank(aPnToken))
            {
                logger.error("[lid:{}][{}] pnToken error! ",
                        logIndex, logFlag);
                continue;
            }
        	dstUsers.add(aPnToken + topic);
        }

        // Returns the outcome of sendMsg, which is also false when the client is not working.
        if (!sendMsg(logIndex, pnType, isBackup, dstUsers))
        {
            logger.error("[lid:{}][{}] Push Message fail! dst user:{}, message:{}",
                    logIndex, logFlag, dstUsers, pnType);
            return false;
        }
        else
        {
            logger.info("[lid:{}][{}] Push Message Success!: msg : {} has been sent, topic={}",
                    logIndex, logFlag, pnType, dstUsers);
        }

        return true;
    }

    /**
     * 发送通用格式的加密消息
     *
     * @param msg 消息的发送内容
     * @param isBackup 表示该消息是否为伪推
     * @param topic
     */
    public boolean sendMsgByUser(long logIndex, List<String> dstUsers, String msg, boolean isBackup,
                                 List<String> devTypes, String topic)
    {
        // Every destination is scoped to the fixed app id "atp", which goes both into each topic
        // and, as a separate argument, into the call.
        String logFlag = getClassName() + ".sendMsgByUser";
        /*
         * 应用的id
         */
        String appId = "atp";

        //是否是伪推，决定发送模式
        int sendMode = isBackup == true ? 2 : 4;
        //封装消息
        Message pushMsg = new Message.Builder()
                .sid("")                    //消息ID
                .con(msg)                   //消息内容
                .exp(-1L)                 //消息过期时间（ms），-1不过期
                .st(System.currentTimeMillis())//消息需要发送的时间点
                .build();

        List<String> topicList = new ArrayList<String>();
        for (String dstUser : dstUsers)
        {
            // Each user becomes appId + "/" + user + topic, so user "u1" with topic "/msg" gives
            // "atp/u1/msg". The list keeps the order and any duplicates of dstUsers.
            topicList.add(new StringBuilder(appId)
                    .append("/")
                    .append(dstUser)
                    .append(topic)
                    .toString());
        }
        //发送消息
        try
        {
            // All users go out in one request, unlike the async variant's batches of 300, and
            // devTypes is forwarded unchanged.
            if (pmClient.sendMsgByUser(logIndex, Starter.getMyName(), appId,
            		 pushMsg, topicList, sendMode, devTypes, null).getErrcode()
                    == RPCReturnValues.SUCCESS)
            {
                logger.info("[lid:{}][{}] sendMsgByUser Success! dst user:{}, message:{}",
                        logIndex, logFlag, dstUsers, msg);
               return true;
            }
            else
            {
                logger.error("[lid:{}][{}]sendMsgByUser fail! dst user:{}, message:{}",
                        logIndex, logFlag, dstUsers, msg);
                return false;
            }
        }
        catch (Exception ex)
        {
            logger.error("[lid:{}][{}] Exception happened! detail:{}",
            		logIndex, logFlag, BasicException.getStackTrace(ex));
            return false;
        }
    }

    /**
     * 异步调用发送通用格式的加密消息
     *
     * @param msg 消息的发送内容
     * @param topic
     */
    public boolean asyncSendMsgByUser(long logIndex, List<String> dstUsers, String msg,
                                      boolean isBackup, List<String> devTypes, String topic)
    {
        // Builds the same message and mode as sendMsgByUser but sends the users in batches; its
        // log lines carry the sendMsgByUser flag.
        String logFlag = getClassName() + ".sendMsgByUser";
        /*
         * 应用的id
         */
        String appId = "atp";

        //是否是伪推，决定发送模式
        int sendMode = isBackup == true ? 2 : 4;
        //封装消息
        Message pushMsg = new Message.Builder()
                .sid("")                    //消息ID
                .con(msg)                   //消息内容
                .exp(-1L)                 //消息过期时间（ms），-1不过期
                .st(System.currentTimeMillis())//消息需要发送的时间点
                .build();
        
        try
        {
            //针对300个用户进行一次群推
            List<List<String>> dstUsersList = splitList(dstUsers,300);
            // Batches are sent in order, and the first one whose result is not SUCCESS returns
            // false. Earlier batches stay sent and later ones are never tried. For example, 650
            // users give batches of 300, 300 and 50.
            for (List<String> users: dstUsersList)
            {
                // A HashSet drops duplicate topics within a batch and does not keep their order.
                Set<String> topicList = new HashSet<String>();
                for (String dstUser : users)
                {
                    topicList.add(new StringBuilder(appId)
                            .append("/")
                            .append(dstUser)
                            .append(topic)
                            .toString());
                }
                //发送消息
                if (pmClient.asyncSendMsgByUser(logIndex, Starter.getMyName(), appId, pushMsg,
                        topicList, sendMode, devTypes, null).getErrcode() == RPCReturnValues.SUCCESS)
                {
                    continue;
                }
                else
                {
                    logger.error("[lid:{}][{}]sendMsgByUser fail! dst user:{}, message:{}",
                            logIndex, logFlag, dstUsers, msg);
                    return false;
                }
            }
            // Reached only when every batch reported success.
            logger.info("[lid:{}][{}] sendMsgByUser Success! dst user:{}, message:{}",
                    logIndex, logFlag, dstUsers, msg);
            return  true;
        }
        catch (Exception ex)
        {
            logger.error("[lid:{}][{}] Exception happened! detail:{}",
                    logIndex, logFlag, BasicException.getStackTrace(ex));
            return false;
        }

    }

    /**
     * 按指定长度拆分list
     *
     * @param list
     * @param len 拆分后的每个list的长度
     * @return List<List<String>>
     */
    public List<List<String>> splitList(List<String> list, int len)
    {
        // A null list, an empty list or a length below 1 yields null rather than an empty list.
        if (list == null || list.size() == 0 || len < 1) {
            return null;
        }
        List<List<String>> result = new ArrayList<List<String>>();
        int size = list.size();
        // Ceiling division: size 650 with len 300 gives (650 + 299) / 300 = 3 chunks.
        int count = (size + len - 1) / len;
        for (int i = 0; i < count; i++)
        {
            // The end index is clamped to size for the last chunk, giving [0,300), [300,600) and
            // [600,650) in the example. subList returns views backed by the input list, so the
            // chunks reflect later changes to it.
            List<String> subList = list.subList(i * len,((i + 1) * len > size ? size : len * (i + 1)));
            result.add(subList);
        }
        return result;
    }

    /**
     * 发送通用格式的加密消息
     *
     * @param msg 消息的发送内容
     * @param isBackup 表示该消息是否为伪推
     * @param topic
     */
    public boolean sendAMsgByUser(long logIndex, String dstUsers, String msg, boolean isBackup,
                                  List<String> devTypes, String topic)
    {
        // Single-user counterpart of sendMsgByUser. It builds one topic string the same way and
        // sends it through PMClient.sendAMsgByUser, and its log flag also reads sendMsgByUser.
        String logFlag = getClassName() + ".sendMsgByUser";
        /*
         * 应用的id
         */
        String appId = "atp";

        //是否是伪推，决定发送模式
        int sendMode = isBackup == true ? 2 : 4;
        //封装消息
        Message pushMsg = new Message.Builder()
                .sid("")                    //消息ID
                .con(msg)                   //消息内容
                .exp(-1L)                 //消息过期时间（ms），-1不过期
                .st(System.currentTimeMillis())//消息需要发送的时间点
                .build();
        String topics = new StringBuilder(appId)
                .append("/")
                .append(dstUsers)
                .append(topic)
                .toString();
        //发送消息
        try
        {
            // On success this logs and falls through to the final return true.
            if (pmClient.sendAMsgByUser(logIndex, Starter.getMyName(), appId, pushMsg,
                    topics, sendMode, devTypes, null).getErrcode() == RPCReturnValues.SUCCESS)
            {
                logger.info("[lid:{}][{}] sendAMsgByUser Success! dst user:{}, message:{}",
                        logIndex, logFlag, dstUsers, msg);
            }
            else
            {
                logger.error("[lid:{}][{}] sendAMsgByUser fail! dst user:{}, message:{}",
                        logIndex, logFlag, dstUsers, msg);
                return false;
            }
        }
        catch (Exception ex)
        {
            logger.error("[lid:{}][{}] Exception happened! detail:{}",  logIndex,
                    logFlag, BasicException.getStackTrace(ex));
            return false;
        }
        return true;
    }

    /**
     * 客户端类型转换为推送设备类型
     * 1:安卓设备  2、3:pc设备  其他返回null
     * @param clientType
     * @return
     */
    public String clientTypeChange(int clientType){
        String devType = null;
        if(clientType == 1){
            devType = "ad";
        }else if (clientType == 2){
            devType = "pc";
        }else if (clientType == 3){
            devType = "pc";
        }
        // Both 2 and 3 map to the same "pc" value, so the reverse mapping cannot be recovered from
        // the result.
        return devType;
    }
}
