/*
 * Extends the case-function base with an empty send hook and a mergeData that copies bean
 * properties from data onto activateData.
 */
package com.norlelor.wms.casehandling.service.function;

import org.springframework.beans.BeanUtils;

public abstract class BaseActivateCaseFunction<T> extends BaseCaseFunction {

    protected void send(Object activateData) {
    }

    protected void mergeData(Object data, Object activateData) {
        BeanUtils.copyProperties(data, activateData);
    }

}
