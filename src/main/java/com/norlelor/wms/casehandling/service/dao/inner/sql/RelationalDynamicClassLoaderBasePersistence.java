/*
 * Reads and writes the data carriers attached to an errand through a JDBC template built once
 * after injection. load runs the query that dynamicClassCreator generates for a data class, with
 * the errand id as its only parameter, and a row mapper assembles the carrier. persist walks the
 * carriers of an errand in comparator order and writes those that need it as a batch built by
 * DynamicDataCarrierCreateData.
 */
package com.norlelor.wms.casehandling.service.dao.inner.sql;

import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.model.util.ErrandInfoDataComparator;
import com.norlelor.wms.casehandling.service.dao.function.ExtendedPersistenceService;
import com.norlelor.wms.casehandling.service.dao.inner.DynamicClassCreator;
import com.norlelor.wms.casehandling.service.dao.inner.DynamicClassLoaderBasePersistence;
import com.norlelor.wms.casehandling.service.dao.inner.DynamicDataCarrierCreateData;
import com.norlelor.wms.casehandling.service.dao.inner.DynamicDataCarrierRowMapper;
import com.norlelor.wms.casehandling.service.dao.util.DatabaseUtil;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.sql.DataSource;

import org.springframework.dao.EmptyResultDataAccessException;

@Singleton
public class RelationalDynamicClassLoaderBasePersistence<T extends ErrandInfo> implements DynamicClassLoaderBasePersistence<T> {
    
    private static final WMSCaseLogger LOGGER = WMSCaseLogger
            .getInstance(RelationalDynamicClassLoaderBasePersistence.class);
    private ExtendedSimpleJdbcTemplate extendedJDBCTemplate;
    @Resource(name="ArendeDB")
    private DataSource dataSource;
    @Inject
    private DynamicClassCreator dynamicClassCreator;
    @Inject
    private JdbcTemplateFactory jdbcTemplateFactory;
    @Inject
    private ExtendedPersistenceService extendedPersistenceService;
    
    /**
     * Runs after injection, so dataSource and jdbcTemplateFactory are set; load and persist use
     * extendedJDBCTemplate and must not run before this.
     */
    @PostConstruct
    public void init(){
        extendedJDBCTemplate = jdbcTemplateFactory.createInstance(dataSource);
    }
    
    @Override
    public <T extends ErrandInfoData> DataCarrier<T> load(Class<T> dataClass, ErrandInfo errandInfo) {
        try {
            // The errand must be an ErrandInfoHolder or the cast throws ClassCastException. The
            // result is taken from the mapper after the query runs, not from the query's return
            // value.
            DynamicDataCarrierRowMapper rowMapper = new DynamicDataCarrierRowMapper(dataClass, (ErrandInfoHolder) errandInfo,
                    dynamicClassCreator, extendedPersistenceService);
            String query = dynamicClassCreator.getQueryString(dataClass);
            LOGGER.debug("load SQL for " + dataClass.getSimpleName() + " - " + query);
            extendedJDBCTemplate.query(query, rowMapper, new Object[]{errandInfo.getId()});
            return rowMapper.getDataCarrier();
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }
    
    @Override
    public void persist(T errandInfo) {
        Map<Class, DataCarrier> carrierMap = errandInfo.getDataCarriers();
        List<Class> keyList = new ArrayList<Class>();
        keyList.addAll(carrierMap.keySet());
        // Sorting by ErrandInfoDataComparator gives a fixed write order across carrier classes
        // instead of the map's iteration order.
        Collections.sort(keyList, new ErrandInfoDataComparator());
        for (Class baseClass : keyList) {
            DataCarrier dataCarrier = carrierMap.get(baseClass);
            // Empty carriers and errands without an id are skipped; the id check also keeps the
            // unboxing to long in createOrUpdate from failing.
            if (!dataCarrier.isEmpty() && errandInfo.getId() != null) {
                // When the holder is not tracking changes, every non-empty carrier is written
                // regardless of hasChanged.
                if (dataCarrier.hasChanged() || !((ErrandInfoHolder) errandInfo).isTracking()) {
                    createOrUpdate(dataCarrier, errandInfo.getId());
                }
            }
            
        }
        
    }

    private <T extends ErrandInfoData> DataCarrier<T> createOrUpdate(DataCarrier data, long errandId) {
        DynamicDataCarrierCreateData dynamicDataCarrierCreateData = new DynamicDataCarrierCreateData<T>(
                dynamicClassCreator);
        BatchInsertUpdater insertUpdater = dynamicDataCarrierCreateData.create(data, errandId);
        // validateExecution checks the execution result against the batch, and the carrier is
        // marked as not new only after that call returns.
        DatabaseUtil.validateExecution(insertUpdater, extendedJDBCTemplate.execute(insertUpdater));
        data.setCreateNew(false);
        return data;
    }
}
