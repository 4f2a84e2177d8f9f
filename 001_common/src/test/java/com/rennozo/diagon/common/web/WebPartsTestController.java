/*
 * Serves fixed endpoints under /t for WebPartsTest, so its advice, aspect and metric checks have
 * each return value and exception type to work on.
 */
package com.rennozo.diagon.common.web;

import com.rennozo.diagon.common.exception.CheckException;
import com.rennozo.diagon.common.exception.CommonErrorCode;
import com.rennozo.diagon.common.exception.ParameterValidateException;
import com.rennozo.diagon.common.exception.ResourceNotFoundException;

import feign.Feign;
import feign.RequestLine;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The host app's part in the web tests: a controller whose methods throw or return what each
 * case needs.
 */
@RestController
@RequestMapping("/t")
public class WebPartsTestController {

    interface RemoteCheck {
        @RequestLine("GET /t/check")
        String check();
    }

    /**
     * local.server.port holds the random port the test server was given.
     */
    @Autowired
    private Environment env;

    @RequestMapping("/ok")
    public String ok() {
        return "ok";
    }

    @RequestMapping("/null")
    public String returnsNull() {
        // This is the null return that the controller aspect is expected to refuse.
        return null;
    }

    @RequestMapping("/object")
    public Object returnsObject() {
        return new Object();
    }

    @RequestMapping("/check")
    public String check() {
        // "id 7" is the detail that shows up in brackets in the error text.
        throw new CheckException(this, CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR, "id 7");
    }

    /** Calls /t/check of this same app through a feign-core client, as another service would. */
    @RequestMapping("/feign")
    public String feign() {
        // A new default feign client is built on every call. Its 400 failure must come back out as
        // the same 40001 response.
        return Feign.builder().target(RemoteCheck.class, "http://127.0.0.1:" + env.getProperty("local.server.port")).check();
    }

    @RequestMapping("/illegal")
    public String illegal() {
        throw new IllegalStateException("boom");
    }

    @RequestMapping("/param")
    public String param() {
        throw new ParameterValidateException("startDate", "must be yyyyMMdd");
    }

    @RequestMapping("/missing")
    public String missing() {
        throw new ResourceNotFoundException("Fund", "code", "000001");
    }

    @RequestMapping("/checked")
    public String checked() throws Exception {
        throw new Exception("checked failure");
    }
}
