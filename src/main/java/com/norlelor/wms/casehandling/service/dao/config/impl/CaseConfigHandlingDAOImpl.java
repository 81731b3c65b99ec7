/*
 * Rebuilds CASE_TIMESTAMP_CONNECTION under a schema prefix from cached configuration.
 * syncTimestamps empties the table, then for each case type batches its own connections and
 * afterwards its templates' timestamps, skipping template timestamps the case type already has
 * itself. A duplicate own timestamp ends the run. syncTimestamp and syncTemplate apply a single
 * add, change or remove instead. All writes use the jdbcTemplate that init builds, so init must
 * run before any sync, and createInserter builds every row.
 */
package com.norlelor.wms.casehandling.service.dao.config.impl;

import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.template.Template;
import com.norlelor.wms.casehandling.model.config.template.TemplateTimestampConnection;
import com.norlelor.wms.casehandling.service.cache.CaseTimestampConnectionCache;
import com.norlelor.wms.casehandling.service.cache.TemplateConnectionCache;
import com.norlelor.wms.casehandling.service.config.CaseTimestampKey;
import com.norlelor.wms.casehandling.service.config.CaseTimestampSyncHandler;
import com.norlelor.wms.casehandling.service.dao.CaseHandlingMetaDataPersistence;
import com.norlelor.wms.casehandling.service.dao.config.CaseConfigHandlingDAO;
import com.norlelor.wms.casehandling.service.dao.config.CaseTimestampConnectionDAO;
import com.norlelor.wms.casehandling.service.dao.config.template.TemplateDAO;
import com.norlelor.wms.casehandling.service.dao.inner.sql.BasePersistence;
import com.norlelor.wms.casehandling.service.dao.inner.sql.BatchInsertUpdater;
import com.norlelor.wms.casehandling.service.dao.inner.sql.ExtendedSimpleJdbcTemplate;
import com.norlelor.wms.casehandling.service.dao.inner.sql.InsertUpdater;
import com.norlelor.wms.casehandling.service.dao.util.DatabaseUtil;
import com.norlelor.wms.casehandling.util.StringUtil;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.sql.DataSource;

/**
 * Single instance whose caseConfigSchema and jdbcTemplate are set once in init and then read by
 * every sync method.
 */
@Singleton
public class CaseConfigHandlingDAOImpl extends BasePersistence implements CaseConfigHandlingDAO {

  /**
   * Batch flush interval for syncTimestamps and synchronizeTemplates.
   */
  private static final int COMMIT_COUNTER = 100;

  private static final WMSCaseLogger LOG = WMSCaseLogger.getInstance(CaseConfigHandlingDAOImpl.class);
  /**
   * Default schema prefix for callers that pass a null developerSchema; it stays null until init
   * runs.
   */
  private String caseConfigSchema = null;
  @Inject
  private CaseTimestampConnectionCache caseTimestampConnectionCache;
  @Inject
  private TemplateConnectionCache templateConnectionCache;
  @Inject
  private CaseTimestampConnectionDAO caseTimestampConnectionDAO;
  @Inject
  private TemplateDAO templateDAO;
  @Inject
  private CaseHandlingMetaDataPersistence caseHandlingMetaDataPersistence;


  @Resource(name = "ArendeDB")
  private DataSource dataSource;

  @PostConstruct
  public void init() {
    // jdbcTemplate is inherited from BasePersistence and is null until this line; @PostConstruct
    // runs it after dataSource has been injected.
    jdbcTemplate = new ExtendedSimpleJdbcTemplate(dataSource);

    // The schema is later concatenated directly in front of table names, so it acts as a raw
    // prefix rather than a separate identifier.
    caseConfigSchema = getCaseSchema("CASE_TIMESTAMP_CONNECTION");

  }

  @Override
  public void syncTimestamps(String developerSchema, Collection<ErrandTypeInfo> simpleCases) {
    String schema = (developerSchema == null) ? caseConfigSchema : developerSchema;

    try {
      // With the Oracle DAO injected, the method returns before any delete, so nothing is cleared
      // or written.
      if (caseTimestampConnectionDAO instanceof OracleCaseTimestampConnectionDAO) {
        LOG.info("OracleCaseTimestampConnectionDAO skipping sync");
        return;
      }
      LOG.info("syncTimestamps - delete starting");

      // Only a full sync into the configured schema also empties the four template and
      // event-operation tables; a developer schema keeps them and loses only its timestamp
      // connections.
      if (schema.equals(caseConfigSchema)) {

        jdbcTemplate.update("delete from " + schema + "CASE_TEMPLATE_CONNECTION");
        jdbcTemplate.update("delete from " + schema + "CASE_EVENT_OPERATION");
        jdbcTemplate.update("delete from " + schema + "TEMPLATE_TIMESTAMP_CONNECTION");
        jdbcTemplate.update("delete from " + schema + "TEMPLATE_EVENT_OPERATION");
      }
      jdbcTemplate.update("delete from " + schema + "CASE_TIMESTAMP_CONNECTION");
      LOG.info("syncTimestamps - starting " + simpleCases.size());

      // Used as a set: every value is null and only keys matter. It spans all case types of this
      // run, and the template step reads the keys that this case type's own connections put in.
      Map<CaseTimestampKey, CaseTimestampKey> duplicateController = new HashMap<CaseTimestampKey, CaseTimestampKey>();
      for (ErrandTypeInfo caseType : simpleCases) {
        try {

          Integer caseTypeId = caseType.getCaseTypeId();

          // The map's Integer keys are ignored; only its values become rows.
          Map<Integer, CaseTimestampConnectionData> map = caseTimestampConnectionCache.getCaseTimestampConnections(caseTypeId);
          Iterator<CaseTimestampConnectionData> it = map.values().iterator();
          int counter = 0;
          BatchInsertUpdater batchInsertUpdater = new BatchInsertUpdater();
          while (it.hasNext()) {
            CaseTimestampConnectionData caseTimestampConnectionData = it.next();
            // A repeated key throws a RuntimeException, which the BusinessLogicException catch
            // below does not handle, so one duplicate ends the whole sync through the outer catch.
            evaulateDuplicateKey(duplicateController, caseTimestampConnectionData);
            // The case type id comes from the loop, not from the connection object.
            InsertUpdater insertUpdater = createInserter(schema, caseTimestampConnectionData, caseTypeId);
            jdbcTemplate.addBatch(batchInsertUpdater, insertUpdater);

            // counter is 0 on the first row, so the first batch holds a single statement. With 250
            // connections, flushes happen at counters 0, 100 and 200, sending 1, 100 and 100 rows,
            // and the remaining 49 are sent after the loop.
            if (counter % COMMIT_COUNTER == 0) {
              jdbcTemplate.execute(batchInsertUpdater);
              batchInsertUpdater = new BatchInsertUpdater();
            }
            counter++;
          }
          // Sends the rows left since the last flush, but only when getPreparedSql is not null.
          if (batchInsertUpdater.getPreparedSql() != null) {
            jdbcTemplate.execute(batchInsertUpdater);
          }
          // Runs after this case type's own keys are in duplicateController, so own connections
          // take precedence over template timestamps with the same ids.
          synchronizeTemplates(schema, duplicateController, caseTypeId);
        } catch (BusinessLogicException e) {
          LOG.error("Error syncing case_type_id = " + caseType.getCaseTypeId(), e);
        }
      }
      LOG.info("syncTimestamps - done ");


    } catch (final Throwable e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Writes each template timestamp linked to the case type whose key is not already in
   * duplicateController, flushing on the same counter rule as syncTimestamps, and passes each
   * batch result to DatabaseUtil.validateExecution.
   */
  private void synchronizeTemplates(String schema, Map<CaseTimestampKey, CaseTimestampKey> duplicateController, Integer caseTypeId) {
    BatchInsertUpdater batchInsertUpdater = new BatchInsertUpdater();
    int counter = 0;

    Collection<Template> templates = templateConnectionCache.getTemplates(caseTypeId);
    for (Template template : templates) {
      for (TemplateTimestampConnection templateTimestampConnection : template.getTemplateTimestamps()) {
        // Sets the case type on the connection object itself so that createKey yields a key
        // comparable with the own keys; the object keeps this value after the call.
        templateTimestampConnection.setCaseTypeId(caseTypeId);

        CaseTimestampKey caseTimestampKey = createKey(templateTimestampConnection);

        // Timestamps already defined directly on the case type take precedence over template ones
        if (!duplicateController.containsKey(caseTimestampKey)) {
          // Template keys are checked but never added, so only the case type's own connections
          // block a template row.
          InsertUpdater insertUpdater = createInserter(schema, templateTimestampConnection, caseTypeId);
          jdbcTemplate.addBatch(batchInsertUpdater, insertUpdater);
          // counter also counts skipped timestamps, so a flush happens only when a written row
          // lands on a multiple of 100; if a skipped row lands there, the batch keeps growing.
          if (counter % COMMIT_COUNTER == 0) {
            DatabaseUtil.validateExecution(batchInsertUpdater, jdbcTemplate.execute(batchInsertUpdater));
            batchInsertUpdater = new BatchInsertUpdater();
          }
        }
        counter++;
      }
    }
    if (batchInsertUpdater.getPreparedSql() != null) {
      DatabaseUtil.validateExecution(batchInsertUpdater, jdbcTemplate.execute(batchInsertUpdater));
    }
  }

  /**
   * Records the connection's key, throwing if duplicateController already holds an equal key from
   * this run.
   */
  private void evaulateDuplicateKey(Map<CaseTimestampKey, CaseTimestampKey> duplicateController, CaseTimestampConnectionData caseTimestampConnectionData) {
    CaseTimestampKey caseTimestampKey = createKey(caseTimestampConnectionData);
    if (duplicateController.containsKey(caseTimestampKey)) {
      LOG.error("duplicateController failure - CaseType:" + caseTimestampKey.getCaseTypeId() + " TimestampId:" + caseTimestampKey.getTimestampId());
      throw new RuntimeException("Failure of config, duplicate timestamps defined");
    }
    duplicateController.put(caseTimestampKey, null);
  }

  /**
   * The key holds only the case type id and timestamp id, not the template id, so a template
   * timestamp and an own timestamp with the same ids collide.
   */
  private CaseTimestampKey createKey(CaseTimestampConnectionData caseTimestampConnectionData) {
    return new CaseTimestampKey(caseTimestampConnectionData.getCaseTypeId(), caseTimestampConnectionData.getTimestampId());
  }


  @Override
  public Collection<ErrandTypeInfo> getCaseTypeListAll() {
    return caseHandlingMetaDataPersistence.getErrandTypeInfoList();
  }

  /**
   * REMOVE deletes by case type and timestamp, and for a template's timestamp by its template too.
   * ADD writes with no where clause, except a template's timestamp the case type has of its own.
   * CHANGE limits the write to that case type and timestamp. Any other sync type, including null,
   * does nothing.
   */
  @Override
  public void syncTimestamp(String developerSchema, CaseTimestampConnectionData data, CaseTimestampSyncHandler.SyncType syncType) {
    String schema = (developerSchema == null) ? caseConfigSchema : developerSchema;

    // The template case must be tested first, because the plain REMOVE branch below would also
    // match it and delete by case type and timestamp alone.
    if (syncType == CaseTimestampSyncHandler.SyncType.REMOVE && data.getTemplateId() != null) {
      jdbcTemplate.update("delete from " + schema + "CASE_TIMESTAMP_CONNECTION"
        + " where case_type_id = ? and timestamp_id = ? and template_type_id = ?", data.getCaseTypeId(), data.getTimestampId(), data.getTemplateId());
    } else if (syncType == CaseTimestampSyncHandler.SyncType.REMOVE) {
      jdbcTemplate.update("delete from "
        + schema + "CASE_TIMESTAMP_CONNECTION "
        + " where case_type_id = ? and timestamp_id = ?", data.getCaseTypeId(), data.getTimestampId());
    } else if (syncType == CaseTimestampSyncHandler.SyncType.ADD && !hasOwnTimestamp(data.getCaseTypeId(), data)) {
      // hasOwnTimestamp is false for a connection with no template id, so such a connection is
      // written without any lookup.
      InsertUpdater insertUpdater = createInserter(schema, data, data.getCaseTypeId());
      DatabaseUtil.validateExecution(insertUpdater, jdbcTemplate.updateOrCreate(insertUpdater));

    } else if (syncType == CaseTimestampSyncHandler.SyncType.CHANGE) {
      InsertUpdater insertUpdater = createInserter(schema, data, data.getCaseTypeId());
      insertUpdater.where("case_type_id", data.getCaseTypeId());
      insertUpdater.where("timestamp_id", data.getTimestampId());
      DatabaseUtil.validateExecution(insertUpdater, jdbcTemplate.updateOrCreate(insertUpdater));
    }

  }

  /**
   * REMOVE deletes the template's timestamp for all case types. ADD and CHANGE write one row per
   * case type that findCaseTypesForTemplate returns, except those with the timestamp of their own.
   */
  @Override
  public void syncTemplate(String developerSchema, TemplateTimestampConnection data, CaseTimestampSyncHandler.SyncType syncType) {
    String schema = (developerSchema == null) ? caseConfigSchema : developerSchema;

    if (syncType == CaseTimestampSyncHandler.SyncType.REMOVE) {
      jdbcTemplate.update("delete from "
        + schema + "CASE_TIMESTAMP_CONNECTION "
        + " where timestamp_id = ? and template_type_id=?", data.getTimestampId(), data.getTemplateId());
    } else if (syncType == CaseTimestampSyncHandler.SyncType.ADD) {
      // One TemplateTimestampConnection is reused for every case type; createInserter takes the
      // case type from the loop, so the object is left unchanged.
      Collection<ErrandTypeInfo> caseTypes = templateDAO.findCaseTypesForTemplate(data.getTemplateId());
      for (ErrandTypeInfo caseType : caseTypes) {
        if (hasOwnTimestamp(caseType.getCaseTypeId(), data)) {
          continue;
        }
        InsertUpdater insertUpdater = createInserter(schema, data, caseType.getCaseTypeId());
        DatabaseUtil.validateExecution(insertUpdater, jdbcTemplate.updateOrCreate(insertUpdater));
      }
    } else if (syncType == CaseTimestampSyncHandler.SyncType.CHANGE) {
      Collection<ErrandTypeInfo> caseTypes = templateDAO.findCaseTypesForTemplate(data.getTemplateId());
      for (ErrandTypeInfo caseType : caseTypes) {
        if (hasOwnTimestamp(caseType.getCaseTypeId(), data)) {
          continue;
        }
        InsertUpdater insertUpdater = createInserter(schema, data, caseType.getCaseTypeId());
        // The where clause includes template_type_id, so a change never touches the case type's
        // own row for the same timestamp.
        insertUpdater.where("case_type_id", caseType.getCaseTypeId());
        insertUpdater.where("timestamp_id", data.getTimestampId());
        insertUpdater.where("template_type_id", data.getTemplateId());
        DatabaseUtil.validateExecution(insertUpdater, jdbcTemplate.updateOrCreate(insertUpdater));
      }
    }

  }

  /**
   * The full sync's rule: a template's timestamp gets no row on a case type that has a timestamp
   * with that id of its own in the configuration.
   */
  private boolean hasOwnTimestamp(Integer caseTypeId, CaseTimestampConnectionData data) {
    // The probe carries only the case type and timestamp ids, and because of the && short-circuit
    // the search runs only when data has a template id.
    CaseTimestampConnectionData own = new CaseTimestampConnectionData();
    own.setCaseTypeId(caseTypeId);
    own.setTimestampId(data.getTimestampId());
    return data.getTemplateId() != null && !caseTimestampConnectionDAO.findCaseTimestampConnectionsByData(own).isEmpty();
  }

  /**
   * Takes CASE_TYPE_ID from caseTypeId and every other column from the entity. Text flags go
   * through strInteger, and ENABLE_SIGNATURE_CHANGE goes through strIntegerForBoolean, so "Y" is
   * stored as 1 and "N" as 0.
   */
  private InsertUpdater createInserter(String schema, CaseTimestampConnectionData entity, Integer caseTypeId) {
    InsertUpdater insertUpdater = new InsertUpdater(schema + "CASE_TIMESTAMP_CONNECTION");
    insertUpdater.field("CASE_TYPE_ID", caseTypeId);
    insertUpdater.field("TEMPLATE_TYPE_ID", entity.getTemplateId());
    insertUpdater.field("TIMESTAMP_ID", entity.getTimestampId());
    insertUpdater.field("TIMESTAMP_ORDER", entity.getTimestampOrder());
    insertUpdater.field("LAST_TIMESTAMP", entity.getLastTimestamp());
    insertUpdater.field("TIMESTAMP_HIDDEN", entity.getTimestampHidden());
    insertUpdater.field("TIMESTAMP_READONLY", entity.getTimestampReadonly());
    insertUpdater.field("TIMESTAMP_CHANGE", entity.getTimestampChange());
    insertUpdater.field("TIMESTAMP_DYNAMIC", entity.getTimestampDynamic());
    insertUpdater.field("CONTROL_NULL", entity.getControlNull());
    insertUpdater.field("ENABLE_BUSINESS_LOGIC", strInteger(entity.getEnableBusinessLogic()));
    insertUpdater.field("DYNAMIC_CREATE", strInteger(entity.getDynamicCreate()));
    insertUpdater.field("ENABLE_GUI", strInteger(entity.getEnableGui()));
    insertUpdater.field("DEPENDENT_TIMESTAMP", strInteger(entity.getDependentTimestamp()));
    insertUpdater.field("ENABLE_SIGNATURE_CHANGE", strIntegerForBoolean(entity.getEnableSignatureChange()));
    insertUpdater.field("ENABLE_CLEAR", strInteger(entity.getEnableClear()));
    insertUpdater.field("CASE_TIMESTAMP_GROUP_ID", strInteger(entity.getCaseTimestampGroupId()));
    insertUpdater.field("ENABLE_CHANGES_AFTER_CLOSED", strInteger(entity.getEnableChangesAfterClosed()));
    insertUpdater.field("RUN_OPERATIONS_IN_NEW_TX", strInteger(entity.getRunOperationsInNewtransation()));
    insertUpdater.field("PROHIBITED_DEPENDENT_TIMESTAMP", strInteger(entity.getProhibitedDependentTimestamp()));
    return insertUpdater;
  }

  /**
   * Like strInteger, but the text "null" and blank input give 0 instead of null; "12" gives 12.
   */
  private int strInt(String str) {
    if ("null".equals(str)) {
      return 0;
    }
    return StringUtil.isBlank(str) ? 0 : Integer.parseInt(str);
  }

  /**
   * The literal text "null" also maps to null. Any other non-blank text goes to Integer.parseInt,
   * so "x", or "3000000000" (which overflows int), throws NumberFormatException.
   */
  private Integer strInteger(String str) {
    if ("null".equals(str)) {
      return null;
    }
    return StringUtil.isBlank(str) ? null : Integer.parseInt(str);
  }

  /**
   * Any text other than "Y" or "N", such as "1", "null" or a blank, goes to strInteger unchanged;
   * the result is an Integer or null typed as Object.
   */
  private Object strIntegerForBoolean(String str) {
    if ("Y".equals(str)) {
      return strInteger("1");
    } else if ("N".equals(str)) {
      return strInteger("0");
    }
    return strInteger(str);
  }


}
