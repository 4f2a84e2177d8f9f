/*
 * Sends text to a Mattermost incoming webhook as a form post whose single "payload" field holds
 * the JSON of a Hooks object. A null channel leaves the target to the webhook's own setting.
 */
package com.rennozo.diagon.common.util.mattermost;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 发送hooks到指定频道. The webhook URL is the setting mattermost.hooks.url, shipped in
 * mattermost.properties.
 */
@Service
@PropertySource("classpath:mattermost.properties")
public class HooksService {

    private static final Logger logger = LoggerFactory.getLogger(HooksService.class);

    /**
     * Resolved from mattermost.properties at startup; a missing key stops the bean from being
     * created.
     */
    @Value("${mattermost.hooks.url}")
    private String hooksUrl;

    /**
     * Posts the text to the webhook's own default channel.
     */
    public void sendHooksToChannel(String text) {
        sendHooks(text, null);
    }

    public void sendHooks(String text, String channel) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
        Hooks hooks = new Hooks();
        hooks.setChannel(channel);
        hooks.setText(text);
        // A new ObjectMapper and RestTemplate are built on every call, and no state is kept
        // between sends.
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            String json = objectMapper.writeValueAsString(hooks);
            map.add("payload", json);
            HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(map, headers);


            RestTemplate restTemplate = new RestTemplate();
            // The response body is ignored. With RestTemplate's default error handler, a 4xx or
            // 5xx reply throws and lands in the catch below.
            restTemplate.postForEntity(hooksUrl, request,
                    String.class);
            logger.info("hooks已经发送。");
        } catch (Exception e) {
            // Every failure, whether serialization, network or HTTP status, is logged and
            // swallowed, so callers never learn that a send failed.
            logger.error("发送hooks时发生异常！", e);
        }
    }
}
