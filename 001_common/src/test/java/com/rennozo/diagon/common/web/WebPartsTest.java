/*
 * Boots MockMainClazz on a random port and calls the WebPartsTestController endpoints through
 * TestRestTemplate. It checks status codes, the JSON error bodies, the timing log line, the
 * Prometheus metrics page, and the warnings posted to a webhook. The hooks URL property points at
 * a WebhookReceiver that is created before the context starts and shared by all tests. Clearing it
 * before each test means next() only returns posts made by the running test.
 */
package com.rennozo.diagon.common.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennozo.diagon.common.MockMainClazz;
import com.rennozo.diagon.common.util.mattermost.HooksService;
import com.rennozo.diagon.common.util.mattermost.QuantitativeWarning;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest(classes = MockMainClazz.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class WebPartsTest {

    static WebhookReceiver webhook;

    @DynamicPropertySource
    static void webhookUrl(DynamicPropertyRegistry registry) throws Exception {
        webhook = new WebhookReceiver();
        // The method reference means the URL is read when the property is resolved. The receiver
        // has already started, so its port is known.
        registry.add("mattermost.hooks.url", webhook::url);
    }

    @Autowired
    TestRestTemplate rest;

    @Autowired
    HooksService hooksService;

    @Autowired
    QuantitativeWarning quantitativeWarning;

    @BeforeEach
    void clearWebhook() {
        // Without this, a warning left over from an earlier test would be the first one returned
        // by next().
        webhook.clear();
    }

    Map<?, ?> body(ResponseEntity<String> response) throws Exception {
        return new ObjectMapper().readValue(response.getBody(), Map.class);
    }

    @Test
    void mockMainClazzServesTheMetricsEndpoint() {
        ResponseEntity<String> metrics = rest.getForEntity("/prometheus", String.class);
        assertEquals(200, metrics.getStatusCodeValue());
        assertTrue(metrics.getBody().contains("# TYPE http_request_latency_seconds histogram"));
    }

    @Test
    void exceptionsBecomeTheirResponses() throws Exception {
        // A CheckException becomes 400 with code 40001. The error text is the code's message
        // followed by the detail "id 7" in brackets.
        ResponseEntity<String> check = rest.getForEntity("/t/check", String.class);
        assertEquals(400, check.getStatusCodeValue());
        Map<?, ?> checkBody = body(check);
        assertEquals(40001, checkBody.get("code"));
        assertEquals("输入参数错误[id 7]", checkBody.get("error"));
        assertEquals(400, checkBody.get("status"));
        assertTrue(checkBody.containsKey("more_info"));

        // The 400 that /t/check gives to the feign client inside /t/feign comes back to this
        // caller with the same code and text.
        ResponseEntity<String> feign = rest.getForEntity("/t/feign", String.class);
        assertEquals(400, feign.getStatusCodeValue());
        assertEquals(40001, body(feign).get("code"));
        assertEquals("输入参数错误[id 7]", body(feign).get("error"));

        // An unexpected exception gives 500 with code 50000. Its stack trace, starting with the
        // exception line and including the throwing method's frame, is posted to the
        // "microservice" channel.
        ResponseEntity<String> illegal = rest.getForEntity("/t/illegal", String.class);
        assertEquals(500, illegal.getStatusCodeValue());
        assertEquals(50000, body(illegal).get("code"));
        Map<?, ?> warning = webhook.next();
        assertEquals("microservice", warning.get("channel"));
        assertTrue(((String) warning.get("text")).startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(((String) warning.get("text")).contains("at com.rennozo.diagon.common.web.WebPartsTestController.illegal"));

        ResponseEntity<String> param = rest.getForEntity("/t/param", String.class);
        assertEquals(400, param.getStatusCodeValue());
        // ParameterValidateException, ResourceNotFoundException and a checked exception each have
        // their own body shape, compared here as whole maps.
        assertEquals(Map.of("fieldName", "startDate", "failedMsg", "must be yyyyMMdd"), body(param));

        ResponseEntity<String> missing = rest.getForEntity("/t/missing", String.class);
        assertEquals(404, missing.getStatusCodeValue());
        assertEquals(Map.of("resourceName", "Fund", "fieldName", "code", "fieldValue", "000001"), body(missing));

        ResponseEntity<String> checked = rest.getForEntity("/t/checked", String.class);
        assertEquals(500, checked.getStatusCodeValue());
        assertEquals(Map.of("message", "checked failure", "details", "uri=/t/checked"), body(checked));
    }

    @Test
    void controllerAopTimesAndRefusesEmptyResults(CapturedOutput output) throws Exception {
        assertEquals("ok", rest.getForObject("/t/ok", String.class));
        // The controller aspect logs "Class.method took N ms" to standard output.
        assertTrue(Pattern.compile("WebPartsTestController\\.ok took \\d+ ms").matcher(output.getOut()).find());

        // A null return and a raw Object return both end in 500 and a posted warning.
        assertEquals(500, rest.getForEntity("/t/null", String.class).getStatusCodeValue());
        assertTrue(((String) webhook.next().get("text")).startsWith("java.lang.NullPointerException"));
        assertEquals(500, rest.getForEntity("/t/object", String.class).getStatusCodeValue());
        assertTrue(((String) webhook.next().get("text")).contains("controller层不允许直接返回Object类"));
    }

    @Test
    void requestsAreTimedIntoTheMetric() throws Exception {
        // The count is read first, so earlier calls to /t/ok in other tests don't matter. The loop
        // then polls up to 50 times at 100 ms, since the metric may be recorded after the response
        // is sent.
        double before = okCount();
        rest.getForObject("/t/ok", String.class);
        rest.getForObject("/t/ok", String.class);
        for (int i = 0; i < 50 && okCount() < before + 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(before + 2, okCount());
    }

    double okCount() {
        String metrics = rest.getForObject("/prometheus", String.class);
        Matcher count = Pattern.compile("http_request_latency_seconds_count\\{method=\"GET\",handler=\"/t/ok\",status=\"200\",} (\\S+)")
                .matcher(metrics);
        // The result is 0 when no series exists yet, as before the first call to /t/ok.
        return count.find() ? Double.parseDouble(count.group(1)) : 0;
    }

    @Test
    void warningsArePostedToTheWebhook() throws Exception {
        hooksService.sendHooks("hello", "town-square");
        assertEquals(Map.of("channel", "town-square", "text", "hello"), webhook.next());
        // sendHooksToChannel posts only "text", with no "channel" field.
        hooksService.sendHooksToChannel("to the default channel");
        assertEquals(Map.of("text", "to the default channel"), webhook.next());
        quantitativeWarning.sendError(new RuntimeException("bad nav", new ArithmeticException("/ by zero")), "ops");
        Map<?, ?> error = webhook.next();
        assertEquals("ops", error.get("channel"));
        // sendError posts the whole stack trace, including the "Caused by" chain.
        assertTrue(((String) error.get("text")).contains("Caused by: java.lang.ArithmeticException: / by zero"));

        // This is a service built outside Spring, aimed at port 1 where nothing listens. The test
        // passes as long as sendHooks returns without throwing.
        HooksService unreachable = new HooksService();
        ReflectionTestUtils.setField(unreachable, "hooksUrl", "http://127.0.0.1:1/hooks/test");
        unreachable.sendHooks("nobody listens", "ops");
    }
}
