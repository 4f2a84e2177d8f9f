/*
 * Mutable holder that keeps a Request together with the Response made for it. The response's
 * payload type is left open, and both fields stay null until set.
 */
package com.rennozo.diagon.common.simmapreduce.bean;

/**
 * One sub-request and the response of its map sub-task.
 */
public class ReqAndRespWarpper {

    private Request request;

    private Response<?> response;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public Response<?> getResponse() {
        return response;
    }

    public void setResponse(Response<?> response) {
        this.response = response;
    }
}
