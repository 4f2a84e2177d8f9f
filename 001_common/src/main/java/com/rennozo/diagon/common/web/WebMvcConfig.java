/*
 * Registers RequestTimingInterceptor with Spring MVC, so every handled request passes through it.
 */
package com.rennozo.diagon.common.web;

import com.rennozo.diagon.common.monitor.RequestTimingInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/**
 * 配置WEB
 */
@Configuration
public class WebMvcConfig extends WebMvcConfigurerAdapter {
    @Autowired
    RequestTimingInterceptor requestTimingInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // With no path patterns given, the interceptor applies to all mapped requests.
        registry.addInterceptor(requestTimingInterceptor);
    }

}
