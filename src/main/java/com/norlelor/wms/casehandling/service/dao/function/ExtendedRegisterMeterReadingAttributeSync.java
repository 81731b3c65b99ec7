package com.norlelor.wms.casehandling.service.dao.function;

import com.norlelor.utility.model.Reading;
import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ErrandMeterReadingInfo;
import com.norlelor.wms.casehandling.model.ErrandRegisterInfo;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.service.dao.inner.sql.InsertUpdater;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Class binds meter readings to their parent register.
 *
 */
public class ExtendedRegisterMeterReadingAttributeSync implements ExtendedPersistenceFunction {


    /**
     * @param beforeChange value which specifies the stage of work
     * @param dataCarrier  data carrier document object
     * @param resultSet    result set results
     */
    @Override
    public void load(int beforeChange, DataCarrier dataCarrier, ResultSet resultSet) throws SQLException {
        // nothing to load
    }

    /**
     * Sets the parent register id of a meter reading.
     *
     * @param data          data carrier object
     * @param changeDataSet one entity of many which is processing
     * @param insertUpdater inserter or updater object.
     */
    @Override
    public void persist(DataCarrier data, ErrandInfoData changeDataSet, InsertUpdater insertUpdater) {
        // The base class must be Reading or a subtype of it.
        if (Reading.class.isAssignableFrom(data.getBaseClass())
                || Reading.class.isAssignableFrom(data.getBaseClass().getSuperclass())) {
            // In that case the entity must be an ErrandMeterReadingInfo, or the cast throws.
            ErrandMeterReadingInfo readingInfo = (ErrandMeterReadingInfo) changeDataSet;
            ManipulationType.Type manipulationType = readingInfo.getManipulationType();
            Long parentId = null;

            // An explicit parent id takes precedence. Otherwise the id of the bound register is
            // used when it has one.
            if (readingInfo.getParentId() != null) {
                parentId = readingInfo.getParentId();
            } else {
                if (readingInfo.getRegister() != null && ((ErrandRegisterInfo)readingInfo.getRegister()).getId() != null) {
                    parentId = ((ErrandRegisterInfo)readingInfo.getRegister()).getId();
                }
            }
            // The manipulation type must not be null, or equals throws.
            if(manipulationType.equals(ManipulationType.Type.ADD) && (parentId == null)){
                //only new readings must be bound to an existing parent
                throw new IllegalAccessError("Meter reading must be bound to a parent (Reading). Use method addParent.");
            }
            // For readings that are not ADD and have no parent, null is written as the register
            // reference.
            insertUpdater.field("CASE_COUNTER_INFO_ID", parentId);
        }

    }


    /**
     * Nothing to update.
     *
     * @param dataCarrier data carrier object.
     */
    @Override
    public void updateChildren(DataCarrier dataCarrier) {
    }
}
