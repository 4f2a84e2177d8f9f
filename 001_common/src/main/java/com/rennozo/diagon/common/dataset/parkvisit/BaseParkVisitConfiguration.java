package com.rennozo.diagon.common.dataset.parkvisit;

import com.rennozo.diagon.common.dataset.BaseConfiguration;

/**
 * 序列化接口
 * @param <T>
 */
public abstract class BaseParkVisitConfiguration<T> extends BaseConfiguration {

    /**
     * 用于将从redis查出来的value转成具体pojo
     */
     public abstract T valueToBean(String value);

}
