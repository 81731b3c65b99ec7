package com.norlelor.wms.casehandling.service.dao.inner;

import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.service.dao.function.ExtendedPersistenceService;
import com.norlelor.wms.casehandling.service.dao.inner.storage.DataRowSetMapping;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Row Mapper implementation that dynamically creates a {@code DataCarrier} object
 * with original and changed data from data found in a single row in a DB result set.
 * @param <T> Specific data class implemented by the service operators data class.
 * 
 */
public class DynamicDataCarrierRowMapper<T extends ErrandInfoData> implements RowMapper<DataCarrier<T>> {

	/**
	 * Each mapper creates one carrier and adds every row to it, so mapRow returns the same
	 * instance each time and one mapper serves one query.
	 */
	private Class<T> baseClass;
	private DynamicClassCreator<T> dynamicClassCreator;
	private DataCarrier<T> dataCarrier;
	private ExtendedPersistenceService extendedPersistenceService;

	public DynamicDataCarrierRowMapper(Class<T> baseClass, ErrandInfoHolder errandInfoHolder,
			DynamicClassCreator<T> dynamicClassCreator, ExtendedPersistenceService extendedPersistenceService) {
		this.baseClass = baseClass;
		this.dynamicClassCreator = dynamicClassCreator;
		this.extendedPersistenceService = extendedPersistenceService;
		this.dataCarrier = new DataCarrier<T>(false, baseClass,errandInfoHolder);
	}

	@Override
	public DataCarrier<T> mapRow(ResultSet resultSet, int rowNum) throws SQLException {
		int beforeChange = resultSet.getInt("BEFORE_CHANGE");
		// Only a BEFORE_CHANGE of 1 marks original data. Any other value is treated as changed
		// data, including 0 and SQL NULL, which getInt reads as 0.
		if( beforeChange == 1 ) {
			populateOriginal(dataCarrier, new DataRowSetMapping(resultSet), rowNum);
		} else {
			populateChanged(dataCarrier, new DataRowSetMapping(resultSet), rowNum);
		}
		// Runs after the row's object has been added to the carrier, and receives the raw flag and
		// the unwrapped result set.
		extendedPersistenceService.load(beforeChange, dataCarrier, resultSet);
		return dataCarrier;
	}

	private void populateChanged(DataCarrier<T> dataCarrier, DataRowSetMapping resultSet, int rowNum) throws SQLException {
		dataCarrier.addChangeData(createAndPopulateObject(resultSet, dataCarrier));
	}

	private void populateOriginal(DataCarrier<T> dataCarrier, DataRowSetMapping resultSet, int rowNum) throws SQLException {
		dataCarrier.addOriginalData(createAndPopulateObject(resultSet, dataCarrier));
	}

	/**
	 * Creates a dynamic object and populates with relevant data given the provided data carrier.
	 * @param resultSet Result set with data from DB
	 * @param dataCarrier Data carrier being populated
	 * @return The created object.
	 * @throws SQLException
	 */
    private T createAndPopulateObject(DataRowSetMapping resultSet, DataCarrier<T> dataCarrier) throws SQLException {
        final T createdData = dynamicClassCreator.createObject(baseClass);

    	dynamicClassCreator.prepareWithData(baseClass);
        dynamicClassCreator.populate(dataCarrier, createdData, resultSet);
        return createdData;
    }
    
    /**
     * Returns the carrier that holds every row mapped so far by this instance.
     */
    public DataCarrier<T> getDataCarrier() {
    	return dataCarrier;
    }

}
