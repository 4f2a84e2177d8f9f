package com.rennozo.diagon.common.monitor;

import io.prometheus.client.exporter.MetricsServlet;

import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Serves the Prometheus default registry, which RequestTimingInterceptor and the registry's
 * monitor write to, in the Prometheus text format at /prometheus.
 */
@Configuration
public class PrometheusMetricsConfig {

    @Bean
    public ServletRegistrationBean<MetricsServlet> prometheusMetricsServlet() {
        return new ServletRegistrationBean<>(new MetricsServlet(), "/prometheus");
    }
}
