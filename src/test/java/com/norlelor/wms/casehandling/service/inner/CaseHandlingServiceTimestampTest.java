package com.norlelor.wms.casehandling.service.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.cdi.CaseHandlingContainerConfig;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.example.ExampleCasePhaseHandling;
import com.norlelor.wms.example.ExampleDataSource;
import com.norlelor.wms.example.ExampleSequenceGeneratorHandler;
import com.norlelor.wms.example.ExampleTransactionHandling;
import com.norlelor.wms.example.ExampleUserProfile;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Setting, clearing and changing timestamps through the started engine, running the operations
 * that caseConfig.xml gives errand type 1.
 */
public class CaseHandlingServiceTimestampTest {

	private static CaseHandlingService service;

	@BeforeClass
	public static void start() {
		DataSource dataSource = ExampleDataSource.create("timestamptest");
		CaseHandlingContainerConfig engine = new CaseHandlingContainerConfig(dataSource, new ExampleUserProfile("tester"),
				new ExampleTransactionHandling(), new ExampleSequenceGeneratorHandler(dataSource),
				new ExampleCasePhaseHandling());
		service = engine.get(CaseHandlingService.class);
	}

	private static TimestampInfo timestamp(ErrandInfo errand, int timestampId) {
		return (TimestampInfo) errand.getLatestTimestamp(timestampId);
	}

	@Test
	public void setAndClearRunTheConfiguredOperations() throws Exception {
		ErrandInfo errand = service.createErrand(1);
		service.setTimestamp(errand, timestamp(errand, 10));

		ErrandInfo stored = service.getErrandNoCache(errand.getId());
		assertEquals("2", stored.getStatus());
		assertEquals("STARTED", stored.getReason());
		assertEquals(Integer.valueOf(4711), stored.getCaseResponsibleId());
		assertNotNull(timestamp(stored, 10).getTimestampDate());
		assertNotNull(timestamp(stored, 11).getTimestampDate());

		service.clearTimestamp(errand, timestamp(errand, 10));
		stored = service.getErrandNoCache(errand.getId());
		assertEquals("1", stored.getStatus());
		assertNull(timestamp(stored, 10).getTimestampDate());
	}
}
