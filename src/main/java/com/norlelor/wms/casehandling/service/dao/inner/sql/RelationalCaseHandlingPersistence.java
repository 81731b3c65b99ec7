/*
 * Persists errands (case_info rows) and their dependent rows through SQL on the ArendeDB data
 * source, using a JDBC template that init builds after injection, so init must run before any
 * other method. saveOrCreate takes ids from the sequence generator, writes the case row and then
 * batches the errand's misc rows. getErrand, getChildErrands and searchErrands read rows back
 * through nested row mappers that share one base column mapping. The delete methods remove
 * dependent rows before the case row. The relation methods store and query links between cases and
 * read the case type relation table, building where clauses from whichever filter fields are set,
 * with bound arguments.
 */
package com.norlelor.wms.casehandling.service.dao.inner.sql;

import com.norlelor.utility.model.BaseCaseInfo;
import com.norlelor.utility.model.ErrandMiscData;
import com.norlelor.wms.casehandling.cache.Cache;
import com.norlelor.wms.casehandling.model.ErrandAddressInfo;
import com.norlelor.wms.casehandling.model.ErrandContactInfo;
import com.norlelor.wms.casehandling.model.ErrandContractInfo;
import com.norlelor.wms.casehandling.model.ErrandCustomerInfo;
import com.norlelor.wms.casehandling.model.ErrandDeviceAssetInfo;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ErrandMeterReadingInfo;
import com.norlelor.wms.casehandling.model.ErrandRegisterInfo;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.model.SearchErrandInfo;
import com.norlelor.wms.casehandling.model.base.ErrandMeter;
import com.norlelor.wms.casehandling.model.base.ErrandServiceDeliveryPoint;
import com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData;
import com.norlelor.wms.casehandling.model.config.CaseTypeRelationData;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.service.cache.CaseMiscTypeNameCache;
import com.norlelor.wms.casehandling.service.dao.CaseHandlingPersistence;
import com.norlelor.wms.casehandling.service.dao.util.DatabaseUtil;
import com.norlelor.wms.casehandling.service.inner.SequenceGenerator;
import com.norlelor.wms.casehandling.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.sql.DataSource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * A SQL based implementation of persistence functionality.
 */
@Singleton
public class RelationalCaseHandlingPersistence extends BasePersistence implements CaseHandlingPersistence {

  /**
   * Built once in init from the factory and the ArendeDB data source; every query in this class
   * goes through it, so it is null until init has run.
   */
  private ExtendedSimpleJdbcTemplate extendedJDBCTemplate;

  /**
   * Supplies new ids for errands, misc rows and timestamp relations; ids are assigned in Java
   * before each insert rather than by the database.
   */
  @Inject
  private SequenceGenerator sequenceGenerator;

  @Inject
  private JdbcTemplateFactory jdbcTemplateFactory;

  @Resource(name = "ArendeDB")
  private DataSource dataSource;

  /**
   * Runs after injection, so both the factory and the data source are already set when the
   * template is created.
   */
  @PostConstruct
  public void init() {
    extendedJDBCTemplate = jdbcTemplateFactory.createInstance(dataSource);
  }

  /**
   * Decides between insert and update by whether the errand already has an id, and writes back
   * into the passed object: id, status, parent id and misc entry ids are set on it in place. For a
   * new errand the id is taken from the sequence before anything is written, so timestamps and
   * misc entries can be stamped with it. Misc rows are written only after the case row, in one
   * batch.
   */
  @Override
  public void saveOrCreate(ErrandInfo errandInfo) {

    InsertUpdater insertUpdater = new InsertUpdater(getTableName("case_info"));
    if (errandInfo.getId() == null) {
      errandInfo.setId(this.sequenceGenerator.getErrandId());
      insertUpdater.field("case_id", errandInfo.getId());
      // An errand built without a timestamp list (as by plain persistence callers) has none to set.
      if (errandInfo.getErrandTimestampList() != null) {
        for (TimestampInfo timestampInfo : errandInfo.getTimestamps()) {
          timestampInfo.setCaseId(errandInfo.getId());
        }
      }
      for (ErrandMiscData misc : errandInfo.getMiscData().values()) {
        misc.setCaseId(errandInfo.getId());
      }

      errandInfo.setStatus("1"); // Initial status when created.
    } else {
      // An existing errand keeps its id and is matched on case_id; its misc entries keep the case
      // ids they already carry.
      insertUpdater.where("case_id", errandInfo.getId());
    }

    // An errand without a parent becomes its own parent. Example: a new errand gets id 42 with no
    // parent, so parent_case_id is written as 42 and parentId is set to 42. getChildErrands relies
    // on this by excluding the row whose case_id equals the parent id.
    if (errandInfo.getParentId() == null) {
      insertUpdater.field("parent_case_id", errandInfo.getId());
      errandInfo.setParentId(errandInfo.getId());
    } else {
      insertUpdater.field("parent_case_id", errandInfo.getParentId());
    }
    insertUpdater.field("status_id", errandInfo.getStatus());
    insertUpdater.field("case_reason_id", errandInfo.getReason());
    insertUpdater.field("case_date", errandInfo.getErrandDate());
    insertUpdater.field("case_type_id", errandInfo.getErrandTypeId());
    insertUpdater.field("parent_case_type_id", errandInfo.getParentTypeId());
    insertUpdater.field("case_responsible_id", errandInfo.getCaseResponsibleId());
    insertUpdater.field("handler_user", errandInfo.getHandlerUser());
    insertUpdater.field("handling_group_id", errandInfo.getHandlingGroupId());
    insertUpdater.field("performer_user", errandInfo.getPerformerUser());
    insertUpdater.field("performer_unit_id", errandInfo.getPerformerUnitId());
    insertUpdater.field("case_info", errandInfo.getErrandInformation());
    insertUpdater.field("district_id", errandInfo.getDistrictId());

    // The cast requires the errand to be an ErrandInfoHolder, which ErrandInfoRowMapper produces;
    // any other ErrandInfo implementation throws ClassCastException here. installation_id is added
    // to the statement only when a delivery site id is present.
    String deliverySiteId = ((ErrandInfoHolder) errandInfo).getDeliverySiteIdFromDataCarrier();
    if (deliverySiteId != null) {
      insertUpdater.field("installation_id", deliverySiteId);
    }

    this.extendedJDBCTemplate.updateOrCreate(insertUpdater);

    // Each misc entry is either inserted under a fresh id from getMiscTypeId or updated by its
    // existing id. All of these statements go into one batch that executes once after the loop.
    if (errandInfo.getMiscData().isEmpty() == false) {
      BatchInsertUpdater batchInsertUpdater = new BatchInsertUpdater();
      for (ErrandMiscData misc : errandInfo.getMiscData().values()) {
        InsertUpdater miscInsertUpdater = new InsertUpdater(getTableName("WMS_CASE_MISC_INFO"));
        if (misc.getId() == null) {
          misc.setId(sequenceGenerator.getMiscTypeId());
          miscInsertUpdater.field("CASE_MISC_INFO_Id", misc.getId());
          miscInsertUpdater.field("CASE_MISC_INFO_TYPE", misc.getTypeId());
          miscInsertUpdater.field("VALUE", misc.getValue());
          // case_id comes from each misc entry; a newly assigned case id was copied onto the
          // entries above.
          miscInsertUpdater.field("case_id", misc.getCaseId());
        }
        else {
          miscInsertUpdater.field("CASE_MISC_INFO_TYPE", misc.getTypeId());
          miscInsertUpdater.field("VALUE", misc.getValue());
          miscInsertUpdater.field("case_id", misc.getCaseId());
          miscInsertUpdater.where("CASE_MISC_INFO_Id", misc.getId());
        }

        this.extendedJDBCTemplate.addBatch(batchInsertUpdater, miscInsertUpdater);
      }
      this.extendedJDBCTemplate.execute(batchInsertUpdater);
    }


  }

  /**
   * Re-reads the parent through getErrand. A root errand saved by saveOrCreate has its own id as
   * parent, so it gets back a fresh copy of itself; only an errand whose parentId was never set
   * gets null. Errands read by the row mappers get 0 rather than null when parent_case_id is NULL,
   * because getLong returns 0 for SQL NULL.
   */
  @Override
  public ErrandInfo getParentErrand(ErrandInfo errandInfo) {
    if (errandInfo.getParentId() == null) {
      return null;
    }

    return getErrand(errandInfo.getParentId());
  }

  @Override
  public Collection<ErrandInfo> getChildErrands(Long id) {

    // The case_id <> ? condition drops the parent itself, which is stored as its own parent.
    Collection<ErrandInfo> errandInfoList = this.extendedJDBCTemplate.query(
      "select * from " + getTableName("case_info") + " where parent_case_id = ? and case_id <> ?",
      new ErrandInfoRowMapper(),
      new Object[] { id, id });
    // Loads the misc rows of every errand under the parent in one join instead of one query per
    // child. The parent's own misc rows come back here too, but they match no child below.
    List<ErrandMiscData> miscList = this.extendedJDBCTemplate.query("select * from " + getTableName("WMS_CASE_MISC_INFO")
       + " mi, " + getTableName("CASE_INFO") + " ci where ci.parent_case_id = ? and ci.case_id = mi.case_id",
      new ErrandMiscDataRowMapper(),
      new Object[] { id });

    // Pairs misc rows with children by case id in a nested loop, so the cost grows with the number
    // of children times the number of misc rows.
    for (ErrandInfo errandInfo : errandInfoList) {
      for (ErrandMiscData misc : miscList) {
        if (misc.getCaseId().equals(errandInfo.getId())) {
          errandInfo.setMiscData(misc);
        }
      }
    }
    return errandInfoList;
  }

  /**
   * Reads the case row and its misc rows in two queries and attaches every misc row to the errand.
   * A missing case row surfaces as EmptyResultDataAccessException from queryForObject and becomes
   * null; the misc query runs only once the case row was found.
   */
  @Override
  public ErrandInfo getErrand(Long id) {
    try {
      ErrandInfo errandInfo = this.extendedJDBCTemplate.queryForObject(
        "select * from " + getTableName("case_info") + " where case_id = ?",
        new ErrandInfoRowMapper(),
        new Object[] { id });

      List<ErrandMiscData> miscList = this.extendedJDBCTemplate.query("select * from "
         + getTableName("WMS_CASE_MISC_INFO") + " i where i.case_id = ?",
        new ErrandMiscDataRowMapper(),
        new Object[] { id });

      for (ErrandMiscData misc : miscList) {
        errandInfo.setMiscData(misc);
      }

      return errandInfo;
    } catch (EmptyResultDataAccessException e) {
      return null;
    }
  }

  /**
   * Builds the where clause from whichever filter fields are set: numbers and dates are tested for
   * null, strings for blank. The 1=1 lets every condition start with AND. args is filled in the
   * same order as the ? markers are appended, so a new condition must add its argument right after
   * its SQL. Example: id 5 and status "2" give where 1=1 AND case_id = ? AND status_id = ? order
   * by case_id asc, with args [5, "2"]. Misc data is not loaded for search results.
   */
  @Override
  public List<SearchErrandInfo> searchErrands(SearchErrandInfo filter) {

    StringBuilder searchSQL = new StringBuilder();
    searchSQL.append("select * from " + getTableName("case_info ") + "where 1=1 ");
    LinkedList<Object> args = new LinkedList<Object>();
    if (filter.getId() != null) {
      searchSQL.append("AND case_id = ? ");
      args.add(filter.getId());
    }
    if (filter.getParentId() != null) {
      searchSQL.append("AND parent_case_id = ? ");
      args.add(filter.getParentId());
    }
    if (filter.getParentTypeId() != null) {
      searchSQL.append("AND parent_case_type_id = ? ");
      args.add(filter.getParentTypeId());
    }
    if (filter.getErrandDate() != null) {
      searchSQL.append("AND case_date = ? ");
      args.add(filter.getErrandDate());
    }
    if (filter.getErrandTypeId() != null) {
      searchSQL.append("AND case_type_id = ? ");
      args.add(filter.getErrandTypeId());
    }
    if (filter.getCaseResponsibleId() != null) {
      searchSQL.append("AND case_responsible_id = ? ");
      args.add(filter.getCaseResponsibleId());
    }
    if (!StringUtil.isBlank(filter.getStatus())) {
      searchSQL.append("AND status_id = ? ");
      args.add(filter.getStatus());
    }
    if (filter.getPerformerUnitId() != null) {
      searchSQL.append("AND PERFORMER_UNIT_ID = ? ");
      args.add(filter.getPerformerUnitId());
    }
    if (filter.getDistrictId() != null) {
      searchSQL.append("AND district_id = ? ");
      args.add(filter.getDistrictId());
    }
    if (filter.getRegionId() != null) {
        searchSQL.append("AND region_id = ? ");
        args.add(filter.getRegionId());
    }
    if (!StringUtil.isBlank(filter.getReason())) {
      searchSQL.append("AND CASE_REASON_ID = ? ");
      args.add(filter.getReason());
    }

    // Both creation bounds are exclusive: a case dated exactly at createdAfter or createdBefore is
    // not returned.
    if (filter.getCreatedAfter() != null) {
      searchSQL.append("AND case_date> ? ");
      args.add(filter.getCreatedAfter());
    }
    if (filter.getCreatedBefore() != null) {
      searchSQL.append("AND case_date< ? ");
      args.add(filter.getCreatedBefore());
    }
    // These filters take comma-separated lists, which appendInClause expands into one placeholder
    // per value.
    if (!StringUtil.isBlank(filter.getStatusIds())) {
      appendInClause(searchSQL, "AND status_id in", filter.getStatusIds(), args);
    }
    if (!StringUtil.isBlank(filter.getStatusIdsNotIn())) {
      appendInClause(searchSQL, "AND status_id not in", filter.getStatusIdsNotIn(), args);
    }
    if (!StringUtil.isBlank(filter.getCaseIdNotIn())) {
      appendInClause(searchSQL, "AND case_id not in", filter.getCaseIdNotIn(), args);
    }
    if (!StringUtil.isBlank(filter.getErrandTypeIdsIn())) {
      appendInClause(searchSQL, "AND case_type_id in", filter.getErrandTypeIdsIn(), args);
    }
    if (!StringUtil.isBlank(filter.getDeliverySiteId())) {
      searchSQL.append("AND INSTALLATION_ID = ? ");
      args.add(filter.getDeliverySiteId());
    }

    searchSQL.append(" order by case_id asc");

    return this.extendedJDBCTemplate.query(
      searchSQL.toString(), new SearchErrandInfoRowMapper(), args.toArray());
  }

  /**
   * Picks the table from the runtime type of the data, testing the classes in the order listed, so
   * the first match wins. Only the row that has both this id and this manipulation type is
   * deleted.
   */
  @Override
  public void deleteChangedErrandInfo(ErrandInfoData errandInfoData) {
    String deleteSQL = null;
    if(errandInfoData instanceof ErrandMeter) {
      deleteSQL = "delete from " + getTableName("wms_case_meter_info") + " where case_meter_info_id=? and manipulation_type=?";
    } else if(errandInfoData instanceof ErrandRegisterInfo){
      deleteSQL = "delete from " + getTableName("wms_case_counter_info") + " where case_counter_info_id=? and manipulation_type=?";
    } else if(errandInfoData instanceof ErrandDeviceAssetInfo){
      deleteSQL = "delete from " + getTableName("wms_case_device_asset_info") + " where case_device_asset_info_id=? and manipulation_type=?";
    } else if(errandInfoData instanceof ErrandCustomerInfo){
      deleteSQL = "delete from " + getTableName("wms_case_customer_info") + " where case_customer_info_id=? and manipulation_type=?";
    } else if(errandInfoData instanceof ErrandMeterReadingInfo){
      deleteSQL = "delete from " + getTableName("wms_case_meter_readings") + " where case_meter_reading_info_id=? and manipulation_type=?";
    } else if(errandInfoData instanceof ErrandServiceDeliveryPoint){
      deleteSQL = "delete from " + getTableName("wms_case_installation_info") + " where case_installation_info_id=? and manipulation_type=?";
    } else if(errandInfoData instanceof ErrandContactInfo){
      deleteSQL = "delete from " + getTableName("wms_case_contact_info") + " where case_contact_info_id=? and manipulation_type=?";
    } else if(errandInfoData instanceof ErrandAddressInfo){
      deleteSQL = "delete from " + getTableName("wms_case_address_info") + " where case_address_info_id=? and manipulation_type=?";
    } else if(errandInfoData instanceof ErrandContractInfo){
      deleteSQL = "delete from " + getTableName("wms_case_contract_info") + " where case_contract_info_id=? and manipulation_type=?";
    }

    // The manipulation type is compared by enum ordinal, so the stored numbers depend on the
    // declaration order of that enum's constants. The data must also implement ManipulationType,
    // or the cast throws ClassCastException.
    int manipulationType = ((ManipulationType)errandInfoData).getManipulationType().ordinal();
    this.extendedJDBCTemplate.update(deleteSQL, errandInfoData.getId(), manipulationType);

  }

  /**
   * Removes every row tied to the case id from the dependent tables, then the case_info row
   * itself. Timestamp relations are removed from either side, as case_id1 and as case_id2. Child
   * errands that only point to this case through parent_case_id are not touched.
   */
  @Override
  public void deleteErrand(ErrandInfo errandInfo) {

    List<String> removeSQLList = new ArrayList<>();
    removeSQLList.add("delete from " + getTableName("case_timestamp_relation") + " where case_id1=?");
    removeSQLList.add("delete from " + getTableName("case_timestamp_relation") + " where case_id2=?");
    removeSQLList.add("delete from " + getTableName("CASE_TIMESTAMP_DOC") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("case_document") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("case_timestamp") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("wms_case_amm_info") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("wms_case_clock_info") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("wms_case_counter_info") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("wms_case_current_transf_info") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("wms_case_inspection_info") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("wms_case_installation_info") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("wms_case_meter_info") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("wms_case_meter_readings") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("wms_case_misc_info") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("wms_case_servis_info") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("wms_case_voltage_transf_info") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("wms_case_inst_notification") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("WMS_CASE_CONTRACT_INFO") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("WMS_CASE_DEVICE_ASSET_INFO") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("WMS_CASE_CONTACT_INFO") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("WMS_CASE_ADDRESS_INFO") + " where case_id=?");
    removeSQLList.add("delete from " + getTableName("WMS_CASE_CUSTOMER_INFO") + " where case_id=?");

    // These deletes run one at a time with no row count check, and zero affected rows is normal
    // because an errand may have no rows in many of these tables. Only the final case_info delete
    // passes its count to DatabaseUtil.validateExecution.
    for (String deleteSql : removeSQLList) {
      this.extendedJDBCTemplate.update(deleteSql, errandInfo.getId());
    }

    String deleteCaseSql = "delete from " + getTableName("CASE_INFO") + " where CASE_ID = ?";
    DatabaseUtil.validateExecution(deleteCaseSql,
        this.extendedJDBCTemplate.update(deleteCaseSql, new Object[]{errandInfo.getId()}));
  }

  /**
   * Writes only status_id for the matching case and hands the affected row count to
   * validateExecution; no other column is part of the statement.
   */
  @Override
  public void updateCaseStatus(ErrandInfo caseData) {

    InsertUpdater insertUpdater = new InsertUpdater(getTableName("case_info"));
    insertUpdater.field("status_id", caseData.getStatus());
    insertUpdater.where("case_id", caseData.getId());
    DatabaseUtil.validateExecution(insertUpdater, this.extendedJDBCTemplate.updateOrCreate(insertUpdater));
  }

  @Override
  public void deleteTimestamp(ErrandInfo caseData, TimestampInfo timestampData) {
    // Deletes by the timestamp's own id, and the count of removed rows goes to validateExecution.
    String sql = "delete from " + getTableName("case_timestamp") + " where case_timestamp_id=?";
    DatabaseUtil.validateExecution(sql, this.extendedJDBCTemplate.update(sql, timestampData.getId()));
  }

  /* (non-Javadoc)
   * @see com.norlelor.wms.casehandling.service.dao.CaseHandlingPersistence#createCaseTimestampRelation(com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData)
   */
  @Override
  public CaseTimestampRelationData createCaseTimestampRelation(CaseTimestampRelationData relation) {

    // The relation gets its id from the CASE_TIMESTAMP_RELATION sequence before the insert and is
    // returned as the same, modified object. The relation type and all four actions are
    // dereferenced, so each must be set, or a NullPointerException is thrown before anything is
    // written.
    relation.setCaseTimestampRelationId(this.sequenceGenerator.getSequence(
    "CASE_TIMESTAMP_RELATION"));

    InsertUpdater insertUpdater = new InsertUpdater(getTableName("case_timestamp_relation"));
    insertUpdater.field("case_timestamp_relation_id", relation.getCaseTimestampRelationId());
    insertUpdater.field("case_id1", relation.getCaseId1());
    insertUpdater.field("case_id2", relation.getCaseId2());
    insertUpdater.field("created_on_case_timestamp", relation.getCreatedOnCaseTimestamp());
    insertUpdater.field("case_relation_type_id", relation.getRelationType().getRelationTypeId());
    insertUpdater.field("on_cancel1", relation.getOnCancel1().getRelationActionId());
    insertUpdater.field("on_cancel2", relation.getOnCancel2().getRelationActionId());
    insertUpdater.field("on_close1", relation.getOnClose1().getRelationActionId());
    insertUpdater.field("on_close2", relation.getOnClose2().getRelationActionId());

    DatabaseUtil.validateExecution(insertUpdater, this.extendedJDBCTemplate.updateOrCreate(insertUpdater));

    return relation;
  }

  /* (non-Javadoc)
   * @see com.norlelor.wms.casehandling.service.dao.CaseHandlingPersistence#searchCaseTimestampRelations(com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData)
   */
  @Override
  public Collection<CaseTimestampRelationData> searchCaseTimestampRelations(CaseTimestampRelationData filter) {

    // Joins case_info twice, once per side, to return each related case's status and type
    // alongside the relation. The inner joins drop any relation whose case row is missing on
    // either side.
    StringBuilder sql = new StringBuilder()
                .append("select ctr.*, ct1.status_id as status_id1, ct1.case_type_id as case_type_id1, ct2.status_id as status_id2, ct2.case_type_id as case_type_id2 from ")
                .append(getTableName("CASE_TIMESTAMP_RELATION"))
                .append(" ctr inner join ")
                .append(getTableName("case_info"))
                .append(" ct1 on ctr.case_id1=ct1.case_id inner join ")
                .append(getTableName("case_info"))
                .append(" ct2 on ctr.case_id2=ct2.case_id ")
                .append("where 1=1 ");

    LinkedList<Object> args = new LinkedList<>();

    if (filter.getCaseId1() != null) {
      sql.append("AND ctr.case_id1 = ? ");
      args.add(filter.getCaseId1());
    }

    if (filter.getCaseId2() != null) {
      sql.append("AND ctr.case_id2 = ? ");
      args.add(filter.getCaseId2());
    }

    if (filter.getCreatedOnCaseTimestamp() != null) {
      sql.append("AND ctr.created_on_case_timestamp = ? ");
      args.add(filter.getCreatedOnCaseTimestamp());
    }

    if (filter.getRelationType() != null) {
      sql.append("AND ctr.case_relation_type_id = ? ");
      args.add(filter.getRelationType().getRelationTypeId());
    }

    sql.append(" ORDER BY ctr.CASE_ID1, ctr.CASE_ID2 DESC, ctr.CASE_RELATION_TYPE_ID DESC");

    return this.extendedJDBCTemplate.query(
      sql.toString(), new CaseTimestampRelationRowMapper(), args.toArray());
  }

  /* (non-Javadoc)
   * @see com.norlelor.wms.casehandling.service.dao.CaseHandlingPersistence#getCaseTypeRelations()
   */
  @Override
  public Collection<CaseTypeRelationData> getCaseTypeRelations() {

    // Reads the whole case type relation table with no filter. The table name comes from
    // getSchemaAndTableName, not from the errand table naming used elsewhere in this class.
    StringBuilder sql = new StringBuilder("select CASE_TYPE_ID1, CASE_TYPE_ID2, CREATE_ON_TIMESTAMP, CASE_RELATION_TYPE_ID, ON_CANCEL1, ON_CANCEL2, ON_CLOSE1, ON_CLOSE2 ");
    sql.append(" from " + getSchemaAndTableName("CASE_TYPE_RELATION"));

    return this.extendedJDBCTemplate.query(sql.toString(), new CaseTypeRelationRowMapper());
  }

  ////////////// Row mappers ////////////////

  private class CaseTimestampRelationRowMapper implements RowMapper<CaseTimestampRelationData> {
    /* (non-Javadoc)
     * @see org.springframework.jdbc.core.RowMapper#mapRow(java.sql.ResultSet, int)
     */
    @Override
    public CaseTimestampRelationData mapRow(ResultSet resultSet, int i) throws SQLException {
   
      // Fills a relation from the join built in searchCaseTimestampRelations; status_id1,
      // status_id2, case_type_id1 and case_type_id2 exist only under that query's aliases.
      CaseTimestampRelationData caseTimestampRelationData = new CaseTimestampRelationData();
      
      caseTimestampRelationData.setCaseId1(resultSet.getLong("CASE_ID1"));
      caseTimestampRelationData.setCaseId2(resultSet.getLong("CASE_ID2"));
      caseTimestampRelationData.setCaseTimestampRelationId(resultSet.getLong("CASE_TIMESTAMP_RELATION_ID"));
      
      // getInt returns 0 for SQL NULL, so 0 means no value: the lookup is skipped and the field
      // keeps the default of a new CaseTimestampRelationData. Example: a NULL ON_CANCEL1 reads as
      // 0, so setOnCancel1 is never called. The four action columns below follow the same rule.
      int relationTypeId = resultSet.getInt("CASE_RELATION_TYPE_ID");
      if (relationTypeId != 0) {
        caseTimestampRelationData.setRelationType(CaseTimestampRelationData.getRelationTypeById(relationTypeId));
      }
      
      int onCancel1 = resultSet.getInt("ON_CANCEL1");
      if (onCancel1 != 0) {
        caseTimestampRelationData.setOnCancel1(CaseTimestampRelationData.getRelationActionById(onCancel1));
      }
      
      int onCancel2 = resultSet.getInt("ON_CANCEL2");
      if (onCancel2 != 0) {
        caseTimestampRelationData.setOnCancel2(CaseTimestampRelationData.getRelationActionById(onCancel2));
      }
      
      int onClose1 = resultSet.getInt("ON_CLOSE1");
      if (onClose1 != 0) {
        caseTimestampRelationData.setOnClose1(CaseTimestampRelationData.getRelationActionById(onClose1));
      }
      
      int onClose2 = resultSet.getInt("ON_CLOSE2");
      if (onClose2 != 0) {
        caseTimestampRelationData.setOnClose2(CaseTimestampRelationData.getRelationActionById(onClose2));
      }
      
      caseTimestampRelationData.setCreatedOnCaseTimestamp(resultSet.getLong("CREATED_ON_CASE_TIMESTAMP"));

      // Statuses are read as int here, while the errand mappers read status_id as a string.
      caseTimestampRelationData.setCaseStatus1(resultSet.getInt("status_id1"));
      caseTimestampRelationData.setCaseStatus2(resultSet.getInt("status_id2"));
      caseTimestampRelationData.setCaseTypeId1(resultSet.getInt("case_type_id1"));
      caseTimestampRelationData.setCaseTypeId2(resultSet.getInt("case_type_id2"));

      return caseTimestampRelationData;
    }
  }

  /**
   * Maps rows for getCaseTypeRelations, reusing the relation type and action lookups of
   * CaseTimestampRelationData. It follows the same rule: a 0 or NULL column leaves the field
   * unset.
   */
  private class CaseTypeRelationRowMapper implements RowMapper<CaseTypeRelationData> {
    /* (non-Javadoc)
     * @see org.springframework.jdbc.core.RowMapper#mapRow(java.sql.ResultSet, int)
     */
    @Override
    public CaseTypeRelationData mapRow(ResultSet resultSet, int i) throws SQLException {
   
      CaseTypeRelationData caseTypeRelationData = new CaseTypeRelationData();
      
      caseTypeRelationData.setCaseTypeId1(resultSet.getInt("CASE_TYPE_ID1"));
      caseTypeRelationData.setCaseTypeId2(resultSet.getInt("CASE_TYPE_ID2"));
      
      int relationTypeId = resultSet.getInt("CASE_RELATION_TYPE_ID");
      if (relationTypeId != 0) {
        caseTypeRelationData.setRelationType(CaseTimestampRelationData.getRelationTypeById(relationTypeId));
      }
      
      int onCancel1 = resultSet.getInt("ON_CANCEL1");
      if (onCancel1 != 0) {
        caseTypeRelationData.setOnCancel1(CaseTimestampRelationData.getRelationActionById(onCancel1));
      }
      
      int onCancel2 = resultSet.getInt("ON_CANCEL2");
      if (onCancel2 != 0) {
        caseTypeRelationData.setOnCancel2(CaseTimestampRelationData.getRelationActionById(onCancel2));
      }
      
      int onClose1 = resultSet.getInt("ON_CLOSE1");
      if (onClose1 != 0) {
        caseTypeRelationData.setOnClose1(CaseTimestampRelationData.getRelationActionById(onClose1));
      }
      
      int onClose2 = resultSet.getInt("ON_CLOSE2");
      if (onClose2 != 0) {
        caseTypeRelationData.setOnClose2(CaseTimestampRelationData.getRelationActionById(onClose2));
      }
      
      // CREATE_ON_TIMESTAMP is stored as a timestamp type id, and NULL reads as 0 here.
      caseTypeRelationData.setCreatedOnTimestampTypeId(resultSet.getInt("CREATE_ON_TIMESTAMP"));

      return caseTypeRelationData;
    }
  }
  /**
   * Builds full errands for getErrand and getChildErrands. It creates an ErrandInfoHolder, so
   * errands read here can be passed back to saveOrCreate, which casts to that class.
   */
  private class ErrandInfoRowMapper extends BaseCaseInfoRowMapper<ErrandInfo> {
    @Override
    public ErrandInfo mapRow(ResultSet rs, int i) throws SQLException {
      ErrandInfo data = new ErrandInfoHolder();

      data = super.mapRow(rs, data);

      data.setHandlerUser(rs.getString("handler_user"));
      // wasNull must be checked right after getInt on the same column. A NULL group leaves
      // handlingGroupId unset instead of storing 0.
      int handlingGroupId = rs.getInt("handling_group_id");
      if (rs.wasNull() == false) {
        data.setHandlingGroupId(handlingGroupId);
      }
      data.setPerformerUser(rs.getString("performer_user"));

      return data;
    }
  }

  /**
   * Maps search results with only the shared case columns, so the user fields and the handling
   * group stay unfilled.
   */
  private class SearchErrandInfoRowMapper extends BaseCaseInfoRowMapper<SearchErrandInfo> {
    @Override
    public SearchErrandInfo mapRow(ResultSet rs, int i) throws SQLException {
      return super.mapRow(rs, new SearchErrandInfo());
    }
  }

  /**
   * Holds the column mapping shared by both errand types. Subclasses create the instance and call
   * the two-argument mapRow, which fills that instance and returns it.
   */
  private abstract class BaseCaseInfoRowMapper<T extends BaseCaseInfo> implements RowMapper<T> {
    public T mapRow(ResultSet rs, T baseCaseInfo) throws SQLException {

      // case_id, parent_case_id and case_type_id are read without a wasNull check, so NULL in
      // those columns becomes 0. The nullable ids below are set only when their column is not
      // NULL.
      baseCaseInfo.setId(rs.getLong("case_id"));
      baseCaseInfo.setParentId(rs.getLong("parent_case_id"));
      int parentTypeId = rs.getInt("parent_case_type_id");
      if (rs.wasNull() == false) {
        baseCaseInfo.setParentTypeId(parentTypeId);
      }
      baseCaseInfo.setErrandDate(getResultSetDate(rs, "case_date"));
      baseCaseInfo.setErrandTypeId(rs.getInt("case_type_id"));
      int caseResponsibleId = rs.getInt("case_responsible_id");
      if (rs.wasNull() == false) {
        baseCaseInfo.setCaseResponsibleId(caseResponsibleId);
      }
      baseCaseInfo.setStatus(rs.getString("status_id"));
      baseCaseInfo.setReason(rs.getString("CASE_REASON_ID"));
      baseCaseInfo.setErrandInformation(rs.getString("case_info"));
      Long performerUnitId = rs.getLong("PERFORMER_UNIT_ID");
      if (rs.wasNull() == false) {
        baseCaseInfo.setPerformerUnitId(performerUnitId);
      }
      int districtId = rs.getInt("district_id");
      if (rs.wasNull() == false) {
        baseCaseInfo.setDistrictId(districtId);
      }


      return baseCaseInfo;
    }

    /**
     * Converts a SQL timestamp to java.util.Date, keeping milliseconds; a NULL column gives null.
     */
    protected Date getResultSetDate(ResultSet rs, String columnName) throws SQLException {
      Timestamp date = rs.getTimestamp(columnName);
      if (date != null) {
        return new Date(date.getTime());
      }
      return null;
    }
  }

  /**
   * Maps one WMS_CASE_MISC_INFO row. The type name comes from CaseMiscTypeNameCache, keyed by the
   * type column read as a string rather than as the long stored in typeId.
   */
  private class ErrandMiscDataRowMapper implements RowMapper<ErrandMiscData> {
    public ErrandMiscData mapRow(ResultSet rs, int i) throws SQLException {

    	ErrandMiscData miscData = new ErrandMiscData();

      miscData.setId(rs.getLong("CASE_MISC_INFO_ID"));
      miscData.setCaseId(rs.getLong("CASE_ID"));
      miscData.setTypeId(rs.getLong("CASE_MISC_INFO_TYPE"));
      miscData.setValue(rs.getString("VALUE"));

      miscData.setType(
        Cache.getInstance()
        .getCachedItem(CaseMiscTypeNameCache.class, rs.getString("CASE_MISC_INFO_TYPE")).getName());

      return miscData;
    }

  }

  /**
   * Every table in this class except the case type relation table is resolved through the errand
   * data source naming.
   */
  private String getTableName(String tableName) {
    return getTableName(DataSourceNaming.ERRAND, tableName);
  }

  /**
   * Appends the condition followed by a parenthesised list with one ? per non-empty trimmed value,
   * and adds those values to args as strings. Example: "3, ,4" gives AND status_id in (?, ?) with
   * args "3" and "4"; the blank middle entry is skipped.
   */
  private void appendInClause(StringBuilder sql, String condition, String commaSeparatedValues, List<Object> args) {
    StringBuilder placeholders = new StringBuilder();
    for (String value : commaSeparatedValues.split(",")) {
      String trimmed = value.trim();
      if (trimmed.isEmpty()) {
        continue;
      }
      if (placeholders.length() > 0) {
        placeholders.append(", ");
      }
      placeholders.append("?");
      args.add(trimmed);
    }
    sql.append(condition).append(" (").append(placeholders).append(") ");
  }
}
