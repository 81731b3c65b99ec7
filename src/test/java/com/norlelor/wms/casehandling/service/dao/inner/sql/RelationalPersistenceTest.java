package com.norlelor.wms.casehandling.service.dao.inner.sql;

import static org.junit.Assert.assertEquals;

import com.norlelor.utility.model.ErrandMiscData;
import com.norlelor.wms.casehandling.cdi.CaseHandlingContainerConfig;
import com.norlelor.wms.casehandling.exception.PersistenceException;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.service.dao.CaseHandlingPersistence;
import com.norlelor.wms.casehandling.service.dao.CaseTimestampPersistence;
import com.norlelor.wms.example.CaseHandlingExample;
import com.norlelor.wms.example.ExampleCasePhaseHandling;
import com.norlelor.wms.example.ExampleDataSource;

import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SQL layer on the shipped schema and seed rows, through the DAOs of the started engine.
 */
public class RelationalPersistenceTest {

    private static final long NOTE_TYPE = 1L;
    private static final long REFERENCE_TYPE = 2L;
    private static final int RECEIVED = 123;

    private static CaseHandlingContainerConfig engine;
    private static CaseHandlingPersistence<ErrandInfo> errands;
    private static CaseTimestampPersistence<ErrandInfo> timestamps;

    @BeforeClass
    public static void start() {
        DataSource dataSource = ExampleDataSource.create("persistencetest");
        engine = CaseHandlingExample.start(dataSource, "tester", new ExampleCasePhaseHandling());
        errands = engine.get(CaseHandlingPersistence.class);
        timestamps = engine.get(CaseTimestampPersistence.class);
    }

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
        errand.setMiscData(misc(NOTE_TYPE, errand.getId(), "first"));
        errand.setErrandInformation("updated");
        errands.saveOrCreate(errand);
        // one batch that updates the note and inserts the reference
        errand.setMiscData(misc(NOTE_TYPE, errand.getId(), "changed"));
        errand.setMiscData(misc(REFERENCE_TYPE, errand.getId(), "second"));
        errands.saveOrCreate(errand);

        ErrandInfo read = errands.getErrand(errand.getId());
        assertEquals("1", read.getStatus());
        assertEquals(Integer.valueOf(1), read.getErrandTypeId());
        assertEquals("updated", read.getErrandInformation());
        Map<String, ErrandMiscData> miscData = read.getMiscData();
        assertEquals(2, miscData.size());
        assertEquals("changed", miscData.get(String.valueOf(NOTE_TYPE)).getValue());
        assertEquals("second", miscData.get(String.valueOf(REFERENCE_TYPE)).getValue());
    }

    @Test(expected = PersistenceException.class)
    public void updateOfAMissingTimestampIsRejected() {
        ErrandInfoHolder errand = savedErrand();
        TimestampInfo timestamp = new TimestampInfo();
        timestamp.setId(Long.MAX_VALUE);
        timestamp.setTimestampId(RECEIVED);
        timestamps.updateTimestamp(errand, timestamp);
    }
}
