/*
 * Shared base for data set processors: the constructor registers configurations by data set name,
 * and subclasses answer requests through process, resolving the configuration for the request's
 * data set as HashObjectProcessor does. Callers get a builder from getRequestBuilder, build a
 * request and pass it to process. The Redis service and the configuration map are protected fields
 * read by subclasses.
 */
package com.rennozo.diagon.common.dataset;

import com.rennozo.diagon.common.cache.RedisService;
import com.rennozo.diagon.common.exception.CheckException;
import com.rennozo.diagon.common.exception.CommonErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * M - API 请求参数构建类 T - API 返回实体类 O - 配置类
 */
public abstract class BaseProcessor<T extends BaseProcessResult, M extends BaseRequestBuilder, O extends BaseConfiguration> {

    private static final String MAIN_KEY_TIME_SERIES_TYPE = "MK_TS";
    private static final String L1SUB_KEY_TIME_SERIES_TYPE = "L1_TS";
    private static final String L2SUB_KEY_TIME_SERIES_TYPE = "L2_TS";
    private static final String L3SUB_KEY_TIME_SERIES_TYPE = "L3_TS";

    /** Redis 服务接口 */
    protected RedisService redisService;

    /** 初始化配置Map */
    protected Map<String, O> configurationMap = new HashMap<>();

    /**
     * A repeated data set name aborts construction with CheckException, so each name maps to
     * exactly one configuration; a null list throws NullPointerException at the loop.
     */
    public BaseProcessor(RedisService redisService, List<O> configurationList) {
        this.redisService = redisService;
        for(O configuration : configurationList) {
            String dataSetName = configuration.getDataSetName();
            if(configurationMap.containsKey(dataSetName)) {
                throw new CheckException(this, CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR,
                    "dataSetName:" + dataSetName + "重复");
            }
            configurationMap.put(dataSetName, configuration);
        }
    }

    /**
     * 过程处理方法
     *
     * @param request
     *            BaseProcessorRequest 过程处理请求参数类
     *
     * @return 过程处理结果
     */
    public abstract T process(BaseProcessorRequest request);

    /**
     * 获取请求构建类
     * 
     * @return 请求构建类
     */
    public abstract M getRequestBuilder();

    /**
     * 根据数据集名称获取配置类
     * 
     * @param dataSetName
     *            数据集名称
     * @return 对应的配置类
     */
    public abstract O getConfiguration(String dataSetName);

    /**
     * 获取此数据集的所有keys
     * 
     * @param dataSetName
     *            数据集名称
     * @return 所有keys, 数据集未注册时为空列表
     */
    public List<String> getAllKeys(String dataSetName) {
        // Resolves the configuration, then reads the Redis set named by its getDataSetKeys value
        // and copies the members into a new list in the set's iteration order.
        List<String> allKeyList = new ArrayList<>();
        O configuration = configurationMap.get(dataSetName);
        // An unregistered name yields an empty list rather than an exception, unlike
        // checkDataSetNameIsRegistered.
        if(configuration == null) {
            return allKeyList;
        }
        Set<String> allKeys =
            redisService.smembers(configuration.getDataSetKeys());
        for(String key : allKeys) {
            allKeyList.add(key);
        }
        return allKeyList;
    }

    /**
     * 校验dataSetName是否注册
     * 
     * @param dataSetName
     *            数据集名称
     */
    protected void checkDataSetNameIsRegistered(String dataSetName) {
        if(!configurationMap.containsKey(dataSetName)) {
            throw new CheckException(this, CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR,
                "dataSetName:" + dataSetName + "未注册");
        }
    }

}
