/*
 * Turns one stored JSON fragment into a typed record for VersionProcessor.
 */
package com.rennozo.diagon.common.dataset.version;

import com.rennozo.diagon.common.dataset.BaseConfiguration;

public abstract class BaseVersionConfiguration<T> extends BaseConfiguration {


    public abstract T deserialJson(String json);


}
