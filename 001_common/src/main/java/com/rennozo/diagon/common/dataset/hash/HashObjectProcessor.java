/*
 * Reads data sets stored as Redis hashes whose Redis key is the data set name itself, turning each
 * field's JSON value into an object through the registered configuration. process checks that the
 * name is registered, then loads either the whole hash or the requested fields one by one, and
 * fills a HashObjectResult's key list and result map. getAllKeys lists the hash's field names
 * directly rather than reading the key set named in the configuration.
 */
package com.rennozo.diagon.common.dataset.hash;

import com.rennozo.diagon.common.cache.RedisService;
import com.rennozo.diagon.common.dataset.BaseProcessor;
import com.rennozo.diagon.common.dataset.BaseProcessorRequest;
import com.rennozo.diagon.common.exception.CheckException;
import com.rennozo.diagon.common.exception.CommonErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HashObjectProcessor
    extends BaseProcessor<HashObjectResult, HashObjectReqBuilder, BaseHashObjectConfiguration> {

    private static final Logger log =
        LoggerFactory.getLogger(HashObjectProcessor.class);

    /**
     * 传入Redis服务
     * 
     * @param redisService
     *            Redis服务, 缓存数据,注意数据集所属的库
     * @param configurationList
     *            数据集配置
     */
    public HashObjectProcessor(RedisService redisService,
        List<BaseHashObjectConfiguration> configurationList) {
        super(redisService, configurationList);
    }

    /**
     * 根据数据集名称获取配置类
     * 
     * @param dataSetName
     *            数据集名称
     * @return 对应的配置类
     */
    @Override
    public BaseHashObjectConfiguration getConfiguration(String dataSetName) {
        // Unregistered names throw CheckException here, so process fails for them before any Redis
        // access.
        if(!configurationMap.containsKey(dataSetName)) {
            throw new CheckException(this,
                CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR,
                "dataSetName:" + dataSetName + "未注册");
        }

        return configurationMap.get(dataSetName);
    }

    /**
     * 创建请求构建类
     * 
     * @return 请求构建类
     */
    @Override
    public HashObjectReqBuilder getRequestBuilder() {
        return new HashObjectReqBuilder();
    }

    /**
     * 获取此数据集的所有keys
     * 
     * @param dataSetName
     *            数据集名称
     * @return 所有Keys
     */
    @Override
    public List<String> getAllKeys(String dataSetName) {
        // Uses the data set name as the hash key and skips the registration check, so it also
        // answers for names with no registered configuration.
        return new ArrayList<>(redisService.hkeys(dataSetName));
    }

    @Override
    public HashObjectResult process(BaseProcessorRequest processorRequest) {
        HashObjectResult hashObjectResult = new HashObjectResult<>();

        // Any request that is not a HashObjectRequest fails here with ClassCastException.
        HashObjectRequest hashObjectRequest =
            (HashObjectRequest)processorRequest;

        String dataSetName = hashObjectRequest.getDataSetName();
        BaseHashObjectConfiguration configuration =
            this.getConfiguration(dataSetName);

        String[] keys = hashObjectRequest.getKeys();
        // 以Redis的rowkey为数据集的名称
        String rkey = dataSetName;
        // 无keys代表拉此hash结构的所有数据
        if(null == keys) {
            // With no keys, every hash entry is deserialized; an entry whose JSON fails to parse
            // is logged and left out of both the map and the key list, because the exception comes
            // before either put or add.
            Map<String, String> jsonMap = redisService.hgetAll(rkey);
            for(Map.Entry<String, String> entry : jsonMap.entrySet()) {
                String resultKey = entry.getKey();
                String json = entry.getValue();
                try {
                    hashObjectResult.getResultMap().put(resultKey,
                        configuration.deserialJson(json));
                    hashObjectResult.getKeyList().add(resultKey);
                } catch(Exception e) {
                    log.error("desrialHashObject get Exception:" + json
                        + " e:" + e.toString(), e);
                }
            }
        } else {
            for(String key : keys) {
                String json = redisService.hget(rkey, key);
                // The key is listed before the lookup, so the key list mirrors the request order,
                // duplicates included; a missing field maps to null, and a failed parse leaves the
                // key listed but absent from the map. Example: keys a, b with only b stored gives
                // keyList [a, b] and map {a: null, b: value}.
                hashObjectResult.getKeyList().add(key);
                if(null == json) {
                    hashObjectResult.getResultMap().put(key, null);
                } else {
                    try {
                        hashObjectResult.getResultMap().put(key,
                            configuration.deserialJson(json));
                    } catch(Exception e) {
                        log.error("desrialHashObject get Exception:" + json
                            + " e:" + e.toString(), e);
                    }
                }
            }
        }
        return hashObjectResult;
    }

}
