/*
 * Creates the batch writer for one data carrier: finds the table in the carrier class's metadata,
 * puts the case schema in front of it, and has DynamicClassCreator append the rows for the errand.
 */
package com.norlelor.wms.casehandling.service.dao.inner;

import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.service.dao.inner.sql.BatchInsertUpdater;

import java.util.Properties;

public class DynamicDataCarrierCreateData<T extends ErrandInfoData> {

    private DynamicClassCreator<T> dynamicClassCreator;

    public DynamicDataCarrierCreateData(DynamicClassCreator<T> dynamicClassCreator) {
        this.dynamicClassCreator = dynamicClassCreator;
    }

    public BatchInsertUpdater create(DataCarrier<T> data, long errandId) {
        Properties properties = dynamicClassCreator.getMetaDataPropertiesForDataType(dynamicClassCreator.findClass(data));
        BatchInsertUpdater updater =
                new BatchInsertUpdater(dynamicClassCreator.getCaseSchemaForDataCarrier() + getTableName(properties));
        dynamicClassCreator.populateWithData(updater, data, errandId);
        return updater;
    }

    private String getTableName(Properties properties) {
        return (String) properties.get("metadata.table");
    }
}
