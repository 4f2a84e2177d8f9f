/*
 * Boots the registry application on a random port and registers fake instances through the Eureka
 * REST API. It checks the JSON app listings, the page at "/", cancellation, and the
 * all_registered_service_total gauge on /prometheus. Since the gauge is refreshed in the
 * background, metric checks poll through metricsWhen.
 */
package com.rennozo.diagon.serviceregisty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netflix.appinfo.ApplicationInfoManager;

import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ServiceRegistyApplicationTest {

    @Autowired
    TestRestTemplate rest;

    @Autowired
    ApplicationInfoManager applicationInfoManager;

    ResponseEntity<String> register(String app, String instanceId) {
        // This is a minimal instance in Eureka's JSON form, with the port written as a "$" value
        // plus an "@enabled" flag.
        String instance = "{\"instance\":{\"instanceId\":\"" + instanceId + "\",\"hostName\":\"127.0.0.1\",\"app\":\"" + app
                + "\",\"ipAddr\":\"127.0.0.1\",\"status\":\"UP\",\"port\":{\"$\":8080,\"@enabled\":\"true\"},"
                + "\"dataCenterInfo\":{\"@class\":\"com.netflix.appinfo.InstanceInfo$DefaultDataCenterInfo\",\"name\":\"MyOwn\"}}}";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForEntity("/eureka/apps/" + app, new HttpEntity<>(instance, headers), String.class);
    }

    ResponseEntity<String> get(String path) {
        HttpHeaders headers = new HttpHeaders();
        // The body checks search JSON text, so the request asks for JSON.
        headers.setAccept(java.util.Collections.singletonList(MediaType.APPLICATION_JSON));
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), String.class);
    }

    String series(String app, String instanceId) {
        // The labels are the app name under the label mircoService, the instance id, and this
        // registry's own instance id as handler. Each series has the value 1.0.
        return "all_registered_service_total{mircoService=\"" + app + "\",serviceId=\"" + instanceId + "\",handler=\""
                + applicationInfoManager.getEurekaInstanceConfig().getInstanceId() + "\",} 1.0";
    }

    /** Waits up to five monitor ticks for the metrics page to meet the condition. */
    String metricsWhen(Predicate<String> condition) throws InterruptedException {
        // The page is fetched up to 51 times at 100 ms intervals. The last page is returned even
        // if the condition never held, so the caller's assertion can show it.
        String metrics = rest.getForObject("/prometheus", String.class);
        for (int i = 0; i < 50 && !condition.test(metrics); i++) {
            Thread.sleep(100);
            metrics = rest.getForObject("/prometheus", String.class);
        }
        return metrics;
    }

    @Test
    void registeredServiceIsListedUntilCancelled() {
        // A successful registration answers 204.
        assertEquals(204, register("LIST-SVC", "list-1").getStatusCodeValue());
        ResponseEntity<String> app = get("/eureka/apps/LIST-SVC");
        assertEquals(200, app.getStatusCodeValue());
        assertTrue(app.getBody().contains("\"instanceId\":\"list-1\""));
        assertTrue(get("/eureka/apps").getBody().contains("\"name\":\"LIST-SVC\""));
        assertTrue(rest.getForObject("/", String.class).contains("LIST-SVC"));

        // After cancelling, the app answers 404 and drops out of the full listing.
        rest.delete("/eureka/apps/LIST-SVC/list-1");
        assertEquals(404, get("/eureka/apps/LIST-SVC").getStatusCodeValue());
        assertFalse(get("/eureka/apps").getBody().contains("LIST-SVC"));
    }

    @Test
    void gaugeHasOneSeriesPerRegisteredInstance() throws Exception {
        register("DEMO-SVC", "demo-1");
        register("DEMO-SVC", "demo-2");
        // Two instances of one app give two separate series.
        String registered = metricsWhen(m -> m.contains(series("DEMO-SVC", "demo-1")) && m.contains(series("DEMO-SVC", "demo-2")));
        assertTrue(registered.contains(series("DEMO-SVC", "demo-1")), registered);
        assertTrue(registered.contains(series("DEMO-SVC", "demo-2")), registered);

        rest.delete("/eureka/apps/DEMO-SVC/demo-1");
        // Cancelling one instance removes only its series, and the other instance's series stays.
        String cancelled = metricsWhen(m -> !m.contains("serviceId=\"demo-1\""));
        assertFalse(cancelled.contains("serviceId=\"demo-1\""), cancelled);
        assertTrue(cancelled.contains(series("DEMO-SVC", "demo-2")), cancelled);
    }
}
