/*
 * Pairs one sub-task's map result with the RuntimeException slot that BaseMapReduce.run sets for
 * each sub-request before reduce reads them.
 */
package com.rennozo.diagon.common.simmapreduce.bean;

public class Response<M> {

    private M mapResult;
    private RuntimeException exception;

    public M getMapResult() {
        return mapResult;
    }

    public void setMapResult(M mapResult) {
        this.mapResult = mapResult;
    }

    public RuntimeException getException() {
        return exception;
    }

    public void setException(RuntimeException exception) {
        this.exception = exception;
    }


}
