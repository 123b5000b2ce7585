/*
 * Exposes the uis.properties file through Spring's Environment. @PropertySource registers the
 * file, and the getters read through env, so a higher-priority source such as a system property
 * overrides the file's value. getDataSourceProperties instead reloads the file directly and
 * overlays each of its keys with the Environment's value. This yields a Properties set that agrees
 * with getString for those keys.
 */
package com.ralvalor.atp.uis.config;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * UIS配置项: 读取classpath上的 uis.properties (键见 ConfigKeys), 登记为Spring的属性源;
 * 系统属性或命令行参数 (--key=value) 可覆盖其中的值。
 */
@Configuration
@PropertySource("classpath:" + Config.FILE_NAME)
public class Config {
    private static Logger logger = LoggerFactory.getLogger(Config.class);

    public static final String FILE_NAME = "uis.properties";

    /**
     * Injected by Spring through the constructor; every lookup goes through it.
     */
    private final Environment env;

    public Config(Environment env) {
        this.env = env;
    }

    /**
     * 字符串配置项, 不存在时为null
     */
    public String getString(String key) {
        return env.getProperty(key);
    }

    public String getString(String key, String defaultValue) {
        return env.getProperty(key, defaultValue);
    }

    /**
     * 整数配置项, 不存在或不是整数时为0 (各开关以0表示关闭)
     */
    public int getInt(String key) {
        String value = env.getProperty(key);
        if (value == null) {
            return 0;
        }
        try {
            // Trimming lets a value such as " 5 " parse as 5, while " five " gives 0 with a
            // warning.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            logger.warn("[{}] configure data is not an int! {} = {}", "Config.getInt", key, value);
            return 0;
        }
    }

    /**
     * MyBatis配置文件 (db.read.xml.path / db.write.xml.path) 中 ${...} 占位符的取值, 即配置文件的全部键
     * (值与 getString 相同); 读取失败时为null
     */
    public Properties getDataSourceProperties() {
        try {
            Properties properties = PropertiesLoaderUtils.loadProperties(new ClassPathResource(FILE_NAME));
            for (String key : properties.stringPropertyNames()) {
                // Only keys that appear in the file are overlaid. Keys defined only as system
                // properties or arguments are not added to the result.
                properties.setProperty(key, env.getProperty(key, properties.getProperty(key)));
            }
            return properties;
        } catch (IOException e) {
            logger.error("[{}] loading {} fail! detail:{}", "Config.getDataSourceProperties", FILE_NAME, e.getMessage());
            return null;
        }
    }
}
