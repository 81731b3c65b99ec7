/*
 * Tests the SQL persistence layer through the DAOs of one engine, started once for the class on a
 * SingleConnectionDataSource. It covers inserting and updating an errand with its misc rows,
 * rejecting an update of a timestamp that does not exist, and misc rows saved with a new errand
 * plus a deleted timestamp. It also checks that a null CLOB reads as null, and that date handling
 * still works once the database is reachable again after an outage. The tests share one database,
 * so each saves its own errand through savedErrand or a new holder, with misc rows built by misc.
 */
package com.norlelor.wms.casehandling.service.dao.inner.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norlelor.utility.model.ErrandMiscData;
import com.norlelor.wms.casehandling.cdi.CaseHandlingContainerConfig;
import com.norlelor.wms.casehandling.exception.PersistenceException;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandMeterReadingInfo;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.service.dao.CaseHandlingPersistence;
import com.norlelor.wms.casehandling.service.dao.CaseTimestampPersistence;
import com.norlelor.wms.casehandling.service.dao.inner.DataTypeHandler;
import com.norlelor.wms.casehandling.service.dao.util.JdbcUtilities;
import com.norlelor.wms.example.CaseHandlingExample;
import com.norlelor.wms.example.ExampleCasePhaseHandling;
import com.norlelor.wms.example.ExampleDataSource;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * The SQL layer on the shipped schema and seed rows, through the DAOs of the started engine.
 */
public class RelationalPersistenceTest {

    /**
     * Misc type ids; the map that getMiscData returns is keyed by their decimal strings, "1" and
     * "2".
     */
    private static final long NOTE_TYPE = 1L;
    private static final long REFERENCE_TYPE = 2L;
    /**
     * The timestamp id used for the timestamps these tests create or update.
     */
    private static final int RECEIVED = 123;

    private static SingleConnectionDataSource dataSource;
    private static CaseHandlingContainerConfig engine;
    private static CaseHandlingPersistence<ErrandInfo> errands;
    private static CaseTimestampPersistence<ErrandInfo> timestamps;

    @BeforeClass
    public static void start() {
        dataSource = (SingleConnectionDataSource) ExampleDataSource.create("persistencetest");
        engine = CaseHandlingExample.start(dataSource, "tester", new ExampleCasePhaseHandling());
        errands = engine.get(CaseHandlingPersistence.class);
        timestamps = engine.get(CaseTimestampPersistence.class);
    }

    /**
     * saveOrCreate must give the holder an id, which callers read right after to tie misc rows and
     * lookups to this errand.
     */
    private static ErrandInfoHolder savedErrand() {
        ErrandInfoHolder errand = new ErrandInfoHolder();
        errand.setErrandTypeId(1);
        errand.setErrandDate(new Date());
        errand.setErrandInformation("created");
        errands.saveOrCreate(errand);
        return errand;
    }

    private static ErrandMiscData misc(long typeId, Long caseId, String value) {
        ErrandMiscData misc = new ErrandMiscData();
        misc.setTypeId(typeId);
        misc.setCaseId(caseId);
        misc.setValue(value);
        return misc;
    }

    @Test
    public void errandAndMiscRowsAreInsertedUpdatedAndReadBack() {
        ErrandInfoHolder errand = savedErrand();
        // The note row is added before the errand's first update, so this save must insert it
        // alongside the changed information.
        errand.setMiscData(misc(NOTE_TYPE, errand.getId(), "first"));
        errand.setErrandInformation("updated");
        errands.saveOrCreate(errand);
        // one batch that updates the note and inserts the reference
        errand.setMiscData(misc(NOTE_TYPE, errand.getId(), "changed"));
        // Setting misc data for two types keeps both, as the two entries in the read-back map
        // show.
        errand.setMiscData(misc(REFERENCE_TYPE, errand.getId(), "second"));
        errands.saveOrCreate(errand);

        ErrandInfo read = errands.getErrand(errand.getId());
        // The errand reads back with status "1" although the test never sets one.
        assertEquals("1", read.getStatus());
        assertEquals(Integer.valueOf(1), read.getErrandTypeId());
        assertEquals("updated", read.getErrandInformation());
        Map<String, ErrandMiscData> miscData = read.getMiscData();
        // Exactly two entries show that the second save updated the note rather than adding a
        // second row for it.
        assertEquals(2, miscData.size());
        assertEquals("changed", miscData.get(String.valueOf(NOTE_TYPE)).getValue());
        assertEquals("second", miscData.get(String.valueOf(REFERENCE_TYPE)).getValue());
    }

    @Test(expected = PersistenceException.class)
    public void updateOfAMissingTimestampIsRejected() {
        ErrandInfoHolder errand = savedErrand();
        TimestampInfo timestamp = new TimestampInfo();
        // Long.MAX_VALUE matches no timestamp row, so the update must throw PersistenceException
        // instead of changing nothing without notice.
        timestamp.setId(Long.MAX_VALUE);
        timestamp.setTimestampId(RECEIVED);
        timestamps.updateTimestamp(errand, timestamp);
    }

    @Test
    public void aNewErrandsMiscRowsAndADeletedTimestamp() {
        ErrandInfoHolder errand = new ErrandInfoHolder();
        errand.setErrandTypeId(1);
        // The case id is null because the errand has no id yet; the save must still store the note
        // under the id it assigns.
        errand.setMiscData(misc(NOTE_TYPE, null, "new"));
        errands.saveOrCreate(errand);
        assertEquals("new", errands.getErrand(errand.getId()).getMiscData().get(String.valueOf(NOTE_TYPE)).getValue());

        TimestampInfo timestamp = new TimestampInfo();
        timestamp.setTimestampId(RECEIVED);
        // The timestamp that createTimestamp returns goes straight to deleteTimestamp, after which
        // the errand must have no timestamps left.
        errands.deleteTimestamp(errand, timestamps.createTimestamp(errand, timestamp));
        assertTrue(timestamps.getTimestampList(errand).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anEmptyTextColumnAndAColumnTypeAfterAnOutage() throws SQLException {
        // A CAST of null to CLOB yields one row with a null LOB, which getClobAsString must return
        // as null.
        ResultSet rs = dataSource.getConnection().createStatement().executeQuery("select cast(null as clob) from dual");
        rs.next();
        assertNull(engine.get(JdbcUtilities.class).getLobHandler().getClobAsString(rs, 1));

        // Swapping in an unusable URL and dropping the held connection makes the database
        // unreachable for the first handleDate call.
        String url = dataSource.getUrl();
        dataSource.setUrl("jdbc:none");
        dataSource.resetConnection();
        Date date = new Date();
        DataTypeHandler<ErrandMeterReadingInfo> types = engine.get(DataTypeHandler.class);
        // Its result is not checked; the call must not throw while the database is unreachable.
        types.handleDate("READING_DATE", date, ErrandMeterReadingInfo.class, null);
        dataSource.setUrl(url);
        // With the URL restored, handleDate must return the very Date it was given, so the outage
        // left no lasting effect on the handler.
        assertSame(date, types.handleDate("READING_DATE", date, ErrandMeterReadingInfo.class, null));
    }
}
