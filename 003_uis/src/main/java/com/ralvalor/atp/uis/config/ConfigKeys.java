/*
 * Holds the text keys that name this service's configuration settings, grouped by feature: thrift
 * serving, metrics, JMX, remote RPC peers, Redis, the write and read databases, SMS, message
 * queues, single sign-on sync and file storage. The class has no methods and no instance state, so
 * callers only read these static strings and pass them to whatever configuration source they use.
 * Most fields are full dotted keys, while some are prefixes or suffixes that must be joined into a
 * key, and a few are plain values rather than keys. Some fields are declared final and others only
 * static, so only the final ones are fixed at compile time.
 */
package com.ralvalor.atp.uis.config;

/**
 * 新产生的配置项,在这里配置
 *
 */
public class ConfigKeys {
	// thrift服务模块
	/**
	 * thrift 服务监听的端口
	 */
	public static String THRIFT_LISTEN_PORT= "thrift.listen.port"; 
	/**
	 * thrift服务模式
	 */
	public static String THRIFT_SERVER_MODE= "thrift.server.mode"; 
	/**
	 * thrift 服务的线程（IO）数量
	 */
	public static String THRIFT_THREAD_NUM_IO= "thrift.threadNum.io";
	/**
	 * thrift 服务的线程（work）数量
	 */
	public static String THRIFT_THREAD_NUM_WORKER= "thrift.threadNum.worker";
	// 配置文件路径
	/**
	 * 配置文件路径
	 */
	public static String CONFIG_FILE_PATH= "configfile.fullpath";

	// dropwizard服务模块监控属性内容
	/**
	 * 是否开启metrics指标统计
	 */
	public static String METRICS_START= "metrics.start";
	/**
	 * 指标输出周期
	 */
	public static String METRICS_LOGGAP= "metrics.logGap";
	
	/**
	 * 远程配置中心的地址，为telnet服务的端口
	 */
	public static String TELNET_PORT= "telnet.port"; 
	
	/**
	 * 从远程配置中心启动所需的配置数据源
	 */
	public static final String BASE_CONFIG_SOURCE = "baseconfig.source";
	
	/**
	 * 服务名称，作为在配置中心注册的标识
	 */
	public static final String SERVICE_NAME = "service.name";

	/**
	 * web jmx 
	 */
	public static String JMX_WEB_PORT = "jmx.web.port";
	
	/**
	 * rmi jmx
	 */
	public static String JMX_RMI_PORT = "jmx.rmi.port";
	
	/**
	 * rmi jmx
	 */
	public static String JMX_RMI_URL_PREX = "jmx.rmi.url.prefix";

	/**
	 * async thread numbers
	 */
	public static final String AYNC_THREAD_NUM="async.thread.num";
	/**
	 * 远程ID生成器服务器ip地址
	 */
	public static final String IDGEN_SERVER_HOST="idgen.server.host";
	/**
	 * 远程ID生成器服务器端口
	 */
	public static final String IDGEN_SERVER_PORT="idgen.server.port";
	/**
	 * 连接ID生成器服务器的模式
	 */
	public static final String IDGEN_SERVER_MODE="idgen.server.mode";
	/**
	 * ID生成器业务用key中的日志号
	 */
	public static final String IDGEN_KEY_NAME_LOG="idgen.key.name.log";
	/**
	 * ID生成器业务用key中的身份标识号
	 */
	public static final String IDGEN_KEY_NAME_IDENTIFY="idgen.key.name.identify";
	/**
	 * 远程账号服务器ip地址
	 */
	public static final String ACCOUNTGEN_SERVER_HOST="accountgen.server.host";
	/**
	 * 远程账号服务器端口
	 */
	public static final String ACCOUNTGEN_SERVER_PORT="accountgen.server.port";
	/**
	 * Ticket服务器的IP地址
	 */
	public static final String TICKET_SERVER_HOST="ticket.server.host";
	/**
	 * Ticket服务器的端口地址
	 */
	public static final String TICKET_SERVER_PORT="ticket.server.port";
	/**
	 * Ticket服务器的调用超时时间
	 */
	public static final String TICKET_SERVER_TIMEOUT="ticket.server.timeoutMillis";
	/**
	 * Ticket的有效时间
	 */
	public static final String TICKET_EXPIRE_TIME="ticket.period";
	/**
	 * ecp中使用的Ticket的有效时间
	 */
	public static final String TICKET_ECP_EXPIRE_TIME="ticket.ecp.period";
	/**
	 * PNToken的有效时间
	 */
	public static final String PNTOKEN_EXPIRE_TIME="pntoken.period";
	/**
	 * 通讯录服务器的IP地址
	 */
	public static final String CONTACT_SERVER_HOST="contact.server.host";
	/**
	 * 通讯录服务器的端口地址
	 */
	public static final String CONTACT_SERVER_PORT="contact.server.port";
	/**
	 * 通讯录服务是否开启
	 */
	public static final String CONTACT_SERVER_START="contact.server.start";
	/**
	 * 实名认证状态服务器的IP
	 */
	public static final String IDENTITY_STATUS_SERVER_HOST="identitystatus.server.host";
	/**
	 * 实名认证服务器的端口地址
	 */
	public static final String IDENTITY_STATUS_SERVER_PORT="identitystatus.server.port";
	/**
	 * 指示是否报送日志到report模块
	 */
	public static final String REPORT_ENABLE ="report.enable";
	/**
	 * report服务器的IP地址
	 */
	public static final String REPORT_SERVER_HOST="report.server.host";
	/**
	 * report服务器的端口地址
	 */
	public static final String REPORT_SERVER_PORT="report.server.port";
	/**
	 * report服务器的调用超时时间
	 */
	public static final String REPORT_SERVER_TIMEOUT="report.server.timeout";
	
	/**
	 * Key for the host of the server the pm keys point at; it follows the same
	 * "<name>.server.host" pattern as the other server entries, so a config file needs a line
	 * "pm.server.host=..." for a reader of this key to find a value.
	 */
	public static final String PM_SERVER_HOST="pm.server.host";
	/**
	 * Port partner of the key above; host and port are kept as two separate keys, so code that
	 * opens a connection has to read both, and a missing port entry is not covered by the host
	 * entry.
	 */
	public static final String PM_SERVER_PORT="pm.server.port";
	
	/**
	 * 指示是否使用http代理
	 */
	public static String HTTP_PROXY_ENABLE = "http.proxy.enable";
	/**
	 * http代理的IP
	 */
	public static String HTTP_PROXY_HOST = "http.proxy.host";
	/**
	 * http代理的端口号
	 */
	public static String HTTP_PROXY_PORT = "http.proxy.port";
	/**
	 * acs服务的主机地址
	 */
	public static final String ACS_SERVER_HOST = "acs.server.host";
	/**
	 * acs服务的端口
	 */
	public static final String ACS_SERVER_PORT = "acs.server.port";
	/**
	 * acs服务的调用超时时间
	 */
	public static final String ACS_SERVER_TIMEOUT = "acs.server.timeout";
	/**
	 * 开发厂商在atp平台上约定的该系统的 APP_CODE（这个只是这个系统所有发布的 APP 的一个公共部分，公共编码）
	 */
	public static final String APP_CODE = "app.code";
	/**
	 * 用户登录版本内部维护版本
	 */
	public static final String LOGIN_VERSION = "login.version";
	/**
	 * RPC
	 */
	public static final String PMS_SERVER_HOST = "rpc.pms.ip";
	/**
	 * Port key in the "rpc.pms." group; the host key just above ends in ".ip", not ".host", so
	 * building these keys from RPC_SERVICE_PREFIX plus a name plus the RPC_SERVICE_SUFFIX_* parts
	 * yields "rpc.pms.port" here but "rpc.pms.host" for the host, which is a different string from
	 * "rpc.pms.ip".
	 */
	public static final String PMS_SERVER_PORT = "rpc.pms.port";
	/**
	 * The key text itself says the unit is milliseconds ("timeoutMillis"); it equals
	 * RPC_SERVICE_PREFIX + "pms" + RPC_SERVICE_SUFFIX_TIMEOUT, so the generic per-service lookup
	 * and this named constant reach the same setting.
	 */
	public static final String PMS_SERVER_TIMEOUT = "rpc.pms.timeoutMillis";
	/**
	 * Mode key for the same peer; the generic RPC_SERVICE_SUFFIX_* set has no mode suffix, so this
	 * setting can only be reached through this named constant or the literal "rpc.pms.mode".
	 */
	public static final String PMS_SERVER_MODE = "rpc.pms.mode";
	
	/**
	 * 连接池最大连接
	 */
	public static final String RPC_STUB_POOL_MAXACTIVE="rpcstub.pool.maxActive";
	/**
	 * 连接池最大空闲连接数
	 */
	public static final String RPC_STUB_POOL_MAXIDLE="rpcstub.pool.maxIdle";
	
	/**
	 * 连接池最大等待时间
	 */
	public static final String RPC_STUB_POOL_MAXWAIT="rpcstub.pool.maxwait";
	/**
	 *检验连接池 取出连接时是否检查连接
	 */
	public static final String RPC_STUB_POOL_VALIDATEOBJONBORROW="rpcstub.pool.ValidateObjOnBorrow";
	/**
	 *检验连接池 归还连接时是否检查连接
	 */
	public static final String RPC_STUB_POOL_VALIDATEOBJONRETURN="rpcstub.pool.ValidateObjOnReturn";
	
	/**
	 *检验连接池 是否检测空闲连接
	 */
	public static final String RPC_STUB_POOL_TESTWHILIDLE="rpcstub.pool.testWhileIdle";
	
	/**
	 *检验连接池 连接池连接空闲最大时间，超过这个时间的连接，将被销毁.小于等于0，则不销毁
	 */
	public static final String RPC_STUB_POOL_MINEVICTABLEIDLETIME="rpcstub.pool.minEvictableIdleTimeMillis";
	
	/**
	 * 连接的socket超时时间
	 */
	public static final String RPC_STUB_POOL_THRIFT_SOCKETTIMEOUT="rpcstub.pool.Thrift.socketTimeout";
	
	
	
	
	
	/**
	 * 是否使用团队内网
	 */
	public static String TEAM_ENABLE = "team.enable";
	/**
	 * 团队 host
	 */
	public static String TEAM_HOST = "team.server.host";
	/**
	 * 团队 port
	 */
	public static String TEAM_PORT = "team.server.port";
	/**
	 * 团队 mode
	 */
	public static String TEAM_MODE = "team.server.mode";
	
	/**
	 * 短信服务器 地址
	 */
	public static final String SMS_SERVER_HOST="sms.server.host";
	/**
	 * 短信服务器 端口
	 */
	public static final String SMS_SERVER_PORT="sms.server.port";
	/**
	 * 短信服务器 服务sid
	 */
	public static final String SMS_SERVER_SID="sms.server.sid";
	/**
	 * 短信服务器 服务token
	 */
	public static final String SMS_SERVER_TOKEN="sms.server.token";
	/**
	 * 短信服务器 服务appId
	 */
	public static final String SMS_SERVER_APPID="sms.server.appid";
	/**
	 * 短信服务器 服务名称
	 */
	public static final String SMS_SERVICE_NAME="sms.service.name";
	/**
	 * 短信服务器 服务短信模板  id
	 */
	public static final String SMS_TEMPLATE_ID="sms.template.id";
	/**
	 * 短信服务器 服务短信地址版本
	 */
	public static final String SMS_SERVER_VERSION="sms.server.version";
	
	/**
	 * ID生成服务器的连接池最大激活连接数
	 */
	public static final String IDGEN_RPCSTUB_POOL_MAX_ACTIVE="idgen.rpcstub.pool.maxActive";
	/**
	 * ID生成服务器的连接池最大空闲连接数
	 */
	public static final String IDGEN_RPCSTUB_POOL_MAX_IDLE="idgen.rpcstub.pool.maxIdle";
	/**
	 * ID生成服务器连接池的最大等待时间
	 */
	public static final String IDGEN_RPCSTUB_POOL_MAX_WAIT="idgen.rpcstub.pool.maxwait";
	/**
	 * 如果取出该对象时该对象不能通过ValidateObject()验证时，是否还需要新建一个连接池对象
	 */
	public static final String IDGEN_RPCSTUB_POOL_IF_VALIDATE_OBJECT="idgen.rpcstub.pool.ifValidateObject";
	/**
	 * 是否检测空闲连接的有效性
	 */
	public static final String IDGEN_RPCSTUB_POOL_TEST_WHILE_IDLE="idgen.rpcstub.pool.testWhileIdle";
	/**
	 * 是否测试从连接池取出的连接的有效性
	 */
	public static final String IDGEN_RPCSTUB_POOL_TEST_ON_BORROW="idgen.rpcstub.pool.testOnBorrow";
	/**
	 * 是否测试返回到连接池的连接的有效性
	 */
	public static final String IDGEN_RPCSTUB_POOL_TEST_ON_RETURN="idgen.rpcstub.pool.testOnReturn";
	
	/**
	 * 连接ID生成服务器的SOCKET连接超时时间
	 */
	public static final String IDGEN_RPCSTUB_POOL_SOCKET_TIMEOUT="idgen.rpcstub.pool.Thrift.timeout";
	
	/**
	 * 
	 * 连接池连接空闲最大时间，超过这个时间的连接，将被销毁.小于等于0，则不销毁
	 */
	public static final String IDGEN_RPCSTUB_POOL_MIN_EVICTABLE_IDLE_TIME_MILLIS="idgen.rpcstub.pool.minEvictableIdleTimeMillis";
	
	
	
	/**
	 * 设备信息在Redis中的超时时间
	 */
	public static final String REDIS_EXPIRE_DEVICE_INFO="redis.expire.deviceinfo";
	/**
	 * 用户帐号信息在Redis中的超时时间
	 */
	public static final String REDIS_EXPIRE_ACCOUNT_INFO="redis.expire.accountinfo";
	/**
	 * Redis主机名称
	 */
	public static final String  REDIS_HOST = "redis.host";
	/**
	 * Redis服务端口号
	 */
	public static final String  REDIS_PORT = "redis.port";
	/**
	 * Redis服务密码
	 */
	public static final String  REDIS_PWD = "redis.password";
	/**
	 * Redis连接池最大激活连接数
	 */
	public static final String REDIS_POOL_MAX_ACTIVE="redis.maxActive";
	/**
	 * Redis连接池最大空闲连接数
	 */
	public static final String REDIS_POOL_MAX_IDLE="redis.maxIdle";
	/**
	 * Redis连接池阻塞最大等待时间
	 */
	public static final String REDIS_POOL_MAX_WAIT="redis.maxwait";
	
	/**
	 * Lua脚本-Redis中保存验证码信息
	 */
	public static final String LUA_SAVE_TICKET = "lua.save.ticket";
	/**
	 * Lua脚本-Redis中获取验证码信息
	 */
	public static final String LUA_GET_TICKET = "lua.get.ticket";
	
	/**
	 * 数据库主机地址
	 */
	public static final String  DB_WRITE_HOST = "db.write.host";
	/**
	 * 数据库主机端口号
	 */
	public static final String  DB_WRITE_PORT = "db.write.port";
	/**
	 * 数据库名称
	 */
	public static final String  DB_WRITE_DB_NAME = "db.write.host.dbName";
	/**
	 * 数据库用户名
	 */
	public static final String  DB_WRITE_USERNAME = "db.write.host.userName";
	/**
	 * 数据库密码
	 */
	public static final String  DB_WRITE_PWD = "db.write.host.password";
	/**
	 * 数据库连接池最小连接数
	 */
	public static final String  DB_WRITE_POOL_MIN_SIZE = "db.write.pool.minPoolSize";
	/**
	 * 数据库连接池最大连接数
	 */
	public static final String  DB_WRITE_POOL_MAX_SIZE = "db.write.pool.maxPoolSize";
	/**
	 * 数据库连接池连接的最大空闲时间
	 */
	public static final String  DB_WRITE_POOL_MAX_IDLETIME = "db.write.pool.maxIdleTime";
	/**
	 * 缓存的最大Statements
	 */
	public static final String  DB_WRITE_POOL_MAX_STATEMENTS = "db.write.pool.maxStatements";
	/**
	 * 从数据库连接池获取连接的超时时间，为0表示永远不超时，如果超过该时间将抛出SQLException
	 */
	public static final String  DB_WRITE_POOL_CHECKOUT_TIMEOUT = "db.write.pool.checkoutTimeout";
	/**
	 * 当创建连接失败时进行重试尝试的间隔
	 */
	public static final String  DB_WRITE_POOL_ACQUIRE_RETRY_DELAY = "db.write.pool.acquireRetryDelay";
	/**
	 * 数据库连接建立时，驱动管理器默认是阻塞的，阻塞的时间就是java.sql.DriverManager.setLoginTimeout(int seconds)或者javax.sql.DataSource.setLoginTimeout(int seconds)，c3p0默认是连续尝试(尝试间隔时间是acquireRetryDelay属性决定的间隔)30次
	 */
	public static final String  DB_WRITE_POOL_ACQUIRE_RETRY_ATTEMPT = "db.write.pool.acquireRetryAttempt";
	
	
	/**
	 * 数据库读的个数
	 */
	public static final String  DB_READ_NUMBER = "db.read.number";
	/**
	 * 数据库读关键字
	 */
	public static final String  PREFIX_READ_DB = "db.read";
	/**
	 * 数据库写关键字
	 */
	public static final String  PREFIX_WRITE_DB = "db.write";	
	/**
	 * 数据库主机地址
	 */
	public static final String  SUFFIX_DB_READ_HOST = ".host";
	/**
	 * 数据库主机端口号
	 */
	public static final String  SUFFIX_DB_READ_PORT = ".port";
	/**
	 * 数据库名称
	 */
	public static final String  SUFFIX_DB_READ_DB_NAME = ".dbName";
	/**
	 * 数据库用户名
	 */
	public static final String  SUFFIX_DB_USERNAME = ".userName";
	/**
	 * 数据库密码
	 */
	public static final String  SUFFIX_DB_PWD = ".password";
	/**
	 * 数据库连接池最小连接数
	 */
	public static final String  SUFFIX_DB_READ_POOL_MIN_SIZE = ".pool.minPoolSize";
	/**
	 * 数据库连接池最大连接数
	 */
	public static final String  SUFFIX_DB_READ_POOL_MAX_SIZE = ".pool.maxPoolSize";
	/**
	 * 数据库连接池连接的最大空闲时间
	 */
	public static final String  SUFFIX_DB_READ_POOL_MAX_IDLETIME = ".pool.maxIdleTime";
	/**
	 * 缓存的最大Statements
	 */
	public static final String  SUFFIX_DB_READ_POOL_MAX_STATEMENTS = ".pool.maxStatements";
	/**
	 * 从数据库连接池获取连接的超时时间，为0表示永远不超时，如果超过该时间将抛出SQLException
	 */
	public static final String  SUFFIX_DB_READ_POOL_CHECKOUT_TIMEOUT = ".pool.checkoutTimeout";
	/**
	 * 当创建连接失败时进行重试尝试的间隔
	 */
	public static final String  SUFFIX_DB_READ_POOL_ACQUIRE_RETRY_DELAY = ".pool.acquireRetryDelay";
	/**
	 * 数据库连接建立时，驱动管理器默认是阻塞的，阻塞的时间就是java.sql.DriverManager.setLoginTimeout(int seconds)或者javax.sql.DataSource.setLoginTimeout(int seconds)，c3p0默认是连续尝试(尝试间隔时间是acquireRetryDelay属性决定的间隔)30次
	 */
	public static final String  SUFFIX_DB_READ_POOL_ACQUIRE_RETRY_ATTEMPT = ".pool.acquireRetryAttempt";
	//mybatis数据源
	/**
	 * mybatis xml文件路径
	 */
	public static final String  SUFFIX_DB_MYBATIS_XML_PATH = ".xml.path";
	/**
	 * 
	 * 用于查询注册次数的数据库url
	 */
	public static final String  SUFFIX_DB_MYBATIS_URL = ".acc.url";
	/**
	 * 
	 * 用于查询注册次数的数据库username
	 */
	public static final String  SUFFIX_DB_MYBATIS_USERNAME = ".acc.username";
	/**
	 * 
	 * 用于查询注册次数的数据库password
	 */
	public static final String  SUFFIX_DB_MYBATIS_PWD = ".acc.password";
	//设备注册业务
	/**
	 * 
	 * 年份规则，yyyy
	 */
	public static final String   DEVICE_REGISTER_RULE_YEAR = "device.register.rule.year";
	/**
	 * 
	 * 月份规则，m
	 */
	public static final String   DEVICE_REGISTER_RULE_MONTH = "device.register.rule.month";
	
	/**
	 * 
	 * 日期规则，d
	 */
	public static final String   DEVICE_REGISTER_RULE_DAY = "device.register.rule.day";
	//恢复帐号业务
	/**
	 * 
	 * 管理员短信验证码中随机数的长度
	 */
	public static final String   AUTH_CODE_SMS_LENGTH = "auth.code.sms.length";
	/**
	 * 
	 * 授权码ID中随机数的长度
	 */
	public static final String   AUTH_ID_LENGTH = "authorize.id.length";
	
	/**
	 * 
	 * 授权激活码中随机数的长度
	 */
	public static final String   ACCREDIT_CODE_LENGTH = "accredit.code.length";
	/**
	 * 
	 * 管理员界面验证码内部有效时间(ms)
	 */
	public static final String   AUTH_CODE_INNER_VALID_TIME = "auth.code.inner.valid.time";
	/**
	 * 
	 * 验证码的短信有效时间(ms)
	 */
	public static final String   AUTH_CODE_SMS_VALID_TIME = "auth.code.sms.valid.time";
	/**
	 * 
	 * 授权码ID的有效时间(ms)
	 */
	public static final String   AUTHORIZE_ID_VALID_TIME = "authorize.id.valid.time";
	/**
	 * 
	 * 授权激活码的有效时间(ms)
	 */
	public static final String   ACCREDIT_CODE_VALID_TIME= "accredit.code.valid.time";
	//正则表达式
	/**
	 * 
	 * 系统账号规则正则表达式
	 */
	public static final String   REGEX_ACCOUNT_SYSTEM="regex.account.system";
	/**
	 * 
	 * 手机号码规则正则表达式
	 */
	public static final String   REGEX_MOBILE="regex.account.mobile";
	/**
	 * 
	 * 自定义账号规则正则表达式
	 */
	public static final String   REGEX_ACCOUNT_CUSTOMIZE="regex.account.customize";
	/**
	 * 
	 * 帐号输入错误次数
	 */
	public static final String KEY_LOGIN_FAIL_TIMES = "login.fail.times";
	
	/**
	 * rpc服务名称
	 */
	public static final String RPC_SERVICE_NAMES = "rpc.services";
	/**
	 * First part of a per-service key: RPC_SERVICE_PREFIX + a service name + one of the suffixes
	 * below, with no separator added, because the prefix already ends in "." and each suffix
	 * starts with one; for a name "x" this gives "rpc.x.host". The name itself must contain no
	 * dots, or extra segments appear in the key.
	 */
	public static final String RPC_SERVICE_PREFIX = "rpc.";
	/**
	 * Joined after "rpc." + name to form the host key; this is the same ".host" text as
	 * SUFFIX_DB_READ_HOST, but the two belong to different key families and each is used with its
	 * own prefix.
	 */
	public static final String RPC_SERVICE_SUFFIX_HOST = ".host";
	/**
	 * Port suffix; for example "rpc." + "pms" + ".port" gives "rpc.pms.port", the same string as
	 * PMS_SERVER_PORT, so both routes find one entry in the config file.
	 */
	public static final String RPC_SERVICE_SUFFIX_PORT = ".port";
	/**
	 * Timeout suffix; the generic form gives "rpc.<name>.timeoutMillis", matching the form of
	 * PMS_SERVER_TIMEOUT, so any per-service timeout entry in the config must use this exact
	 * casing to be found.
	 */
	public static final String RPC_SERVICE_SUFFIX_TIMEOUT = ".timeoutMillis";
	/**
	 * 应用的id
	 */
	public static final String APP_ID = "app.id";
	/**
	 * 组队认证验证码错误次数
	 */
	public static final String CHECK_FRIEND_FAIL_TIMES = "check.friend.mobile.fail.times";
	/**
	 * 组队认证验证的最大手机号数量
	 */
	public static final String CHECK_FRIEND_MOBILE_COUNT = "check.friend.mobile.count";
	/**
	 * 恢复帐号接口-->好友认证，验证码错误次数
	 */
	public static final String ACCREDIT_CHECK_FRIEND_MOBILE_FAIL_TIMES = "accredit.check.friend.mobile.fail.times";
	/**
	 * 给一个手机号注册账号的最大次数
	 */
	public static final String MAX_ACCOUNT_GET_TIMES = "account.get.times";
	
	
	
	/**
	 * Bare text "ecss", which is the first segment of every ecss.* key below (for example
	 * "ecss.sync.switch"); unlike those keys it names no single setting and carries no dot. By
	 * contrast, ECSS_PERSON_SYNC, ECSS_EC_SYNC, ECSS_APP_SYNC and ECSS_LOGIN_TYPE_SYNC further
	 * down hold marker words such as "personChange" rather than dotted keys, and COMMA holds a
	 * separator, so those are values to compare or split with, not names to look up.
	 */
	public static final String ECSS_FLAG = "ecss";

	/**
	 * 是否开启单点数据同步
	 */
	public static final String ECSS_SYNC_SWITCH = "ecss.sync.switch"; 
	
	/**
	 * 获取单点系统企业信息接口
	 */
	public static final String ECSS_EC_SYNC_URL = "ecss.ec.sync.url";

	/**
	 * 获取单点系统人员信息接口
	 */
	public static final String ECSS_PERSON_SYNC_URL = "ecss.person.sync.url";

	/**
	 * 单点系统根据手机号获取人员信息接口
	 */
	public static final String ECSS_PERSONINFO_BYMOBILE_URL = "ecss.personInfo.byMobile.url";

	/**
	 * 单点系统根据userID获取人员信息接口
	 */
	public static final String ECSS_PERSONINFO_BYUSERID_URL = "ecss.personInfo.byUserId.url";

	/**
	 * 获取单点系统app接口
	 */
	public static final String ECSS_APP_STATUS_URL = "ecss.app.status.url";

	
	/**
	 * 单点数据同步每批次查询企业信息的个数
	 */
	public static final String ECSS_SYNC_BATCH = "ecss.sync.batch";
	

	/**
	 * ecCode 前缀
	 */
	public static final String ECSS_EC_CODE = "ecss.ec.code";
	
	/**
	 * 逗号分隔符
	 */
	public static final String COMMA = ",";

	/**
	 * 重试次数
	 */
	public static final String ECSS_SYNC_TIMES = "ecss.sync.times";
	
	/**
	 * 间隔时间
	 */
	public static final String ECSS_SYNC_INTERVAL = "ecss.sync.interval";

	/**
	 * 人员数据同步标记
	 */
	public static final String ECSS_PERSON_SYNC = "personChange";

	/**
	 * 企业数据同步标记
	 */
	public static final String ECSS_EC_SYNC = "ecChange";

	/**
	 * 应用数据同步标记
	 */
	public static final String ECSS_APP_SYNC = "appChange";

	/**
	 * 人员登录方式同步标记
	 */
	public static final String ECSS_LOGIN_TYPE_SYNC = "loginType";

	/**
	 * 单点appid
	 */
	public static final String ECSS_GRANT_APPID = "ecss.grant.appid";

	/**
	 * 获取token请求url
	 * 
	 */
	public static final String UAS_GRANT_URL = "uas.grant.url";

	/**
	 * grantType
	 */
	public static final String UAS_GRANT_TYPE = "uas.grant.type";

	/**
	 * 获取token的appid
	 */
	public static final String UAS_GRANT_APPID = "uas.grant.appid";

	/**
	 * 获取Token需要的secret
	 * 
	 */
	public static final String UAS_GRANT_SECRET = "uas.grant.secret";

	/**
	 * 设备同步 secret
	 * 
	 */
	public static final String SYNC_DEVICEIMEI_SECRET = "sync.deviceimei.secret";
	/**
	 * 设备同步的url
	 * 
	 */
	public static final String SYNC_DEVICEIMEI_URL = "sync.deviceimei.url";
	/**
	 * 获取实名认证状态appid
	 */
	public static final String IDENTITY_STATUS_GRANT_APPID = "identitystatus.grant.appid";
	/**
	 * 获取实名认证状态需要的secret
	 * 
	 */
	public static final String IDENTITY_STATUS_GRANT_SCRET = "identitystatus.grant.secret";
	
	
	/**
	 * 消息队列登陆用户名
	 */
	public static final String MQ_LOGIN_NAME = "mq.login.name";
	/**
	 * 消息队列密码
	 */
	public static final String MQ_PWD = "mq.pwd";
	/**
	 * 消息队列地址
	 */
	public static final String MQ_URL = "mq.url";
	/**
	 *消息队列 名
	 */
	public static final String MQ_QUEUE_NAME = "mq.queue.name";
	/**
	 * 阿里大鱼短信机器用户ID
	 */
	public static final String ALI_SMS_ACCESS_KEY_ID = "ali.sms.access.key.id";
	/**
	 * 阿里大鱼短信密码
	 */
	public static final String ALI_SMS_ACCESS_KEY_SECRET = "ali.sms.access.key.secret";
	/**
	 * 阿里大鱼短信签名名称-中国所有运营商
	 */
	public static final String ALI_SMS_SIGN_NAME_CH = "ali.sms.sign.name.ch";
	/**
	 * 阿里大鱼短信签名名称-国际运营商通道
	 */
	public static final String ALI_SMS_SIGN_NAME_EN = "ali.sms.sign.name.en";
	
	/**
	 * 阿里大鱼短信签名名称-中国联通通道
	 */
	public static final String ALI_SMS_CHINAUNICOM_SIGN_NAME_CH = "ali.sms.chinaUnicom.sign.name.ch";
	
	/**
	 * 阿里大鱼短信模版ID-中国所有运营商
	 */
	public static final String ALI_SMS_TEMPLATE_CODE_CH = "ali.sms.template.code.ch";
	/**
	 * 阿里大鱼短信模版ID-国际运营商
	 */
	public static final String ALI_SMS_TEMPLATE_CODE_EN = "ali.sms.template.code.en";
	
	
    /**
	 * 二维码随机数的长度
	 */
	public static final String   QRCODE_LOGIN_ID_LENGTH = "qrcode.login.id.length";
	
	
	/**
	 * 二维码在Redis缓存中的超时时间
	 */
	public static final String REDIS_EXPIRE_QRCODE_LOGIN_INFO="redis.expire.qrcode.login.info";
	
	/*
	 * 七牛对应的key
	 */

	public static final String QINIU_ACCESS_KEY = "qiniu.access.key";
	/**
	 * Paired with QINIU_ACCESS_KEY above; both keys name secret-bearing settings whose values
	 * belong in the config source, while this class only holds the key names.
	 */
	public static final String QINIU_SECRET_KEY = "qiniu.secret.key";
	/**
	 * Key for the bucket name setting, part of the same "qiniu." group as the access keys, so
	 * these settings are kept together under one prefix in the config file.
	 */
	public static final String QINIU_BUCKET = "qiniu.bucket";
	/**
	 * The key text is "qiniu.callbakurl", spelled exactly so; a config entry must use this
	 * spelling, and a different spelling such as "callbackurl" would not be found through this
	 * constant.
	 */
	public static final String QINIU_CALLBACK_URL = "qiniu.callbakurl";
	/**
	 * Key for a "qiniu.dfs.url" setting; it is separate from the callback key above, so each of
	 * the two URLs is set as its own entry in the config file.
	 */
	public static final String QINIU_DFS_URL = "qiniu.dfs.url";
	
	/**
	 * Key "platform.name"; it has no group prefix, so it sits at the top level of the key names,
	 * like "app.id" and "app.code".
	 */
	public static final String PLATFORM_NAME = "platform.name";
	/**
	 * Written "final static" rather than "static final"; Java treats the two orders the same, so
	 * this is a compile-time constant like the other final fields. The key names the address
	 * setting for RocketMQ and is separate from the mq.* keys above.
	 */
	public final static String ROCKETMQ_ADDR = "rocketmq.addr";  
	
	/**
	 * Key "transfer.addr", the last field of the class; like ROCKETMQ_ADDR it is a single address
	 * key rather than a host and port pair, so any host:port split is left to the code that reads
	 * the value.
	 */
	public static final String TRANSFER_ADDR = "transfer.addr";
}
