/*
 * Publishes a Prometheus gauge naming each instance in the local Eureka server's registry,
 * refreshed on a fixed schedule. Each run reads the registry's applications and adds newly seen
 * instances to a shared map. It then walks that map: instances still registered get their gauge
 * series set to 1, and instances gone from the registry have both their series and their map entry
 * removed.
 */
package com.rennozo.diagon.serviceregisty;

import com.netflix.appinfo.EurekaInstanceConfig;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.shared.Applications;
import com.netflix.eureka.EurekaServerContext;
import com.netflix.eureka.EurekaServerContextHolder;
import com.netflix.eureka.registry.PeerAwareInstanceRegistry;

import io.prometheus.client.Gauge;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Slf4j
@EnableScheduling
@Service
public class AllRegisteredServiceMonitor {

    /**
     * Each series is labelled with the instance's app name, its instance id, and this server's own
     * instance id, and is only ever set to 1.
     */
    private static final Gauge ALL_REGISTERED_SERVICE_TOTAL = Gauge.build()
            .name("all_registered_service_total")
            .labelNames("mircoService","serviceId","handler")
            .help("all registered service total")
            .register();

    /**
     * Keyed by instance id; entries survive across runs until the instance leaves the registry,
     * which lets departed instances be found and their series removed.
     */
    private Map<String, InstanceInfo> serviceIdInstanceMap = new ConcurrentHashMap<>();

    /**
     * Runs once a second; a registration is reflected in the gauge within about that delay.
     */
    @Scheduled(fixedRate = 1000)
    public void refreshAllServiceStatus() {
        // Skips the run while the server context is not yet available, such as during startup.
        if (EurekaServerContextHolder.getInstance()!=null && EurekaServerContextHolder.getInstance().getServerContext()!=null) {
            EurekaServerContext context = EurekaServerContextHolder.getInstance().getServerContext();
            EurekaInstanceConfig eurekaInstanceConfig = context.getApplicationInfoManager().getEurekaInstanceConfig();
            String thisServiceInstanceId = eurekaInstanceConfig.getInstanceId();
            /* all appear service instanceid set*/
            Set<String> appearServiceIdSet = new HashSet<>();
            PeerAwareInstanceRegistry registry = context.getRegistry();
            Applications applications = registry.getApplications();
            applications.getRegisteredApplications().forEach(registeredApplication -> {
                registeredApplication.getInstances().forEach(instance -> {
                    String instanceId = instance.getInstanceId();
                    // An existing entry is kept, so the stored InstanceInfo is the first one seen,
                    // and only its id and app name are read later.
                    if (!serviceIdInstanceMap.containsKey(instanceId))
                        serviceIdInstanceMap.put(instanceId, instance);
                    appearServiceIdSet.add(instanceId);
                });
            });
            /*清理已下线的服务*/
            Iterator<Map.Entry<String, InstanceInfo>> it = serviceIdInstanceMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, InstanceInfo> entry = it.next();
                InstanceInfo instance = entry.getValue();
                String instanceId = instance.getInstanceId();
                if (appearServiceIdSet.contains(instanceId)) {
                    ALL_REGISTERED_SERVICE_TOTAL.labels(instance.getAppName(), instanceId, thisServiceInstanceId).set(1);
                } else {
                    // For example, an instance reported in one run but absent in the next has its
                    // series dropped, so it stops being exported.
                    ALL_REGISTERED_SERVICE_TOTAL.remove(instance.getAppName(), instanceId, thisServiceInstanceId);
                    serviceIdInstanceMap.remove(instanceId);
                }
            }
        }
    }

}
