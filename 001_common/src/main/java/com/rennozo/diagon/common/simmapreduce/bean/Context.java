/*
 * Holds the request and response wrappers that BaseMapReduce.run fills, one per sub-request in
 * sub-request order, and hands to reduce.
 */
package com.rennozo.diagon.common.simmapreduce.bean;

import java.util.ArrayList;
import java.util.List;

public class Context {

    private List<ReqAndRespWarpper> reqAndRespInfoList;

    public Context() {
        reqAndRespInfoList = new ArrayList<>();
    }

    public List<ReqAndRespWarpper> getReqAndRespInfoList() {
        return reqAndRespInfoList;
    }

    public void setReqAndRespInfoList(List<ReqAndRespWarpper> reqAndRespInfoList) {
        this.reqAndRespInfoList = reqAndRespInfoList;
    }
}
