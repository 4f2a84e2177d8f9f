package com.rennozo.diagon.common;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

/**
 * Component scanning covers all of com.rennozo.diagon, not only this class's own package.
 */
@SpringBootApplication
@ComponentScan("com.rennozo.diagon")
public class MockMainClazz {

	public static void main(String[] args) {
		SpringApplication.run(MockMainClazz.class, args);
	}
}
