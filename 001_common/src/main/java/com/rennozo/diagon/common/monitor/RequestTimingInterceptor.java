package com.rennozo.diagon.common.monitor;

import io.prometheus.client.Histogram;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.HandlerMapping;

/**
 * Times every request handled by Spring MVC into a histogram of the Prometheus default registry,
 * labelled by method, matched path pattern and status.
 */
@Component
public class RequestTimingInterceptor implements HandlerInterceptor {

    private static final String START_TIME_ATTRIBUTE = RequestTimingInterceptor.class.getName() + ".startTime";

    private static final Histogram REQUEST_LATENCY_SECONDS = Histogram.build()
            .name("http_request_latency_seconds")
            .labelNames("method", "handler", "status")
            .help("latency of the requests handled by Spring MVC")
            .register();

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        request.setAttribute(START_TIME_ATTRIBUTE, System.nanoTime());
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        Object startTime = request.getAttribute(START_TIME_ATTRIBUTE);
        if (startTime == null) {
            return;
        }
        // The matched pattern, e.g. "/users/{id}", keeps one series per handler, not per URL.
        Object pattern = request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);
        String handlerLabel = pattern != null ? pattern.toString() : request.getRequestURI();
        REQUEST_LATENCY_SECONDS.labels(request.getMethod(), handlerLabel, String.valueOf(response.getStatus()))
                .observe((System.nanoTime() - (Long) startTime) / 1e9);
    }
}
