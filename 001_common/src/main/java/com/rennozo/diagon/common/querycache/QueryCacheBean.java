package com.rennozo.diagon.common.querycache;

import java.util.Date;

/**
 * One cached point: its time and the element stored for it, "**" when the source has none.
 */
public class QueryCacheBean {

    private Date time;

    private String element;

    public QueryCacheBean(Date time, String element) {
        this.time = time;
        this.element = element;
    }

    public Date getTime() {
        return time;
    }

    public String getElement() {
        return element;
    }
}
