/*
 * Adds conversion of one stored JSON string into T; HashObjectProcessor calls deserialJson for
 * each hash value it reads.
 */
package com.rennozo.diagon.common.dataset.hash;

import com.rennozo.diagon.common.dataset.BaseConfiguration;

/**
 * 以hash存储的数据集配置
 *
 * @param <T>
 *            反序列化后的数据类型
 */
public abstract class BaseHashObjectConfiguration<T> extends BaseConfiguration {

    public abstract T deserialJson(String json);

}
