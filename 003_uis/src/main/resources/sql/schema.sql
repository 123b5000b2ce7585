-- UIS database: the tables the SQL of DbReader, DbWriter and the IAccExtOperation mapper uses, and
-- the stored procedures they call. scripts/services.sh loads it on every run, so every statement
-- can run again (CREATE TABLE IF NOT EXISTS, DROP PROCEDURE IF EXISTS).
-- Each procedure ends with one SELECT of its status, the only result set it returns:
-- 1 ok, -1 database exception, -2 parameter error, -3 not saved (DbWriter.checkResult);
-- accredis_device returns the device id, the third-account ones 0 for ok (AccountDeviceInfoOperator).
SET NAMES utf8mb4;

-- accounts ----------------------------------------------------------------------------------
CREATE TABLE IF NOT EXISTS t_account (
  n_id           BIGINT       NOT NULL AUTO_INCREMENT,
  c_account      VARCHAR(64)  NOT NULL,            -- system account (from the account generator)
  c_password     VARCHAR(128) NULL,                -- SM3 digest
  c_alias        VARCHAR(64)  NULL,                -- customize account
  c_nick_name    VARCHAR(128) NULL,
  c_simple_spell VARCHAR(128) NULL,
  c_spell        VARCHAR(512) NULL,
  c_avatar_id    VARCHAR(128) NULL,
  c_thumbnail_id VARCHAR(128) NULL,
  n_status       INT          NOT NULL DEFAULT 0,  -- AccountStatus: -1 logout, 0 register, 1 normal, 2 pause, 3 freeze
  n_identify     BIGINT       NULL,                -- change marker from the id generator
  n_platform     INT          NULL,
  PRIMARY KEY (n_id),
  UNIQUE KEY uk_account (c_account),
  KEY idx_alias (c_alias)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_account_extention (
  n_account_id        BIGINT NOT NULL,             -- t_account.n_id
  n_register_time     BIGINT NULL,                 -- times in ms
  n_first_login_time  BIGINT NULL,
  n_last_login_time   BIGINT NULL,
  n_login_fail_times  INT    NULL DEFAULT 0,
  n_account_get_times INT    NULL DEFAULT 0,
  PRIMARY KEY (n_account_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_account_mails (
  n_account_id BIGINT       NOT NULL,
  c_mail       VARCHAR(128) NULL,
  KEY idx_account (n_account_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_account_mobiles (     -- one mobile an account, one account a mobile
  n_account_id BIGINT      NOT NULL,
  c_mobile     VARCHAR(32) NOT NULL,               -- e.g. +86-13800000000
  n_time       BIGINT      NULL,
  source_type  INT         NULL,                   -- 1 bound in UIS, 2 from the ECSS sync
  UNIQUE KEY uk_mobile (c_mobile),
  UNIQUE KEY uk_account (n_account_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- devices (card number = chip id, sn = certificate serial) ---------------------------------
CREATE TABLE IF NOT EXISTS t_device (
  n_id      BIGINT       NOT NULL AUTO_INCREMENT,
  c_card_no VARCHAR(64)  NOT NULL,
  c_sn      VARCHAR(128) NULL,
  n_time    BIGINT       NULL,
  PRIMARY KEY (n_id),
  KEY idx_card_no (c_card_no),
  KEY idx_sn (c_sn)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_account_device (
  n_id          BIGINT       NOT NULL AUTO_INCREMENT,
  n_account_id  BIGINT       NULL,
  n_device_id   BIGINT       NULL,
  c_device_name VARCHAR(128) NULL,
  n_time        BIGINT       NULL,
  PRIMARY KEY (n_id),
  KEY idx_account (n_account_id),
  KEY idx_device (n_device_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_account_device_imei (
  c_account VARCHAR(64) NOT NULL,
  c_card_no VARCHAR(64) NOT NULL,
  c_imei    VARCHAR(64) NOT NULL,
  n_time    BIGINT      NULL,
  KEY idx_account (c_account),
  KEY idx_card_no (c_card_no),
  KEY idx_imei (c_imei)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_device_register_record (
  c_account VARCHAR(64) NOT NULL,
  c_card_no VARCHAR(64) NOT NULL,
  n_time    BIGINT      NULL,
  KEY idx_account (c_account)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_device_register_record_v1 (
  c_account VARCHAR(64) NOT NULL,
  c_card_no VARCHAR(64) NOT NULL,
  KEY idx_account (c_account),
  KEY idx_card_no (c_card_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- third-party (ECSS enterprise) data --------------------------------------------------------
CREATE TABLE IF NOT EXISTS t_account_cert_ecss_thirdparty (
  c_account     VARCHAR(64)  NOT NULL,
  c_card_no     VARCHAR(64)  NULL,
  c_cert_sn     VARCHAR(128) NULL,
  n_time        BIGINT       NULL,
  t_device_name VARCHAR(128) NULL,
  KEY idx_account (c_account),
  KEY idx_cert_sn (c_cert_sn)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- a UIS account's third-party account: ECSS persons (c_type 'ecss') and imported ones
CREATE TABLE IF NOT EXISTS t_person_ecss_thirdparty (
  c_thirdparty_id      BIGINT      NULL,           -- ECSS person id
  c_thirdparty_account VARCHAR(64) NULL,
  c_account            VARCHAR(64) NOT NULL,
  c_type               VARCHAR(16) NOT NULL,
  n_time               BIGINT      NULL,
  last_update_status   BIGINT      NULL,           -- person sync cursor
  ec_code              VARCHAR(64) NULL,           -- t_ec_info.c_code
  c_active_status      INT         NULL DEFAULT 0, -- 0 active, 1 app closed for the enterprise
  KEY idx_account (c_account),
  KEY idx_third_id (c_type, c_thirdparty_id),
  KEY idx_third_account (c_type, c_thirdparty_account),
  KEY idx_ec_code (ec_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_account_ecss_thirdparty (
  c_thirdparty_id      BIGINT      NULL,
  c_thirdparty_account VARCHAR(64) NULL,
  c_account            VARCHAR(64) NOT NULL,
  c_type               VARCHAR(16) NULL,
  n_time               BIGINT      NULL,
  last_update_status   BIGINT      NULL,
  ec_code              VARCHAR(64) NULL,
  KEY idx_account (c_account)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_ec_info (
  c_code                    VARCHAR(64)   NOT NULL,              -- enterprise code (numeric text)
  c_name                    VARCHAR(256)  NULL,
  c_link_man                VARCHAR(64)   NULL,
  c_mobile                  VARCHAR(32)   NULL,
  c_phone                   VARCHAR(32)   NULL,
  c_email                   VARCHAR(128)  NULL,
  c_fax_code                VARCHAR(32)   NULL,
  c_post_code               VARCHAR(16)   NULL,
  c_address                 VARCHAR(512)  NULL,
  n_time                    BIGINT        NULL,
  c_note                    VARCHAR(1024) NULL,
  n_charge_flag             INT           NULL,
  n_charge_mode             INT           NULL,
  n_last_update_type        INT           NULL,                  -- 1 add, 2 update, 3 delete
  n_last_update_status      BIGINT        NULL,                  -- enterprise sync cursor
  n_sync_status             INT           NULL,                  -- 1 data sync on
  n_authorize_status        INT           NOT NULL DEFAULT 0,    -- 0 unified (ECSS) login
  n_appchange_status        INT           NOT NULL DEFAULT 0,    -- 0 app open, 1 closed
  n_check_imei_flag         INT           NOT NULL DEFAULT 0,    -- 0 IMEI checked at login
  n_watermark_switch_status INT           NULL,
  PRIMARY KEY (c_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_update_password_cycle (
  ec_code     VARCHAR(64) NOT NULL,
  cycle_time  BIGINT      NULL,
  create_time BIGINT      NULL,
  PRIMARY KEY (ec_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_last_update_password_time (
  c_account        VARCHAR(64) NOT NULL,
  last_update_time BIGINT      NULL,
  PRIMARY KEY (c_account)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- stored procedures -------------------------------------------------------------------------
DELIMITER //

-- DbReader.getDeviceInfo(cardNo): one row, one column, JSON {n_id, c_sn, n_time}; no row if unknown
DROP PROCEDURE IF EXISTS p_get_device_info //
CREATE PROCEDURE p_get_device_info(IN p_card_no VARCHAR(64))
BEGIN
  SELECT JSON_OBJECT('n_id', n_id, 'c_sn', c_sn, 'n_time', n_time)
    FROM t_device WHERE c_card_no = p_card_no ORDER BY n_id DESC LIMIT 1;
END //

-- DbWriter.updateAccountInfo: the account's fields and its login counters
DROP PROCEDURE IF EXISTS update_accountinfo //
CREATE PROCEDURE update_accountinfo(IN p_nick VARCHAR(128), IN p_simple_spell VARCHAR(128),
    IN p_spell VARCHAR(512), IN p_avatar VARCHAR(128), IN p_thumbnail VARCHAR(128), IN p_status INT,
    IN p_identify BIGINT, IN p_account_id BIGINT, IN p_first_login BIGINT, IN p_last_login BIGINT,
    IN p_fail_times INT, IN p_get_times INT)
proc: BEGIN
  DECLARE EXIT HANDLER FOR SQLEXCEPTION BEGIN ROLLBACK; SELECT -1; END;
  IF NOT EXISTS (SELECT 1 FROM t_account WHERE n_id = p_account_id) THEN
    SELECT -2; LEAVE proc;
  END IF;
  START TRANSACTION;
  UPDATE t_account SET c_nick_name = p_nick, c_simple_spell = p_simple_spell, c_spell = p_spell,
         c_avatar_id = p_avatar, c_thumbnail_id = p_thumbnail, n_status = p_status, n_identify = p_identify
   WHERE n_id = p_account_id;
  UPDATE t_account_extention SET n_first_login_time = p_first_login, n_last_login_time = p_last_login,
         n_login_fail_times = p_fail_times, n_account_get_times = p_get_times
   WHERE n_account_id = p_account_id;
  COMMIT;
  SELECT 1;
END //

-- DbWriter.accredisDevice: binds the device (made if new) to the account, first unbinding all the
-- account's devices when p_del_all = 1; returns the device id
DROP PROCEDURE IF EXISTS accredis_device //
CREATE PROCEDURE accredis_device(IN p_account_id BIGINT, IN p_card_no VARCHAR(64), IN p_sn VARCHAR(128),
    IN p_device_name VARCHAR(128), IN p_time BIGINT, IN p_del_all INT)
proc: BEGIN
  DECLARE v_device_id BIGINT DEFAULT NULL;
  DECLARE EXIT HANDLER FOR SQLEXCEPTION BEGIN ROLLBACK; SELECT -1; END;
  IF p_card_no IS NULL OR NOT EXISTS (SELECT 1 FROM t_account WHERE n_id = p_account_id) THEN
    SELECT -2; LEAVE proc;
  END IF;
  START TRANSACTION;
  IF p_del_all = 1 THEN
    DELETE FROM t_account_device WHERE n_account_id = p_account_id;
  END IF;
  SELECT MAX(n_id) INTO v_device_id FROM t_device WHERE c_card_no = p_card_no;
  IF v_device_id IS NULL THEN
    INSERT INTO t_device (c_card_no, c_sn, n_time) VALUES (p_card_no, p_sn, p_time);
    SET v_device_id = LAST_INSERT_ID();
  END IF;
  IF EXISTS (SELECT 1 FROM t_account_device WHERE n_account_id = p_account_id AND n_device_id = v_device_id) THEN
    UPDATE t_account_device SET c_device_name = p_device_name, n_time = p_time
     WHERE n_account_id = p_account_id AND n_device_id = v_device_id;
  ELSE
    INSERT INTO t_account_device (n_account_id, n_device_id, c_device_name, n_time)
         VALUES (p_account_id, v_device_id, p_device_name, p_time);
  END IF;
  COMMIT;
  SELECT v_device_id;
END //

-- DbWriter.saveLoginDevice(identify, time, cardNo, sn, deviceName, n_id, accountId): a login that
-- makes the account normal: status 1, new identify, first/last login time, no failures, and the
-- device (made if new) bound to it. n_id is the same account id as the cached bean holds.
DROP PROCEDURE IF EXISTS save_LoginDevice //
CREATE PROCEDURE save_LoginDevice(IN p_identify BIGINT, IN p_time BIGINT, IN p_card_no VARCHAR(64),
    IN p_sn VARCHAR(128), IN p_device_name VARCHAR(128), IN p_n_id BIGINT, IN p_account_id BIGINT)
proc: BEGIN
  DECLARE v_device_id BIGINT DEFAULT NULL;
  DECLARE EXIT HANDLER FOR SQLEXCEPTION BEGIN ROLLBACK; SELECT -1; END;
  IF p_card_no IS NULL OR NOT EXISTS (SELECT 1 FROM t_account WHERE n_id = p_account_id) THEN
    SELECT -2; LEAVE proc;
  END IF;
  START TRANSACTION;
  UPDATE t_account SET n_status = 1, n_identify = p_identify WHERE n_id = p_account_id;
  UPDATE t_account_extention SET n_first_login_time = p_time, n_last_login_time = p_time, n_login_fail_times = 0
   WHERE n_account_id = p_account_id;
  SELECT MAX(n_id) INTO v_device_id FROM t_device WHERE c_card_no = p_card_no;
  IF v_device_id IS NULL THEN
    INSERT INTO t_device (c_card_no, c_sn, n_time) VALUES (p_card_no, p_sn, p_time);
    SET v_device_id = LAST_INSERT_ID();
  END IF;
  IF NOT EXISTS (SELECT 1 FROM t_account_device WHERE n_account_id = p_account_id AND n_device_id = v_device_id) THEN
    INSERT INTO t_account_device (n_account_id, n_device_id, c_device_name, n_time)
         VALUES (p_account_id, v_device_id, p_device_name, p_time);
  END IF;
  COMMIT;
  SELECT 1;
END //

-- DbWriter.saveAccountDeviceInfo: registers an account on a device (account, its extention,
-- the device if new, the binding and the device's register record)
DROP PROCEDURE IF EXISTS p_user_register_business //
CREATE PROCEDURE p_user_register_business(IN p_account VARCHAR(64), IN p_password VARCHAR(128),
    IN p_nick VARCHAR(128), IN p_simple_spell VARCHAR(128), IN p_spell VARCHAR(512), IN p_avatar VARCHAR(128),
    IN p_thumbnail VARCHAR(128), IN p_status INT, IN p_identify BIGINT, IN p_time BIGINT,
    IN p_card_no VARCHAR(64), IN p_sn VARCHAR(128), IN p_device_name VARCHAR(128))
proc: BEGIN
  DECLARE v_account_id BIGINT;
  DECLARE v_device_id BIGINT DEFAULT NULL;
  DECLARE EXIT HANDLER FOR SQLEXCEPTION BEGIN ROLLBACK; SELECT -1; END;
  IF EXISTS (SELECT 1 FROM t_account WHERE c_account = p_account) THEN
    SELECT -3; LEAVE proc;
  END IF;
  START TRANSACTION;
  INSERT INTO t_account (c_account, c_password, c_nick_name, c_simple_spell, c_spell, c_avatar_id,
                         c_thumbnail_id, n_status, n_identify)
       VALUES (p_account, p_password, p_nick, p_simple_spell, p_spell, p_avatar, p_thumbnail, p_status, p_identify);
  SET v_account_id = LAST_INSERT_ID();
  INSERT INTO t_account_extention (n_account_id, n_register_time) VALUES (v_account_id, p_time);
  SELECT MAX(n_id) INTO v_device_id FROM t_device WHERE c_card_no = p_card_no;
  IF v_device_id IS NULL THEN
    INSERT INTO t_device (c_card_no, c_sn, n_time) VALUES (p_card_no, p_sn, p_time);
    SET v_device_id = LAST_INSERT_ID();
  END IF;
  INSERT INTO t_account_device (n_account_id, n_device_id, c_device_name, n_time)
       VALUES (v_account_id, v_device_id, p_device_name, p_time);
  INSERT INTO t_device_register_record (c_account, c_card_no, n_time) VALUES (p_account, p_card_no, p_time);
  COMMIT;
  SELECT 1;
END //

-- DbWriter.bindMobile: the mobile becomes the account's (replacing its old one); -3 if another
-- account holds it
DROP PROCEDURE IF EXISTS bind_mobile //
CREATE PROCEDURE bind_mobile(IN p_account_id BIGINT, IN p_mobile VARCHAR(32), IN p_time BIGINT, IN p_identify BIGINT)
proc: BEGIN
  DECLARE EXIT HANDLER FOR SQLEXCEPTION BEGIN ROLLBACK; SELECT -1; END;
  IF p_mobile IS NULL OR NOT EXISTS (SELECT 1 FROM t_account WHERE n_id = p_account_id) THEN
    SELECT -2; LEAVE proc;
  END IF;
  IF EXISTS (SELECT 1 FROM t_account_mobiles WHERE c_mobile = p_mobile AND n_account_id <> p_account_id) THEN
    SELECT -3; LEAVE proc;
  END IF;
  START TRANSACTION;
  DELETE FROM t_account_mobiles WHERE n_account_id = p_account_id;
  INSERT INTO t_account_mobiles (n_account_id, c_mobile, n_time, source_type) VALUES (p_account_id, p_mobile, p_time, 1);
  UPDATE t_account SET n_identify = p_identify WHERE n_id = p_account_id;
  COMMIT;
  SELECT 1;
END //

-- DbWriter.forceBindMobile(curAccountId, oldAccountId, curIdentify, oldIdentify, mobile, oldMobile, time):
-- the mobile moves from the old account to the current one, whose own mobile (oldMobile) is dropped
DROP PROCEDURE IF EXISTS force_bind_mobile //
CREATE PROCEDURE force_bind_mobile(IN p_cur_account_id BIGINT, IN p_old_account_id BIGINT,
    IN p_cur_identify BIGINT, IN p_old_identify BIGINT, IN p_mobile VARCHAR(32), IN p_old_mobile VARCHAR(32),
    IN p_time BIGINT)
proc: BEGIN
  DECLARE EXIT HANDLER FOR SQLEXCEPTION BEGIN ROLLBACK; SELECT -1; END;
  IF p_mobile IS NULL OR NOT EXISTS (SELECT 1 FROM t_account WHERE n_id = p_cur_account_id) THEN
    SELECT -2; LEAVE proc;
  END IF;
  START TRANSACTION;
  DELETE FROM t_account_mobiles
   WHERE c_mobile = p_mobile OR n_account_id = p_cur_account_id OR c_mobile = p_old_mobile;
  INSERT INTO t_account_mobiles (n_account_id, c_mobile, n_time, source_type) VALUES (p_cur_account_id, p_mobile, p_time, 1);
  UPDATE t_account SET n_identify = p_cur_identify WHERE n_id = p_cur_account_id;
  UPDATE t_account SET n_identify = p_old_identify WHERE n_id = p_old_account_id;
  COMMIT;
  SELECT 1;
END //

-- DbWriter.unbindMobile(mobile, account, identify): the account no longer has the mobile
DROP PROCEDURE IF EXISTS unbind_mobile //
CREATE PROCEDURE unbind_mobile(IN p_mobile VARCHAR(32), IN p_account VARCHAR(64), IN p_identify BIGINT)
proc: BEGIN
  DECLARE v_account_id BIGINT DEFAULT NULL;
  DECLARE EXIT HANDLER FOR SQLEXCEPTION BEGIN ROLLBACK; SELECT -1; END;
  SELECT n_id INTO v_account_id FROM t_account WHERE c_account = p_account;
  IF p_mobile IS NULL OR v_account_id IS NULL THEN
    SELECT -2; LEAVE proc;
  END IF;
  START TRANSACTION;
  DELETE FROM t_account_mobiles WHERE c_mobile = p_mobile AND n_account_id = v_account_id;
  UPDATE t_account SET n_identify = p_identify WHERE n_id = v_account_id;
  COMMIT;
  SELECT 1;
END //

-- DbWriter.atompModifyMobile(accountId, mobile, time, identify): the account's mobile becomes this
-- one; -3 if another account holds it, as in bind_mobile
DROP PROCEDURE IF EXISTS update_account_mobile //
CREATE PROCEDURE update_account_mobile(IN p_account_id BIGINT, IN p_mobile VARCHAR(32), IN p_time BIGINT, IN p_identify BIGINT)
BEGIN
  CALL bind_mobile(p_account_id, p_mobile, p_time, p_identify);
END //

-- mapper saveThirdAccount: a new account (with its extention) for a third-party account; 0 = saved
DROP PROCEDURE IF EXISTS p_save_third_account //
CREATE PROCEDURE p_save_third_account(IN p_account VARCHAR(64), IN p_password VARCHAR(128),
    IN p_nick VARCHAR(128), IN p_simple_spell VARCHAR(128), IN p_spell VARCHAR(512), IN p_avatar VARCHAR(128),
    IN p_thumbnail VARCHAR(128), IN p_status INT, IN p_identify BIGINT, IN p_third_account VARCHAR(64),
    IN p_third_type VARCHAR(16), IN p_time BIGINT)
proc: BEGIN
  DECLARE v_account_id BIGINT;
  DECLARE EXIT HANDLER FOR SQLEXCEPTION BEGIN ROLLBACK; SELECT -1; END;
  IF p_third_account IS NULL OR p_third_type IS NULL THEN
    SELECT -2; LEAVE proc;
  END IF;
  IF EXISTS (SELECT 1 FROM t_account WHERE c_account = p_account)
     OR EXISTS (SELECT 1 FROM t_person_ecss_thirdparty WHERE c_type = p_third_type AND c_thirdparty_account = p_third_account) THEN
    SELECT -3; LEAVE proc;
  END IF;
  START TRANSACTION;
  INSERT INTO t_account (c_account, c_password, c_nick_name, c_simple_spell, c_spell, c_avatar_id,
                         c_thumbnail_id, n_status, n_identify)
       VALUES (p_account, p_password, p_nick, p_simple_spell, p_spell, p_avatar, p_thumbnail, p_status, p_identify);
  SET v_account_id = LAST_INSERT_ID();
  INSERT INTO t_account_extention (n_account_id, n_register_time) VALUES (v_account_id, p_time);
  INSERT INTO t_person_ecss_thirdparty (c_thirdparty_account, c_account, c_type, n_time)
       VALUES (p_third_account, p_account, p_third_type, p_time);
  COMMIT;
  SELECT 0;
END //

-- mapper delThirdAccount: the account gets the given (logout) status and loses its third-party
-- account; 0 = done
DROP PROCEDURE IF EXISTS p_del_third_account //
CREATE PROCEDURE p_del_third_account(IN p_account VARCHAR(64), IN p_status INT, IN p_third_account VARCHAR(64),
    IN p_third_type VARCHAR(16))
proc: BEGIN
  DECLARE EXIT HANDLER FOR SQLEXCEPTION BEGIN ROLLBACK; SELECT -1; END;
  IF NOT EXISTS (SELECT 1 FROM t_person_ecss_thirdparty
                  WHERE c_account = p_account AND c_type = p_third_type AND c_thirdparty_account = p_third_account) THEN
    SELECT -3; LEAVE proc;
  END IF;
  START TRANSACTION;
  UPDATE t_account SET n_status = p_status WHERE c_account = p_account;
  DELETE FROM t_person_ecss_thirdparty
   WHERE c_account = p_account AND c_type = p_third_type AND c_thirdparty_account = p_third_account;
  COMMIT;
  SELECT 0;
END //

DELIMITER ;
