/*
 * Writes three daily close prices for one code into the local Redis database 0 as a sorted set,
 * records that set's key in an index set, then queries two of the days and prints the result as
 * readable JSON. The anonymous configuration ties the dataset name and the index set to a
 * JSON-to-Map deserializer and the DATE key schema. The processor is built from that one
 * configuration. The request is made with the processor's own builder and passed back to its
 * process method.
 */
package com.rennozo.diagon.common.example;

import com.rennozo.diagon.common.cache.RedisService;
import com.rennozo.diagon.common.dataset.ts.BaseTimeSeriesConfiguration;
import com.rennozo.diagon.common.dataset.ts.mainkey.MainKeyTimeSeriesProcessor;
import com.rennozo.diagon.common.dataset.ts.mainkey.MainKeyTimeSeriesResult;
import com.rennozo.diagon.common.util.JsonUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The README's example: writes a few daily prices of 600000.SH as a main-key time series in the
 * local Redis (database 0), queries two of the days through MainKeyTimeSeriesProcessor and prints
 * the result as JSON.
 */
public class MainKeyTimeSeriesExample {

    public static void main(String[] args) {
        RedisService redisService = new RedisService("127.0.0.1", 6379, 0);

        Map<String, Double> members = new HashMap<>();
        // Each member is code:date:json and its score is the same date read as a number, 20170601
        // for the first.
        members.put("600000.SH:20170601:{\"close\":12.1}", 20170601D);
        members.put("600000.SH:20170602:{\"close\":12.3}", 20170602D);
        members.put("600000.SH:20170605:{\"close\":12.2}", 20170605D);
        redisService.zadd("example:DAYPRICE:600000.SH", members);
        // The index set name must equal what setDataSetKeys returns, and the member must equal the
        // zadd key, or the configuration would not find this series.
        redisService.sadd("example:DAYPRICE:keys", "example:DAYPRICE:600000.SH");

        BaseTimeSeriesConfiguration<Map> dayPrice = new BaseTimeSeriesConfiguration<Map>() {
            public Map deserialJson(String json) { return JsonUtil.jsonToBean(json, Map.class); }
            public String setDataSetRKeySchema() { return "DATE"; }
            public String setDataSetName() { return "example:DAYPRICE"; }
            public String setDataSetKeys() { return "example:DAYPRICE:keys"; }
        };
        MainKeyTimeSeriesProcessor processor =
                new MainKeyTimeSeriesProcessor(redisService, Collections.singletonList(dayPrice));
        // Asks for 600000.SH from 20170602 to 20170605 in descending order; the stored days in
        // that span are 20170602 and 20170605.
        MainKeyTimeSeriesResult<?> result = processor.process(processor.getRequestBuilder()
                .setDataSetName("example:DAYPRICE").setKeys("600000.SH")
                .setBeginQueryTime("20170602").setEndQueryTime("20170605").setDesc(true).build());
        System.out.println(JsonUtil.beanToEasyReadJson(result));
    }
}
