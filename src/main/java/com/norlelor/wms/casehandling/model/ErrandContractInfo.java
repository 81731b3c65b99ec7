/*
 * Wraps a contract for an errand with an id, a correlation id and a manipulation type that starts
 * as CHANGE, and has no parent link. getData copies the bean properties onto a new plain Contract.
 * clone returns a copy of this wrapper and rethrows a checked clone failure as RuntimeException.
 */
package com.norlelor.wms.casehandling.model;

import com.norlelor.utility.model.Contract;

import org.springframework.beans.BeanUtils;

public class ErrandContractInfo extends Contract implements ErrandInfoData<Contract>, ManipulationType {

    private Long id;
    private Long correlationId;
    private Type manipulationType = Type.CHANGE;

    @Override
    public Long getCorrelationId() {
        return correlationId;
    }

    @Override
    public void setCorrelationId(Long correlationId) {
        this.correlationId = correlationId;
    }

    @Override
    public void setManipulationType(Type manipulationType) {
        this.manipulationType = manipulationType;
    }

    @Override
    public Type getManipulationType() {
        return this.manipulationType;
    }

    @Override
    public String getManipulationTypeColumnName()  {
        // Names the column holding the manipulation type, the same name the contact and customer
        // wrappers return.
        return "MANIPULATION_TYPE";
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public ErrandContractInfo clone() {
        try {
            return (ErrandContractInfo)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Contract getData() {
        Contract contract = new Contract();
        BeanUtils.copyProperties(this, contract);
        return contract;
    }
}
