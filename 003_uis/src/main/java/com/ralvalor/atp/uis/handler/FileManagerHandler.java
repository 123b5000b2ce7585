package com.ralvalor.atp.uis.handler;

import com.alibaba.fastjson.JSONObject;
import com.qiniu.util.Auth;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.thrift.datatype.ResStr;

import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：七牛文件管理接口实现
 */
public class FileManagerHandler {

    /**  日志操作接口 */
    private static Logger logger = LoggerFactory.getLogger(FileManagerHandler.class);

    /**
     * Set only after every Qiniu setting below has loaded; shutdown acts only while this is true.
     */
    private boolean isWorking = false;

    /** 资源管理中枢的引用 */
    private ResourceManageCenter rmc;
    /** 七牛密钥 */
    private String QINIU_ACCESS_KEY;
    private String QINIU_SECRET_KEY;
    /** 七牛空间名 */
    private String QINIU_BUCKET;
    /** 七牛回调地址 */
    private String QINIU_CALLBACK_URL;
    /** 七牛外网前缀 */
    private String QINIU_DFS_URL;


    private String getClassName() {
        return "FileManagerHandler";
    }

    /**
     * 功能描述：七牛文件管理接口实现初始化
     * @param logIndex
     * @param cfg 配置文件管理对象实例
     * @param rmc 资源管理中枢
     * @return 返回七牛文件管理接口实现初始化结果（true:成功；false:失败）
     */
    public boolean init(long logIndex, Config cfg, ResourceManageCenter rmc) {

        String logFlag = getClassName() + ".init";
        // Keeps the name of the setting being read so the error log can report which one was
        // blank.
        String key = null;

        //初始化其他模块内部私有变量
        this.rmc = rmc;
        //七牛秘钥
        key = "qiniu.access.key";
        QINIU_ACCESS_KEY = cfg.getString(key);
        if(StringUtils.isBlank(QINIU_ACCESS_KEY)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, key, QINIU_ACCESS_KEY);
            return false;
        }
        key = "qiniu.secret.key";
        QINIU_SECRET_KEY = cfg.getString(key);
        if(StringUtils.isBlank(QINIU_SECRET_KEY)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, key, QINIU_SECRET_KEY);
            return false;
        }

        //七牛空间名
        key = "qiniu.bucket";
        QINIU_BUCKET = cfg.getString(key);
        if(StringUtils.isBlank(QINIU_BUCKET)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, key, QINIU_BUCKET);
            return false;
        }

        //回调地址
        key = "qiniu.callbakurl";
        QINIU_CALLBACK_URL = cfg.getString(key);
        if(StringUtils.isBlank(QINIU_CALLBACK_URL)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, key, QINIU_CALLBACK_URL);
            return false;
        }

        //七牛外网前缀
        key = "qiniu.dfs.url";
        QINIU_DFS_URL = cfg.getString(key);
        if(StringUtils.isBlank(QINIU_DFS_URL)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, key, QINIU_DFS_URL);
            return false;
        }

        // Reached only when all five settings are non-blank; any blank one returns false and
        // leaves isWorking false.
        isWorking = true;
        return isWorking;
    }

    /**
     * 功能描述：七牛文件管理关闭处理响应
     * @param logIndex
     */
    public void shutdown(long logIndex) {
        // Makes a second shutdown a no-op, so rmc is shut down at most once per successful init.
        if (isWorking) {
            if (this.rmc != null) {
                rmc.shutdown(logIndex);
            }
            isWorking = false;
        }
    }

    /**
     * 功能描述：获取上传文件凭证响应
     * @param logIndex
     * @param fileName 文件名名
     * @return 上传文件凭证响应
     */
    public ResStr getFileUploadCertificate(long logIndex, String fileName) {

        String logFlag = getClassName() + ".getFileUploadCertificate";
        logger.info("[lid:{}][{}] fileName:{}", logIndex, logFlag, fileName);

        // Starts as NO_CONTENT and becomes SUCCESS only once the token and fileId are filled in.
        ResStr res = new ResStr(RPCReturnValues.NO_CONTENT, null, null);

        String accessKey = QINIU_ACCESS_KEY;
        String secretKey = QINIU_SECRET_KEY;
        String bucket = QINIU_BUCKET;

        Auth auth = Auth.create(accessKey, secretKey);
        // The token covers the configured bucket as a whole, not a single key, so the fileName has
        // no part in it.
        String upToken = auth.uploadToken(bucket);
        logger.info("[lid:{}][{}] upToken generated", logIndex, logFlag);

        // The identifier is appended to the name, e.g. "a.jpg" plus id "123" gives "a.jpg123", so
        // repeated uploads of the same name get distinct ids.
        String fileId = fileName + rmc.getIDGClient(logIndex).getIdentifyId(logIndex);

        JSONObject resObj = new JSONObject();
        resObj.put("token", upToken);
        resObj.put("fileId", fileId);

        res.setRes(RPCReturnValues.SUCCESS);
        res.setValue(JSONObject.toJSONString(resObj));
        return res;
    }

    /**
     * 功能描述：获取下载文件凭证接口
     * @param logIndex
     * @param fileName 文件名名
     * @param bucket 桶名
     * @param eTime 有效时间
     * @return 返回获取下载文件凭证接口
     */
    public ResStr getFileDownloadCertificate(long logIndex, String fileName, String bucket, long eTime) {

        String logFlag = getClassName() + ".getFileDownloadCertificate";
        logger.info("[lid:{}][{}] fileName:{}, bucket:{}, eTime:{}", logIndex, logFlag, fileName, bucket, eTime);

        ResStr res = new ResStr(RPCReturnValues.NO_CONTENT, null, null);

        // Null inputs return NO_CONTENT without building a URL.
        if (null == fileName || null == bucket) {
            logger.error("[lid:{}][{}] param error fileName:{}, bucket:{}", logIndex, logFlag, fileName, bucket);
            return res;
        }

        try {
            String accessKey = QINIU_ACCESS_KEY;
            String secretKey = QINIU_SECRET_KEY;
            String fileNameUTF8 = URLEncoder.encode(fileName, "utf-8");
            // URLEncoder encodes spaces as '+', which a URL path reads literally, so they become
            // %20: "my file" gives "my%20file".
            String fileNameURLEncode = fileNameUTF8.replace("+", "%20");
            // QINIU_DFS_URL must not end with '/', or the URL gets a double slash.
            String publicUrl = String.format("%s/%s", QINIU_DFS_URL, fileNameURLEncode);
            Auth auth = Auth.create(accessKey, secretKey);
            long expireInSeconds = eTime > 0 ? eTime : 3600;//链接过期时间(秒)，未指定时1小时
            logger.info("[lid:{}][{}] publicUrl:{}", logIndex, logFlag, publicUrl);

            String finalUrl = auth.privateDownloadUrl(publicUrl, expireInSeconds);
            logger.info("[lid:{}][{}] publicUrl:{}, finalUrl:{}", logIndex, logFlag, publicUrl, finalUrl);

            res.setRes(RPCReturnValues.SUCCESS);
            res.setValue(finalUrl);
            return res;
        }
        catch (Exception e) {
            logger.error("[lid:{}][{}] getFileDownloadCertificate Exception:{}", logIndex, logFlag, e.toString());
            return res;
        }
    }
}
