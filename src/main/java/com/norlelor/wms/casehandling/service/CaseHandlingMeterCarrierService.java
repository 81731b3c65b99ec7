package com.norlelor.wms.casehandling.service;

import com.norlelor.utility.model.Register;
import com.norlelor.utility.model.asset.Meter;
import com.norlelor.wms.casehandling.model.ErrandInfo;

import java.util.Collection;

public interface CaseHandlingMeterCarrierService {

    /**
     * Adds a new meter to the errand, using the given meter and registers. Any checked exception
     * may be thrown.
     */
    public void addNewMeterOnErrandInfo(ErrandInfo errand, Meter newMeter, Collection<Register> registers)
            throws Exception;
}
