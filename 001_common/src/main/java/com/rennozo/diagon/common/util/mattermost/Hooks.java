package com.rennozo.diagon.common.util.mattermost;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The payload of an incoming webhook. A null channel is left out, so the webhook's own default
 * channel is used.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Hooks {

    private String channel;

    private String text;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
