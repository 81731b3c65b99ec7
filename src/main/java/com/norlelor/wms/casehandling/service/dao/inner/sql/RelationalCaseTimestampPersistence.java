/*
 * Reads and writes the timestamps recorded on an errand (case), plus the documents attached to
 * them, in the errand database through a JDBC template that init builds from the injected data
 * source; no other method works until init has run. Timestamp rows are read by
 * TimestampInfoRowMapper and written through createInsertUpdater, which either adds a new sequence
 * id or a where condition on CASE_TIMESTAMP_ID. A document spans three tables: CASE_FILESTORE
 * holds the bytes, CASE_DOCUMENT holds metadata that points at a FILE_ID, and
 * WMS_CASE_TIMESTAMP_DOC links a DOC_ID to a case timestamp. Saving writes the file store row
 * first, and deleting removes it last. Every new id comes from SequenceGenerator.
 */
package com.norlelor.wms.casehandling.service.dao.inner.sql;

import com.norlelor.wms.casehandling.ErrandTimestampDocumentList;
import com.norlelor.wms.casehandling.model.Document;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampDocument;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.config.search.SearchTimestamp;
import com.norlelor.wms.casehandling.service.dao.CaseTimestampPersistence;
import com.norlelor.wms.casehandling.service.dao.util.DatabaseUtil;
import com.norlelor.wms.casehandling.service.inner.SequenceGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.sql.DataSource;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;

@Singleton
public class RelationalCaseTimestampPersistence<T extends ErrandInfo> extends BasePersistence implements CaseTimestampPersistence<T> {
    /**
     * Stays null until init runs, so every query method depends on the post-construct step having
     * completed.
     */
    private ExtendedSimpleJdbcTemplate extendedJDBCTemplate;

    /**
     * Looked up by the resource name ArendeDB and used only to build the template in init.
     */
    @Resource(name = "ArendeDB")
    private DataSource dataSource;

    @Inject
    private SequenceGenerator sequenceGenerator;

    @Inject
    private JdbcTemplateFactory jdbcTemplateFactory;

    /**
     * Runs once the container has injected dataSource and jdbcTemplateFactory, which are both read
     * here.
     */
    @PostConstruct
    public void init() {
        extendedJDBCTemplate = jdbcTemplateFactory.createInstance(dataSource);
    }

    @Override
    public List<TimestampInfo> getTimestampList(T errandInfo) {
        // An errand with no id has not been stored yet, so it can own no timestamp rows; an empty
        // list is returned and no query is sent.
        if (errandInfo.getId() == null) {
            return new ArrayList<TimestampInfo>();
        }
        // The inner join drops any case timestamp whose TIMESTAMP_ID has no TIMESTAMP_TYPE row,
        // while the left join keeps timestamps that have no group, with ctg.NAME then null. Rows
        // come back ordered by TIMESTAMP_ORDER and then by TIMESTAMP_ID.
        String sql = new StringBuilder()
                .append("select ")
                .append("ct.CASE_TIMESTAMP_ID, ct.CASE_ID, ct.TIMESTAMP_ID, ct.SEQUENCE, ")
                .append("ct.TIMESTAMP_SIGN, ct.TIMESTAMP_DATE, ct.TIMESTAMP_COMMENT, ")
                .append("ct.CASE_ID_REF, ct.PREPARED, ct.SYS_UPDATED, ")
                .append("ct.PERFORMER_UNIT_ID, ct.TIMESTAMP_COMMENT_ID , ct.ENABLED_BUSINESS_LOGIC, ")
                .append("ct.ENABLED_GUI, ct.DEPENDENT_TIMESTAMP, ct.ENABLE_SIGNATURE_CHANGE , ")
                .append("ct.ENABLE_CLEAR, ct.TIMESTAMP_ORDER, ct.TIMESTAMP_HIDDEN, ")
                .append("tt.TIMESTAMP_NAME, ct.CASE_TIMESTAMP_GROUP_ID, ct.PARENT_CASE_TIMESTAMP_ID, ")
                .append("ctg.NAME, ct.SCHEDULE_DATE, ct.PROHIBITED_DEPENDENT_TIMESTAMP, ")
                .append("ct.WORK_ORDER_TYPE_ID ")
                .append("FROM  ")
                .append(getTableName("case_timestamp"))
                .append(" ct inner join ")
                .append(getSchemaAndTableName("TIMESTAMP_TYPE"))
                .append(" tt on tt.timestamp_id=ct.timestamp_id")
                .append(" left join ")
                .append(getSchemaAndTableName("CASE_TIMESTAMP_GROUP"))
                .append(" ctg on ctg.CASE_TIMESTAMP_GROUP_ID=ct.CASE_TIMESTAMP_GROUP_ID")
                .append(" WHERE ")
                .append(" case_id = ? ")
                .append(" ORDER BY ct.TIMESTAMP_ORDER, ct.TIMESTAMP_ID").toString();
        return extendedJDBCTemplate.query(sql, new TimestampInfoRowMapper(), new Object[]{errandInfo.getId()});
    }

    @Override
    public List<TimestampInfo> searchTimestamps(SearchTimestamp searchFilter) {
        StringBuilder sql = new StringBuilder()
                .append("select * from ")
                .append(getTableName("case_timestamp"))
                .append(" ct inner join ")
                .append(getSchemaAndTableName("TIMESTAMP_TYPE"))
                .append(" tt on tt.timestamp_id=ct.timestamp_id")
                .append(" left join ")
                .append(getSchemaAndTableName("CASE_TIMESTAMP_GROUP"))
                .append(" ctg on ctg.CASE_TIMESTAMP_GROUP_ID=ct.CASE_TIMESTAMP_GROUP_ID")
                .append(" where ");

        // Qualify columns that exist in more than one joined table
        String whereClause = searchFilter.getWhereClause();
        // Each replace changes every match that has a leading space. For example, " CASE_ID = ?
        // AND TIMESTAMP_ID = ?" becomes " ct.CASE_ID = ? AND ct.TIMESTAMP_ID = ?". A name at the
        // very start of the clause, with no space in front, is not qualified.
        if (whereClause.indexOf(" CASE_ID") > -1) {
            whereClause = whereClause.replace(" CASE_ID", " ct.CASE_ID");
        }
        if (whereClause.indexOf(" TIMESTAMP_ID") > -1) {
            whereClause = whereClause.replace(" TIMESTAMP_ID", " ct.TIMESTAMP_ID");
        }
        // The latest-timestamp conditions read the same table in a subquery
        if (whereClause.indexOf(" CASE_TIMESTAMP l") > -1) {
            // Swaps the bare table name aliased l for the name that getTableName resolves, so the
            // subquery reads the same physical table as the outer query.
            whereClause = whereClause.replace(" CASE_TIMESTAMP l", " " + getTableName("case_timestamp") + " l");
        }

        sql.append(whereClause);
        // The filter's value list binds to the ? markers in the order they appear, so it has to
        // match the where clause it came with.
        return extendedJDBCTemplate.query(sql.toString(), new TimestampInfoRowMapper(), searchFilter.getValueList().toArray());
    }

    @Override
    public void setTimestamp(T errandInfo, TimestampInfo timestampInfo) {
        InsertUpdater inserUpdater = createInsertUpdater(errandInfo, timestampInfo);
        // A null id means a new row, which receives a fresh sequence id as a field. The generated
        // id goes only into the statement, so timestampInfo still holds a null id afterwards. A
        // non-null id turns the write into an update of that row.
        if (timestampInfo.getId() == null) {
            inserUpdater.field("CASE_TIMESTAMP_ID", sequenceGenerator.getTimestampId());
        } else {
            inserUpdater.where("CASE_TIMESTAMP_ID", timestampInfo.getId());
        }
        DatabaseUtil.validateExecution(inserUpdater, extendedJDBCTemplate.updateOrCreate(inserUpdater));
    }

    @Override
    public TimestampInfo createTimestamp(T caseData, TimestampInfo newTimestampData) {
        // Null and negative ids are both treated as unassigned. For example, id -1 gets the next
        // sequence value, say 500. The id is written back to the object, which is then returned.
        if (newTimestampData.getId() == null || newTimestampData.getId() < 0L) {
            newTimestampData.setId(sequenceGenerator.getTimestampId());
        }
        // A timestamp with no valid parent becomes its own parent. Continuing the example, the
        // parent id also becomes 500, so each stored row carries a non-negative parent id.
        if (newTimestampData.getParentCaseTimestampId() == null || newTimestampData.getParentCaseTimestampId() < 0L) {
            newTimestampData.setParentCaseTimestampId(newTimestampData.getId());
        }
        InsertUpdater insertUpdater = createInsertUpdater(caseData, newTimestampData);
        // The id is always added as a field here and never as a where condition, unlike in
        // setTimestamp.
        insertUpdater.field("CASE_TIMESTAMP_ID", newTimestampData.getId());

        DatabaseUtil.validateExecution(insertUpdater, extendedJDBCTemplate.updateOrCreate(insertUpdater));

        return newTimestampData;
    }

    @Override
    public TimestampInfo updateTimestamp(T caseData, TimestampInfo timestampInfo) {
        // An update has to target an existing row, so a null id is rejected before any statement
        // is built.
        if (timestampInfo.getId() == null) {
            throw new IllegalAccessError("id can not be null");
        }

        InsertUpdater insertUpdater = createInsertUpdater(caseData, timestampInfo);
        insertUpdater.where("CASE_TIMESTAMP_ID", timestampInfo.getId());
        DatabaseUtil.validateExecution(insertUpdater, extendedJDBCTemplate.updateOrCreate(insertUpdater));

        return timestampInfo;
    }

    @Override
    public Long getTimestampIdFromSequence() {
        return sequenceGenerator.getTimestampId();
    }

    @Override
    public ErrandTimestampDocumentList getTimestampDocuments(T errandInfo) {
        ErrandTimestampDocumentList errandTimestampDocumentList = new ErrandTimestampDocumentList();
        // Uses implicit inner joins, so only documents that have both a CASE_DOCUMENT row and a
        // link row to a timestamp of this errand are returned. Rows are ordered by timestamp type
        // and then by document id.
        String sql = new StringBuilder()
                .append("select ct.timestamp_id, ct.case_timestamp_id, cd.* from ")
                .append(getSchemaAndTableName("CASE_TIMESTAMP"))
                .append(" ct, ")
                .append(getSchemaAndTableName("CASE_DOCUMENT"))
                .append(" cd, ")
                .append(getSchemaAndTableName("WMS_CASE_TIMESTAMP_DOC"))
                .append(" wctd where ")
                .append("ct.case_timestamp_id = wctd.case_timestamp_id and cd.doc_id = wctd.doc_id and ct.case_id = ?")
                .append(" order by ct.timestamp_id, cd.doc_id").toString();

        List<ErrandTimestampDocument> result = extendedJDBCTemplate.query(sql, new ErrandTimestampDocumentRowMapper(), new Object[]{errandInfo.getId()});
        // Each row is added to the list one at a time, in query order; an empty result gives an
        // empty list.
        if (result != null && !result.isEmpty()) {
            for (ErrandTimestampDocument errandTimestampDocument : result) {
                errandTimestampDocumentList.addDocumentToTimestamp(errandTimestampDocument);
            }
        }
        return errandTimestampDocumentList;
    }

    @Override
    public Document getDocumentData(ErrandTimestampDocument errandTimestampDocument) {
        try {
            String sql = new StringBuilder()
                    .append("select * from ")
                    .append(getSchemaAndTableName("CASE_FILESTORE"))
                    .append(" where ")
                    .append("FILE_ID=?").toString();
            // Looks up the file store row by the FILE_ID that the document refers to and reads its
            // bytes through DocumentRowMapper.
            List<Document> documents = extendedJDBCTemplate.query(sql, new DocumentRowMapper(), new Object[]{errandTimestampDocument.getFileId()});
            return DataAccessUtils.requiredSingleResult(documents);
        } catch (IncorrectResultSizeDataAccessException e) {
            return null;
        }
    }

    @Override
    public boolean timestampExists(Integer timestampId) {
        // SIGN(COUNT(1)) turns any count into 0 or 1. For example, 3 matching rows give 1 and no
        // rows give 0. The match is on TIMESTAMP_ID across all cases, not on a single errand.
        int exists = extendedJDBCTemplate.queryForInt(new StringBuilder()
                .append("SELECT SIGN(COUNT(1)) \n")
                .append("FROM ")
                .append(getTableName("CASE_TIMESTAMP"))
                .append(" t \n")
                .append("WHERE t.TIMESTAMP_ID=?").toString(), timestampId);
        return exists == 1;
    }

    @Override
    public long saveDocumentToTimestamp(ErrandTimestampDocument newDocument, byte[] documentData) {
        // A document can only be attached to a stored timestamp, so both the timestamp and its id
        // must be set.
        if (newDocument.getTimestampInfo() == null || newDocument.getTimestampInfo().getId() == null) {
            throw new IllegalAccessError("Error - timestamp for connectintg a document to must be specified");
        }
        // The bytes are stored first, so that the metadata rows written below can refer to the new
        // FILE_ID. The file id and creation date are set on newDocument before any other write.
        Long newFileId = createDocumentFileStore(documentData);
        newDocument.setFileId(newFileId);
        newDocument.setCreatedDate(new java.util.Date());
        StringBuilder sql;
        int affectedRows = 0;
        if (newFileId != null) {
            // A document that already has an id keeps its row and link. Only its FILE_ID and
            // STORAGE_DATE are moved to the new file store row.
            if (newDocument.getDocumentId() != null) {
                sql = new StringBuilder()
                        .append("UPDATE ")
                        .append(getTableName("CASE_DOCUMENT"))
                        .append(" ")
                        .append("SET FILE_ID=?, STORAGE_DATE=? ")
                        .append("WHERE DOC_ID=?");
                affectedRows = extendedJDBCTemplate.update(sql.toString(),
                                                newFileId,
                                                newDocument.getCreatedDate(),
                                                newDocument.getDocumentId());
            } else {
                // A new document gets its id from the document sequence and its case id from the
                // timestamp. It also gets a link row to the timestamp and a CASE_DOCUMENT row.
                // USER_ID is written as null.
                Long documentId = sequenceGenerator.getSequence(SequenceGenerator.DOCUMENT_ID_SEQ_NAME);
                newDocument.setDocumentId(documentId);
                newDocument.setCaseId(newDocument.getTimestampInfo().getCaseId());
                affectedRows = extendedJDBCTemplate.update("INSERT INTO " + getTableName("WMS_CASE_TIMESTAMP_DOC") + " (CASE_TIMESTAMP_ID, DOC_ID) VALUES(?,?)",
                                                    newDocument.getTimestampInfo().getId(),
                                                    newDocument.getDocumentId());
                sql = new StringBuilder()
                .append("INSERT INTO ")
                .append(getTableName("CASE_DOCUMENT"))
                .append(" (FILE_ID, DOC_ID, STORAGE, MIME_TYPE, LINK_NAME, USER_ID, STORAGE_DATE, CASE_ID)\n")
                .append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
                affectedRows = extendedJDBCTemplate.update(sql.toString(),
                        newDocument.getFileId(),
                        newDocument.getDocumentId(),
                        newDocument.getStorage(),
                        newDocument.getMimeType(),
                        newDocument.getDocumentName(),
                        null,
                        newDocument.getCreatedDate(),
                        newDocument.getCaseId());
            }
        }
        // Returns the new file store id in both branches.
        return newFileId;
    }

    private Long createDocumentFileStore(byte[] documentData) {
        // The id is drawn before the insert and returned afterwards, so the caller can refer to
        // the stored bytes.
        final Long fileStoreId = sequenceGenerator.getSequence(SequenceGenerator.DOCUMENT_FILESTORE_ID_SEQ_NAME);
        final String fileStoreSql = "insert into " + getTableName("CASE_FILESTORE") + " (FILE_ID, BINFILE, FILELENGTH) values(?, ?, ?)";

        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(documentData);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        // The length is passed both to setBinaryStream, so the driver knows how many bytes to
        // read, and to FILELENGTH. DocumentRowMapper later reads FILELENGTH back.
        final int length = documentData != null ? documentData.length : 0;
        try {
            // The raw JDBC operations are used so the bytes can be bound as a binary stream, which
            // the creator callback does.
            extendedJDBCTemplate.getJdbcOperations().update(new PreparedStatementCreator() {
                @Override
                public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
                    PreparedStatement ps = con.prepareStatement(fileStoreSql);
                    int idx = 1;
                    ps.setLong(idx++, fileStoreId);
                    ps.setBinaryStream(idx++, dataInputStream, length);
                    ps.setInt(idx++, length);
                    return ps;
                }
            });
        } finally {
            // The streams are closed only after update has returned, because the driver reads the
            // stream while the statement runs. Close failures are printed and then ignored.
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return fileStoreId;
    }

    @Override
    public void deleteTimestampDocument(ErrandTimestampDocument existingDocument) {
        // Collects every document row that shares the file, because several CASE_DOCUMENT rows may
        // refer to the same FILE_ID.
        List<Long> docIds = extendedJDBCTemplate.query("SELECT DOC_ID AS DOC_ID FROM " + getTableName("CASE_DOCUMENT") + " WHERE FILE_ID=?", new RowMapper<Long>() {
            @Override
            public Long mapRow(ResultSet rs, int rowNum) throws SQLException {
                return rs.getLong("DOC_ID");
            }
        }, existingDocument.getFileId());

        int affectedRows = 0;
        // For each document, its CASE_DOCUMENT row and then all of its timestamp link rows are
        // removed. If no document refers to the file, the loop does nothing.
        for (int i = 0; i < docIds.size(); i++) {
            affectedRows = extendedJDBCTemplate.update("DELETE FROM " + getTableName("CASE_DOCUMENT") + " WHERE DOC_ID=? AND FILE_ID=?", docIds.get(i), existingDocument.getFileId());
            affectedRows = extendedJDBCTemplate.update("DELETE FROM " + getTableName("WMS_CASE_TIMESTAMP_DOC") + " WHERE DOC_ID=?", docIds.get(i));
        }

        // The file store row is removed only after every document row that referred to it has been
        // deleted.
        affectedRows = extendedJDBCTemplate.update("DELETE FROM " + getTableName("CASE_FILESTORE") + " WHERE FILE_ID=?", existingDocument.getFileId());

    }

    /**
     * This builds the fields shared by insert and update, and gives the timestamp the errand's id
     * it is written with. Callers add either the CASE_TIMESTAMP_ID field or the where condition.
     */
    private InsertUpdater createInsertUpdater(T errandInfo, TimestampInfo timestampInfo) {
        InsertUpdater insertUpdater = new InsertUpdater(getTableName("CASE_TIMESTAMP"));
        // The errand id is written into both the object and the CASE_ID field, so the stored row
        // and timestampInfo agree on their case.
        timestampInfo.setCaseId(errandInfo.getId());
        insertUpdater.field("CASE_ID", errandInfo.getId());
        insertUpdater.field("TIMESTAMP_ID", timestampInfo.getTimestampId());
        insertUpdater.field("TIMESTAMP_DATE", timestampInfo.getTimestampDate());
        insertUpdater.field("TIMESTAMP_SIGN", timestampInfo.getTimestampSignature());
        insertUpdater.field("TIMESTAMP_COMMENT", timestampInfo.getComment());
        insertUpdater.field("TIMESTAMP_COMMENT_ID", timestampInfo.getTimestampCommentId());
        insertUpdater.field("TIMESTAMP_ORDER", timestampInfo.getTimestampOrder());
        insertUpdater.field("CASE_TIMESTAMP_GROUP_ID", timestampInfo.getGroupId());
        insertUpdater.field("SEQUENCE", timestampInfo.getSequence());
        insertUpdater.field("CASE_ID_REF", timestampInfo.getCaseIdReference());
        insertUpdater.field("PARENT_CASE_TIMESTAMP_ID", timestampInfo.getParentCaseTimestampId());
        insertUpdater.field("PERFORMER_UNIT_ID", timestampInfo.getPerformerUnitId());
        insertUpdater.field("PREPARED", timestampInfo.getPrepared());
        insertUpdater.field("PROHIBITED_DEPENDENT_TIMESTAMP", timestampInfo.getProhibitedDependentTimestamps());
        insertUpdater.field("SCHEDULE_DATE", timestampInfo.getScheduleDate());
        insertUpdater.field("WORK_ORDER_TYPE_ID", timestampInfo.getWorkOrderTypeId());
        insertUpdater.field("DEPENDENT_TIMESTAMP", timestampInfo.getDependentTimestamps());
        // Each flag is stored as 1 or 0, which is the encoding that intBoolean reads back.
        if (timestampInfo.isEnabledGui()) {
            insertUpdater.field("ENABLED_GUI", 1);
        } else {
            insertUpdater.field("ENABLED_GUI", 0);
        }
        if (timestampInfo.isTimestampHidden()) {
            insertUpdater.field("TIMESTAMP_HIDDEN", 1);
        } else {
            insertUpdater.field("TIMESTAMP_HIDDEN", 0);
        }
        if (timestampInfo.isEnableClear()) {
            insertUpdater.field("ENABLE_CLEAR", 1);
        } else {
            insertUpdater.field("ENABLE_CLEAR", 0);
        }
        if (timestampInfo.isEnableSignatureChange()) {
            insertUpdater.field("ENABLE_SIGNATURE_CHANGE", 1);
        } else {
            insertUpdater.field("ENABLE_SIGNATURE_CHANGE", 0);
        }
        if (timestampInfo.isEnabledBusinessLogic()) {
            insertUpdater.field("ENABLED_BUSINESS_LOGIC", 1);
        } else {
            insertUpdater.field("ENABLED_BUSINESS_LOGIC", 0);
        }
        return insertUpdater;
    }

    /**
     * Reads a joined row from the timestamp queries by column name. TIMESTAMP_NAME comes from
     * TIMESTAMP_TYPE and NAME comes from CASE_TIMESTAMP_GROUP.
     */
    private class TimestampInfoRowMapper implements RowMapper<TimestampInfo> {
        @Override
        public TimestampInfo mapRow(ResultSet resultSet, int i) throws SQLException {
            TimestampInfo timestampInfo = new TimestampInfo();
            // getLong and getInt return 0 for SQL NULL, so nullable numeric columns such as
            // CASE_ID_REF come back as 0 unless they are checked with wasNull, as is done for the
            // parent id and the work order type below.
            timestampInfo.setId(resultSet.getLong("CASE_TIMESTAMP_ID"));
            timestampInfo.setCaseId(resultSet.getLong("CASE_ID"));
            timestampInfo.setTimestampId(resultSet.getInt("TIMESTAMP_ID"));
            timestampInfo.setSequence(resultSet.getInt("SEQUENCE"));
            timestampInfo.setTimestampOrder(resultSet.getString("TIMESTAMP_ORDER"));
            timestampInfo.setTimestampSignature(resultSet.getString("TIMESTAMP_SIGN"));

            // The three date columns go through getDate, so a null stays null and any other value
            // keeps its time of day.
            timestampInfo.setTimestampDate(getDate(resultSet, "TIMESTAMP_DATE"));
            timestampInfo.setScheduleDate(getDate(resultSet, "SCHEDULE_DATE"));
            timestampInfo.setLatestUpdate(getDate(resultSet, "SYS_UPDATED"));

            timestampInfo.setComment(resultSet.getString("TIMESTAMP_COMMENT"));
            timestampInfo.setCaseIdReference(resultSet.getInt("CASE_ID_REF"));
            timestampInfo.setPrepared(resultSet.getString("PREPARED"));
            timestampInfo.setPerformerUnitId(resultSet.getString("PERFORMER_UNIT_ID"));
            timestampInfo.setTimestampCommentId(resultSet.getString("TIMESTAMP_COMMENT_ID"));
            timestampInfo.setDependentTimestamp(resultSet.getString("DEPENDENT_TIMESTAMP"));
            timestampInfo.setEnabledBusinessLogic(intBoolean(resultSet, "ENABLED_BUSINESS_LOGIC"));
            timestampInfo.setEnabledGui(intBoolean(resultSet, "ENABLED_GUI"));
            timestampInfo.setEnableSignatureChange(intBoolean(resultSet, "ENABLE_SIGNATURE_CHANGE"));
            timestampInfo.setEnableClear(intBoolean(resultSet, "ENABLE_CLEAR"));
            timestampInfo.setTimestampHidden(intBoolean(resultSet, "TIMESTAMP_HIDDEN"));
            timestampInfo.setProhibitedDependentTimestamps(resultSet.getString("PROHIBITED_DEPENDENT_TIMESTAMP"));
            timestampInfo.setHeader(resultSet.getString("TIMESTAMP_NAME"));
            timestampInfo.setGroupId(resultSet.getString("CASE_TIMESTAMP_GROUP_ID"));
            timestampInfo.setGroupName(resultSet.getString("NAME"));
            Long parentCaseTimestampId = resultSet.getLong("PARENT_CASE_TIMESTAMP_ID");
            // wasNull refers to the most recent read, so it must come right after the getLong it
            // checks. Without the check, a missing parent would appear as parent 0.
            timestampInfo.setParentCaseTimestampId(resultSet.wasNull() ? null : parentCaseTimestampId);
            int workOrderTypeId = resultSet.getInt("WORK_ORDER_TYPE_ID");
            // When the column is null, the work order type is left at whatever value a new
            // TimestampInfo holds.
            if (!resultSet.wasNull()) {
                timestampInfo.setWorkOrderTypeId(workOrderTypeId);
            }
            // Runs after every setter above has been called.
            timestampInfo.resetChangeDetection();
            return timestampInfo;
        }
    }


    /**
     * Fills in only the case timestamp id on the nested TimestampInfo, plus the document's own
     * fields from cd.*.
     */
    private class ErrandTimestampDocumentRowMapper implements RowMapper<ErrandTimestampDocument> {
        @Override
        public ErrandTimestampDocument mapRow(ResultSet resultSet, int i) throws SQLException {
            ErrandTimestampDocument errandTimestampDocument = new ErrandTimestampDocument();
            errandTimestampDocument.setTimestampInfo(new TimestampInfo());
            errandTimestampDocument.getTimestampInfo().setId(resultSet.getLong("CASE_TIMESTAMP_ID"));
            errandTimestampDocument.setDocumentId(resultSet.getLong("DOC_ID"));
            errandTimestampDocument.setFileId(resultSet.getLong("FILE_ID"));
            errandTimestampDocument.setMimeType(resultSet.getString("MIME_TYPE"));
            errandTimestampDocument.setDocumentName(resultSet.getString("LINK_NAME"));
            errandTimestampDocument.setUserName(resultSet.getString("USER_ID"));
            // getDate returns a java.sql.Date, so any time of day stored in STORAGE_DATE is not
            // kept here.
            errandTimestampDocument.setCreatedDate(resultSet.getDate("STORAGE_DATE"));

            return errandTimestampDocument;
        }
    }

    private class DocumentRowMapper implements RowMapper<Document> {
        @Override
        public Document mapRow(ResultSet resultSet, int i) throws SQLException {
            // The document id is set to the file store id, not to a CASE_DOCUMENT id.
            Document document = new Document();
            document.setId(resultSet.getLong("FILE_ID"));

            ByteArrayOutputStream array_out = null;
            InputStream inputStream = null;
            array_out = new ByteArrayOutputStream();
            inputStream = resultSet.getBinaryStream("BINFILE");
            // Copies the blob stream in chunks of up to 4096 bytes into memory until read returns
            // -1. For example, a 10000-byte file is read as 4096, 4096 and 1808 bytes.
            byte[] buf = new byte[4096];
            int bytesRead;
            try {
                while ((bytesRead = inputStream.read(buf)) != -1) {
                    array_out.write(buf, 0, bytesRead);
                }
                array_out.flush();

                // The length comes from the FILELENGTH column as stored, not from the number of
                // bytes that were read.
                document.setDocumentLength(resultSet.getInt("FILELENGTH"));
                document.setDocumentData(array_out.toByteArray());
            } catch (IOException e) {
                // An IOException cannot be thrown from mapRow as a checked exception, so it is
                // wrapped in a RuntimeException. The streams are still closed in finally.
                throw new RuntimeException(e);
            } finally {
                closeQuietly(array_out, inputStream);
            }

            return document;
        }
    }

    /**
     * Closes the input first and then the output, ignoring any IOException from either. Null
     * arguments are skipped.
     */
    private void closeQuietly(ByteArrayOutputStream array_out, InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {}
        }
        if (array_out != null) {
            try {
                array_out.close();
            } catch (IOException e) {}
        }
    }

    private Boolean intBoolean(final ResultSet resultSet, String columnName) throws SQLException {
        // Only 1 maps to true. 0, NULL (which getInt reads as 0) and any other number all map to
        // false.
        return resultSet.getInt(columnName) == 1;
    }

    private Date getDate(final ResultSet resultSet, String columnName) throws SQLException {
        // Reads the column as a Timestamp so that the time of day is kept; the millisecond value
        // is copied into a plain java.util.Date.
        Timestamp theDate = resultSet.getTimestamp(columnName);
        if (theDate == null) {
            return null;
        }

        return new Date(theDate.getTime());
    }

    private String getTableName(String tableName) {
        // Resolves every table name used by this class through the base class, using the ERRAND
        // data source naming.
        return super.getTableName(DataSourceNaming.ERRAND, tableName);
    }
}
