package com.norlelor.wms.casehandling.model.util;

import com.norlelor.utility.model.Reading;
import com.norlelor.utility.model.Register;
import com.norlelor.utility.model.asset.Meter;
import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandMeterReadingInfo;
import com.norlelor.wms.casehandling.model.ErrandRegisterInfo;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.model.base.ErrandMeter;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.util.DateUtil;
import com.norlelor.wms.casehandling.util.ImplementingClassFinder;

import java.util.Date;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * Provides Errand relevant Meter reading functionality.
 * <p>
 */
public class CaseRegisterUtil {

    /**
     * Finder used to resolve the implementing meter class for an errand.
     */
    private static ImplementingClassFinder implementingClassFinder;

    /**
     * Set implementingClassFinder for this static class.
     * <p>
     *
     * @param implementingClassFinder an implementing class of subclass of interface or abstract class
     */
    public static void setImplementingClassFinder(ImplementingClassFinder implementingClassFinder) {
        // Must be called before addMeterReadings or addOriginalMeterReadings, which use this
        // finder to resolve the errand's meter class.
        CaseRegisterUtil.implementingClassFinder = implementingClassFinder;
    }

    /**
     * Find {@link Register} from a Meter based on {@link Reading} (counter number).
     * <p>
     *
     * @param meterInfo meter info object
     * @param reading   meter reading
     * @return errand register info, or null if not found
     */
    public static ErrandRegisterInfo getRegisterInfo(Meter meterInfo, Reading reading) {
        if (reading.getRegister() == null || reading.getRegister().getCounterNumber() == null) {
            throw new IllegalArgumentException("reading must have defined register and register number");
        }

        // The first register with the same counter number wins. Every register of the meter needs
        // a non-null counter number, and a matching register must be an ErrandRegisterInfo or the
        // cast throws.
        List<Register> registerList = meterInfo.getRegisters();
        for (Register r : registerList) {
            if (r.getCounterNumber().equals(reading.getRegister().getCounterNumber())) {
                return (ErrandRegisterInfo) r;
            }
        }

        return null;
    }

    /**
     * Find {@link Register} from a Meter based on counter number.
     * <p>
     *
     * @param meterInfo     meter info object
     * @param counterNumber counter number
     * @return errand register info, or null if not found
     */
    public static ErrandRegisterInfo getRegisterInfo(Meter meterInfo, int counterNumber) {
        List<Register> registerList = meterInfo.getRegisters();
        for (Register r : registerList) {
            // The int is boxed before comparing, and the first matching register is returned.
            if (r.getCounterNumber().equals(counterNumber)) {
                return (ErrandRegisterInfo) r;
            }
        }

        return null;
    }

    /**
     * Find meter reading for Meter Register based on {@link java.util.Date}.
     * <p>
     *
     * @param register    register whose readings are searched
     * @param readingDate date of the wanted reading
     * @return the matching reading, or null if not found
     */
    public static ErrandMeterReadingInfo getMeterReadingInfo(ErrandRegisterInfo register, Date readingDate) {
        for (Reading r : register.getMeterValues()) {
            // The first reading whose date matches is returned, so with two readings on the same
            // date the earlier one in the list wins.
            if (DateUtil.equals(r.getReadingDate(), readingDate)) {
                return (ErrandMeterReadingInfo) r;
            }
        }

        return null;
    }

    /**
     * Adds new meter reading to a case. Finds correct meter and its register and adds a copy of the reading to the change data.
     *
     * @param errandInfo  errand info object
     * @param readingList list of readings
     * @throws IllegalArgumentException if reading is missing parameters
     */
    public static void addMeterReadings(ErrandInfo errandInfo, List<ErrandMeterReadingInfo> readingList) {

        // find meter info and register info
        List<ErrandMeter> meterInfoList = DataCarrierUtil.getChangeDataList(implementingClassFinder.find(ErrandMeter.class, errandInfo), errandInfo,
                                                                            ManipulationType.Type.ADD, ManipulationType.Type.CHANGE);

        // reading
        DataCarrier readingInfoDataCarrier = errandInfo.getDataCarriers().get(ErrandMeterReadingInfo.class);
        // The carrier is created and registered on the errand only once, so later calls add to the
        // same carrier. The errand must be an ErrandInfoHolder for the casts to succeed.
        if (readingInfoDataCarrier == null) {
            readingInfoDataCarrier = new DataCarrier<>(true, ErrandMeterReadingInfo.class, (ErrandInfoHolder) errandInfo);
            ((ErrandInfoHolder) errandInfo).addCarrierData(readingInfoDataCarrier, ErrandMeterReadingInfo.class);
        }

        // Every reading is tried against every register of every added or changed meter. A reading
        // matching several registers is copied once per match. If there are no meters or
        // registers, nothing is validated or added.
        for (ErrandMeter meter : meterInfoList) {
            List<Register> registerInfoList = meter.getRegisters();
            for (Register register : registerInfoList) {
                validateAndAddParentToCarrier(readingList, readingInfoDataCarrier, meter, register);
            }
        }
    }

    private static void validateAndAddParentToCarrier(List<ErrandMeterReadingInfo> readingList, DataCarrier readingInfoDataCarrier, ErrandMeter meter,
                                                      Register register) {
        //find correct reading
        for (ErrandMeterReadingInfo reading : readingList) {
            // Validation runs again for each register. An invalid reading therefore throws on the
            // first register processed, even if it matches nothing, and copies added for earlier
            // registers stay in the carrier.
            validateReading(reading);

            // Both values are non-null after validateReading, so the equals calls on the reading
            // side cannot throw.
            if (reading.getMeterNo().equals(meter.getMeterNo()) && reading.getRegister().getCounterNumber().equals(register.getCounterNumber())) {
                ErrandMeterReadingInfo readingCopy = new ErrandMeterReadingInfo();
                // A shallow property copy that leaves out id and register. The copy carries no id
                // of its own, and its link to a register comes only from addParent below.
                BeanUtils.copyProperties(reading, readingCopy, new String[]{"register", "id"});
                readingCopy.addParent((ErrandRegisterInfo) register);
                // Only the copy goes into the change data, so the caller's reading object is not
                // modified here.
                readingInfoDataCarrier.addChangeData(readingCopy);
            }
        }
    }

    /**
     * Validate reading.
     * <p>
     *
     * @param reading Reading object.
     * @throws IllegalArgumentException If meterNo, register counter number or reading reason is not defined
     */
    public static void validateReading(ErrandMeterReadingInfo reading) {
        if (reading.getMeterNo() == null) {
            throw new IllegalArgumentException("MeterNo must be set on the reading");
        }

        if (reading.getRegister() == null || reading.getRegister().getCounterNumber() == null) {
            throw new IllegalArgumentException("CounterNumber must be set on the reading");
        }

        if (reading.getReadingReason() == null) {
            throw new IllegalArgumentException("ReadingReason must be set on the reading");
        }
    }


    /**
     * Adds new meter reading to a Errand. Finds correct meter and its register and adds the reading to it.
     * Adds data to Original data.
     *
     * @param errandInfo  errand info object
     * @param readingList list of readings
     * @throws IllegalArgumentException if reading is missing parameters
     */
    public static void addOriginalMeterReadings(ErrandInfo errandInfo, List<ErrandMeterReadingInfo> readingList) {

        // find meter info and register info
        Class<ErrandMeter> errandMeterClass = implementingClassFinder.find(ErrandMeter.class, errandInfo);
        List<ErrandMeter> meterInfoList = errandInfo.getOriginalDataList(errandMeterClass);
        errandInfo.getOriginalDataList(ErrandMeterReadingInfo.class);


        // reading
        DataCarrier readingInfoDataCarrier = errandInfo.getDataCarriers().get(ErrandMeterReadingInfo.class);
        if (readingInfoDataCarrier == null) {
            readingInfoDataCarrier = new DataCarrier<>(true, ErrandMeterReadingInfo.class, (ErrandInfoHolder) errandInfo);
            ((ErrandInfoHolder) errandInfo).addCarrierData(readingInfoDataCarrier, ErrandMeterReadingInfo.class);
        }

        for (ErrandMeter meter : meterInfoList) {
            List<Register> registerInfoList = meter.getRegisters();
            for (Register register : registerInfoList) {
                validateAndAddParentToOriginalCarrier(readingList, readingInfoDataCarrier, meter, register);
            }
        }
    }

    private static void validateAndAddParentToOriginalCarrier(List<ErrandMeterReadingInfo> readingList, DataCarrier readingInfoDataCarrier,
                                                              ErrandMeter meter, Register register) {
        //find correct reading
        for (ErrandMeterReadingInfo reading : readingList) {
            validateReading(reading);

            if (reading.getMeterNo().equals(meter.getMeterNo()) && reading.getRegister().getCounterNumber().equals(register.getCounterNumber())) {

                // Unlike the change path, the caller's own reading is given the parent and stored
                // as original data, so the object passed in is modified.
                reading.addParent((ErrandRegisterInfo) register);
                readingInfoDataCarrier.addOriginalData(reading);
            }
        }
    }
}
