/*
 * Starts the Spring application as a Eureka server, scanning components under com.rennozo.diagon,
 * a wider base package than its own.
 */
package com.rennozo.diagon.serviceregisty;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.netflix.eureka.server.EnableEurekaServer;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@EnableEurekaServer
@ComponentScan("com.rennozo.diagon")
public class ServiceRegistyApplication {

    public static void main(String[] args) {
        SpringApplication.run(ServiceRegistyApplication.class, args);
    }

}
