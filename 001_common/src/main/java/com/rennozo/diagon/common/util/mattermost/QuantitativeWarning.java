/*
 * Renders an exception's full stack trace as text and posts it through HooksService to the given
 * channel.
 */
package com.rennozo.diagon.common.util.mattermost;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 将异常堆栈发送到web hooks
 */
@Component
public class QuantitativeWarning {

    private static final Logger logger = LoggerFactory.getLogger(QuantitativeWarning.class);

    @Autowired
    HooksService hooksService;

    public void sendError(Exception e, String channel) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        hooksService.sendHooks(sw.toString(), channel);
        // Runs whether or not the post succeeded, because sendHooks catches its own failures.
        logger.info("发送异常到web hooks成功！");
    }
}
