/*
 * Records a replacement meter on an errand as pending add-data, along with registers copied from a
 * given collection. addNewMeterOnErrandInfo first looks for an already added errand meter with the
 * same meter number, so repeated calls update one entry instead of creating another. It then
 * copies the meter fields, removes from the errand's changes any registers and readings that entry
 * carried from an earlier call, and creates fresh register entries through the data factory.
 */
package com.norlelor.wms.casehandling.service.carriers;

import com.norlelor.utility.model.ChangeItem;
import com.norlelor.utility.model.ChangeSet;
import com.norlelor.utility.model.Reading;
import com.norlelor.utility.model.Register;
import com.norlelor.utility.model.asset.Meter;
import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandMeterReadingInfo;
import com.norlelor.wms.casehandling.model.ErrandRegisterInfo;
import com.norlelor.wms.casehandling.model.base.ErrandMeter;
import com.norlelor.wms.casehandling.service.CaseHandlingMeterCarrierService;
import com.norlelor.wms.casehandling.service.inner.ErrandInfoDataFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class CaseHandlingMeterCarrierServiceImpl implements CaseHandlingMeterCarrierService {

    @Inject
    ErrandInfoDataFactory errandInfoDataFactory;
    @Inject
    private CaseHandlingService caseHandlingService;

    // --------------- Meter Errand
    @Override
    public void addNewMeterOnErrandInfo(ErrandInfo errand, Meter newMeter, Collection<Register> registers) throws Exception {
        // first let's find already added new ErrandMeter from current changes
        List<ErrandMeter> addedMeters = errand.getAddDataList(ErrandMeter.class);
        // When the errand holds no meter add-data, the targets of its meter change items are
        // searched instead; items with a null target are skipped.
        if (addedMeters == null || addedMeters.isEmpty()) {
            addedMeters = new ArrayList<ErrandMeter>();
            ChangeSet<ChangeItem<ErrandMeter>> meterChangeSet = errand.getChangeList(ErrandMeter.class);
            for (ChangeItem<ErrandMeter> item : meterChangeSet)
            {
                if (item.getTo() != null)
                {
                    addedMeters.add(item.getTo());
                }
            }
        }

        // newMeter must carry a non-null meter number, because that number is the receiver of
        // equals in the search below.
        String newMeterNo = newMeter.getMeterNo();

        ErrandMeter newErrandMeter = null;
        for (ErrandMeter currentlyAddedMeter : addedMeters) {
            if (newMeterNo.equals(currentlyAddedMeter.getMeterNo())) {
                newErrandMeter = currentlyAddedMeter;
                break;
            }
        }
        // if it wasn't found, add it
        if (newErrandMeter == null) {
            // A new entry is created only when no match exists, so two calls with meter number
            // "A1" leave one entry on the errand.
            newErrandMeter = errandInfoDataFactory.createAdd(ErrandMeter.class, errand);
        }

        // update meter info simply to have correct data on errand
        newErrandMeter.setMeterNo(newMeter.getMeterNo());
        newErrandMeter.setStatus(newMeter.getStatus());
        newErrandMeter.setFactoryId(newMeter.getFactoryId());
        newErrandMeter.setManufCode(newMeter.getManufCodeName());
        newErrandMeter.setMeterFunctionId(newMeter.getMeterFunctionId());

        // A reused entry may still hold registers from an earlier call; clearing them first makes
        // the given registers replace the old ones rather than add to them.
        if (newErrandMeter.getRegisters() != null && !newErrandMeter.getRegisters().isEmpty())
        {
            clearNewRegistersAndReadings(newErrandMeter, errand);
        }

        // add registers
        addRegistersForTheNewFunction(errand, newErrandMeter, registers);
    }

    /**
     * Removes every reading and then its register from the errand's changed data, and leaves the
     * meter with an empty register list. Each register must be an ErrandRegisterInfo and each
     * reading an ErrandMeterReadingInfo, or the casts throw ClassCastException.
     */
    private void clearNewRegistersAndReadings(ErrandMeter newMeter, ErrandInfo errand) {

        for (Register prevRegister : (List<Register>) (List) newMeter.getRegisters()) {
            List<Reading> prevReadings = prevRegister.getMeterValues();
            for (Reading prevReading : prevReadings)
            {
                caseHandlingService.removeChangedDataFromErrand(errand, (ErrandMeterReadingInfo) prevReading);
            }
            caseHandlingService.removeChangedDataFromErrand(errand, (ErrandRegisterInfo) prevRegister);
        }
        // The reset list lets the following add step start empty.
        newMeter.setRegisters(new ArrayList<>());
    }

    /**
     * Creates one errand register per given register and copies only counter number, constant,
     * capacity and capacity decimal; an empty collection leaves the meter with no registers.
     */
    private void addRegistersForTheNewFunction(ErrandInfo errand, ErrandMeter meterData, Collection<Register> newRegisterList) throws Exception {
        for (Register register : newRegisterList) {
            // bound to the new meter, which also takes it into its register list
            ErrandRegisterInfo newRegister = errandInfoDataFactory.createAdd(ErrandRegisterInfo.class, errand, meterData);
            newRegister.setCounterNumber(register.getCounterNumber());
            newRegister.setConstant(register.getConstant());
            newRegister.setCapacity(register.getCapacity());
            newRegister.setCapacityDecimal(register.getCapacityDecimal());
        }
    }
}
