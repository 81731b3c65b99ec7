/*
 * Reads case-handling reference data from a relational database over JDBC and turns each row into
 * a model object or an id/name cache item. After injection, init builds the shared template from
 * the injected data source and factory. Every query method uses that template, so calling one
 * before init throws a NullPointerException. Each public method runs one fixed SELECT, with the
 * table name supplied by a naming helper. It passes the rows to a private inner row mapper that
 * reads columns by name. The cache-item queries read both id and name as strings.
 */
package com.norlelor.wms.casehandling.service.dao.inner.sql;

import com.norlelor.utility.model.UtilityType;
import com.norlelor.wms.casehandling.cache.BasicCacheItem;
import com.norlelor.wms.casehandling.cache.CacheItem;
import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.TimestampType;
import com.norlelor.wms.casehandling.model.TimestampTypeInfo;
import com.norlelor.wms.casehandling.model.config.casebuild.CaseTypeData;
import com.norlelor.wms.casehandling.service.dao.CaseHandlingMetaDataPersistence;
import com.norlelor.wms.casehandling.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;

@Singleton
public class RelationalCaseHandlingMetaDataPersistence extends BasePersistence implements CaseHandlingMetaDataPersistence
{

    /**
     * Assigned only in init and then shared, unchanged, by every query method.
     */
    private ExtendedSimpleJdbcTemplate extendedJDBCTemplate;

    @Resource(name="ArendeDB")
    private DataSource dataSource;

    @Inject
    private JdbcTemplateFactory jdbcTemplateFactory;

    /**
     * Field injection happens after construction, so this is the earliest point where both
     * dataSource and jdbcTemplateFactory are set; building the template in a constructor would see
     * them as null.
     */
    @PostConstruct
    public void init()
    {
        extendedJDBCTemplate = jdbcTemplateFactory.createInstance(dataSource);
    }

    @Override
    public Collection<CacheItem> getCaseTypeNamesByCaseTypeId()
    {
        // The table name goes through the private helper bound to the ERRAND naming, while the
        // misc-type and timestamp-name queries use getSchemaAndTableName instead.
        return extendedJDBCTemplate.query("select case_type_id, name from " + getTableName("case_type"),  new CaseTypeNameCacheItemRowMapper());
    }

    @Override
    public Collection<CacheItem> getCaseMiscTypeNamesByMiscTypeId() {
        return extendedJDBCTemplate.query("select CASE_MISC_INFO_TYPE_ID, NAME from " + getSchemaAndTableName("WMS_CASE_MISC_INFO_TYPE"), new CaseMiscTypeNameCacheItemRowMapper());
    }

    @Override
    public Collection<CacheItem> getTimestampNameById()
    {
        return extendedJDBCTemplate.query("select TIMESTAMP_ID, TIMESTAMP_NAME from " + getSchemaAndTableName("TIMESTAMP_TYPE"),
            new TimestampNameAndIdRowMapper());
    }

    @Override
    public Collection<CacheItem> getCaseTypeGroupNameById()
    {
        return extendedJDBCTemplate.query("select CASE_TYPE_GROUP_ID, CASE_TYPE_GROUP from " + getTableName("CASE_TYPE_GROUP"),
            new CaseTypeGroupNameByIdRowMapper());
    }

    @Override
    public Collection<CacheItem> getTimestampGroupNameById()
    {
        return extendedJDBCTemplate.query("select CASE_TIMESTAMP_GROUP_ID, name from " + getSchemaAndTableName("CASE_TIMESTAMP_GROUP"),
            new TimestampGroupNameAndIdRowMapper());
    }

    @Override
    public Collection<CaseTypeData> getCaseTypeList()
    {
        // The query uses select *, so CaseTypeDataRowMapper depends on CASE_TYPE column names;
        // renaming or dropping one of the twelve columns it reads makes mapRow throw SQLException.
        // Rows come back sorted by name.
        return extendedJDBCTemplate.query("select * from " + getTableName("CASE_TYPE") + " order by name",
            new CaseTypeDataRowMapper());
    }

    @Override
    public Collection<ErrandTypeInfo> getErrandTypeInfoList() {
        // This is an implicit inner join that pairs each case type with the group whose
        // case_type_group_id equals its type_of_case. A case type with no matching group row is
        // left out of the result.
        return extendedJDBCTemplate.query("select * from " + getTableName("CASE_TYPE") + "," + getTableName("CASE_TYPE_GROUP") + " where type_of_case = case_type_group_id order by name",
                new ErrandTypeDataRowMapper());
    }

    @Override
    public Collection<TimestampTypeInfo> getTimestampTypeInfo()
    {
        return extendedJDBCTemplate.query("select * from " + getTableName("TIMESTAMP_TYPE") + " order by TIMESTAMP_NAME",
            new TimestampTypeInfoRowMapper());
    }

    private class TimestampTypeInfoRowMapper implements RowMapper<TimestampTypeInfo>
    {
        @Override
        public TimestampTypeInfo mapRow(ResultSet resultSet, int rowNum) throws SQLException
        {
            TimestampTypeInfo timestampTypeInfo = new TimestampTypeInfo();
            timestampTypeInfo.setTimestampId(resultSet.getInt("TIMESTAMP_ID"));
            timestampTypeInfo.setTimestampName(resultSet.getString("TIMESTAMP_NAME"));
            timestampTypeInfo.setTimestampDesc(resultSet.getString("TIMESTAMP_CHANGE_DESC"));
            // The string is read before conversion so that a NULL column leaves the type unset
            // instead of calling valueOf with null.
            String timestampType = resultSet.getString("TIMESTAMP_TYPE");
            if (timestampType != null)
            {
                // The stored text must match an enum constant name exactly. Otherwise valueOf
                // throws IllegalArgumentException and the whole query fails, not just this row.
                timestampTypeInfo.setTimestampType(TimestampType.valueOf(timestampType));
            }
            return timestampTypeInfo;
        }
    }

    private class CaseTypeDataRowMapper implements RowMapper<CaseTypeData>
    {
        @Override
        public CaseTypeData mapRow(ResultSet resultSet, int i) throws SQLException
        {
            CaseTypeData caseTypeData = new CaseTypeData();

            // JDBC getInt and getLong return 0 for SQL NULL. For example, a case type with no
            // PARENT_CASE_TYPE_ID or WORK_ORDER_GROUP_ID is mapped with 0 for that field.
            caseTypeData.setCaseTypeId(resultSet.getInt("CASE_TYPE_ID"));
            caseTypeData.setExternalType(resultSet.getInt("EXTERNAL_TYPE"));
            caseTypeData.setInformation(resultSet.getString("INFORMATION"));
            caseTypeData.setName(resultSet.getString("NAME"));
            caseTypeData.setParentCaseTypeId(resultSet.getInt("PARENT_CASE_TYPE_ID"));
            caseTypeData.setShortName(resultSet.getString("SHORT_NAME"));
            caseTypeData.setTypeOfCase(resultSet.getInt("TYPE_OF_CASE"));
            caseTypeData.setUrl(resultSet.getString("URL"));
            caseTypeData.setWorkOrderCode(resultSet.getString("WORK_ORDER_CODE"));
            caseTypeData.setWorkOrderGroupId(resultSet.getLong("WORK_ORDER_GROUP_ID"));
            caseTypeData.setCaseHandlingVersion(resultSet.getInt("CASE_HANDLING_VERSION"));
            caseTypeData.setUtilityTypeGroup(resultSet.getInt("UTILITY_TYPE_GROUP"));
            return caseTypeData;
        }
    }

    private class ErrandTypeDataRowMapper implements RowMapper<ErrandTypeInfo>
    {
        @Override
        public ErrandTypeInfo mapRow(ResultSet resultSet, int i) throws SQLException
        {
            // The id is passed to the constructor and the other fields are set afterwards; the
            // columns come from both joined tables.
            ErrandTypeInfo errandTypeInfo = new ErrandTypeInfo(resultSet.getInt("CASE_TYPE_ID"));

            errandTypeInfo.setCaseTypeName(resultSet.getString("NAME"));
            errandTypeInfo.setCaseTypeGroupId(resultSet.getInt("TYPE_OF_CASE"));
            // This is the group name from the joined CASE_TYPE_GROUP row, not a CASE_TYPE column.
            errandTypeInfo.setCaseTypeGroupName(resultSet.getString("case_type_group"));
            // A NULL UTILITY_TYPE_GROUP reaches the lookup as 0.
            errandTypeInfo.setUtilityType(UtilityType.getUtilityTypeById(resultSet.getInt("UTILITY_TYPE_GROUP")));
            String deliveryPointMandatory = resultSet.getString("DELIVERY_POINT_MANDATORY");
            // A value that StringUtil.isBlank reports as blank defaults to OPTIONAL. Any other
            // value is resolved by getDeliverySiteOptionByValue.
            if(StringUtil.isBlank(deliveryPointMandatory)) {
                errandTypeInfo.setDeliverySiteOption(ErrandTypeInfo.DeliverySiteOption.OPTIONAL);
            } else {
                errandTypeInfo.setDeliverySiteOption(ErrandTypeInfo.DeliverySiteOption.getDeliverySiteOptionByValue(deliveryPointMandatory));
            }
            return errandTypeInfo;
        }
    }

    private class CaseTypeNameCacheItemRowMapper implements RowMapper<CacheItem>
    {
        @Override
        public CacheItem mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            // The numeric id is read with getString, so cache keys are text, for example the key
            // "12" for case_type_id 12.
            return new BasicCacheItem(rs.getString("case_type_id"), rs.getString("name"));
        }
    }

    private class CaseMiscTypeNameCacheItemRowMapper implements RowMapper<CacheItem> {
        @Override
        public CacheItem mapRow(ResultSet rs, int rowNum) throws SQLException {
            // The key comes from CASE_MISC_INFO_TYPE_ID as a string, paired with NAME as the
            // value.
            return new BasicCacheItem(rs.getString("CASE_MISC_INFO_TYPE_ID"), rs.getString("NAME"));
        }
    }

    private class TimestampNameAndIdRowMapper implements RowMapper<CacheItem>
    {
        @Override
        public CacheItem mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            // Keys are the string form of TIMESTAMP_ID, values the TIMESTAMP_NAME, matching the
            // two columns the query selects.
            return new BasicCacheItem(rs.getString("TIMESTAMP_ID"), rs.getString("TIMESTAMP_NAME"));
        }
    }

    private class TimestampGroupNameAndIdRowMapper implements RowMapper<CacheItem>
    {
        @Override
        public CacheItem mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            // CASE_TIMESTAMP_GROUP_ID is the key and NAME the value; the query selects name in
            // lower case and the mapper reads it as NAME.
            return new BasicCacheItem(rs.getString("CASE_TIMESTAMP_GROUP_ID"), rs.getString("NAME"));
        }
    }

    private class CaseTypeGroupNameByIdRowMapper implements RowMapper<CacheItem>
    {
        @Override
        public CacheItem mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            // Here the value column is CASE_TYPE_GROUP itself, the group's name, rather than a
            // NAME column.
            return new BasicCacheItem(rs.getString("CASE_TYPE_GROUP_ID"), rs.getString("CASE_TYPE_GROUP"));
        }
    }

    /**
     * Binds the base-class overload to DataSourceNaming.ERRAND so that the queries above pass only
     * the bare table name.
     */
    private String getTableName(String tableName)
    {
        return getTableName(DataSourceNaming.ERRAND, tableName);
    }

}
