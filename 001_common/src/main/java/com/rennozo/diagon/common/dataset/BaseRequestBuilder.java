/*
 * Subclasses assemble a request and return it from build.
 */
package com.rennozo.diagon.common.dataset;

/**
 * 数据处理请求构建类基类
 */
public abstract class BaseRequestBuilder<T extends BaseProcessorRequest> {

    public abstract T build();

}
