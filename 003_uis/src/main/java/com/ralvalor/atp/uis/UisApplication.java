/*
 * Starts the Spring Boot application with DataSourceAutoConfiguration excluded, so Boot builds no
 * JDBC DataSource from its own settings.
 */
package com.ralvalor.atp.uis;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;

@SpringBootApplication(exclude = {DataSourceAutoConfiguration.class})
public class UisApplication {

    public static void main(String[] args) {
        SpringApplication.run(UisApplication.class, args);
    }
}
