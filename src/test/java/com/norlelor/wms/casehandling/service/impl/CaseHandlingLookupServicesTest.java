/*
 * Starts one engine on its own example database before the tests and checks what its lookup
 * services answer. The checks cover errand type and timestamp type metadata, the timestamp order
 * for a type, and the workflow user. They also cover content equality of configuration records,
 * adding template timestamps to an errand, and the operations configured for timestamps, updates
 * and method names. Every test reads through the static engine and metaData fields, so start must
 * run first.
 */
package com.norlelor.wms.casehandling.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlelor.utility.model.UtilityType;
import com.norlelor.wms.casehandling.ErrandTimestampList;
import com.norlelor.wms.casehandling.cdi.CaseHandlingContainerConfig;
import com.norlelor.wms.casehandling.constants.CaseOperationConstants;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.config.CaseEventOperationData;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.operations.ChangeCaseReasonFunction;
import com.norlelor.wms.casehandling.operations.ChangeCaseResponsibleFunction;
import com.norlelor.wms.casehandling.operations.ChangeCaseStatusFunction;
import com.norlelor.wms.casehandling.operations.DummyFunction;
import com.norlelor.wms.casehandling.operations.SetTimestampFunction;
import com.norlelor.wms.casehandling.service.CaseHandlingFunctionService;
import com.norlelor.wms.casehandling.service.CaseHandlingMetaDataService;
import com.norlelor.wms.casehandling.service.CaseHandlingWorkFlowService;
import com.norlelor.wms.casehandling.service.cache.TemplateConnectionCache;
import com.norlelor.wms.casehandling.service.inner.CaseTimestampComparator;
import com.norlelor.wms.casehandling.service.template.TemplateTimestampHandling;
import com.norlelor.wms.example.CaseHandlingExample;
import com.norlelor.wms.example.ExampleCasePhaseHandling;
import com.norlelor.wms.example.ExampleDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Metadata, workflow constants and operation lookup through the started engine, on the shipped
 * configuration.
 */
public class CaseHandlingLookupServicesTest {

	/**
	 * Shared by every test; set once in start.
	 */
	private static CaseHandlingContainerConfig engine;
	private static CaseHandlingMetaDataService metaData;

	@BeforeClass
	public static void start() {
		DataSource dataSource = ExampleDataSource.create("lookuptest");
		engine = CaseHandlingExample.start(dataSource, "tester", new ExampleCasePhaseHandling());
		metaData = engine.get(CaseHandlingMetaDataService.class);
	}

	/**
	 * Only the type id is set, which is all these lookups are given of the errand;
	 * ErrandInfoHolder serves as the concrete ErrandInfo.
	 */
	private static ErrandInfo errandOfType(int errandTypeId) {
		ErrandInfo errand = new ErrandInfoHolder();
		errand.setErrandTypeId(errandTypeId);
		return errand;
	}

	private static TimestampInfo timestamp(int timestampId) {
		TimestampInfo timestamp = new TimestampInfo();
		timestamp.setTimestampId(timestampId);
		return timestamp;
	}

	/**
	 * Resolves a timestamp id to its configured type name; for example, 123 gives Received, as
	 * asserted below.
	 */
	private static String typeName(int timestampId) {
		return metaData.getTimestampTypeInfo(timestamp(timestampId)).getTimestampName();
	}

	/**
	 * Keeps the collection's iteration order, so comparing these lists also checks the order in
	 * which operations are returned.
	 */
	private static List<Class<?>> classes(Collection<CaseOperation> operations) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (CaseOperation operation : operations) {
			classes.add(operation.getClass());
		}
		return classes;
	}

	@Test
	public void metaDataComesFromTheDatabaseAndTheConfiguredOrderAndTheUserFromTheProfile() {
		ErrandTypeInfo electricity = metaData.getErrandTypeInfo(errandOfType(1));
		assertEquals("Electricity connection", electricity.getCaseTypeName());
		assertEquals(UtilityType.ELECTRICITY, electricity.getUtilityType());
		// An unknown type id gives null here, while creating an errand of that type throws, as
		// CaseHandlingServiceErrandTest expects.
		assertNull(metaData.getErrandTypeInfo(errandOfType(99)));
		assertEquals("Received", typeName(123));

		List<TimestampInfo> timestamps = new ArrayList<TimestampInfo>();
		for (int timestampId : new int[] {215, 10, 123, 25}) {
			timestamps.add(timestamp(timestampId));
		}
		// Sorting 215, 10, 123, 25 with type 1's comparator yields 25, 123, 10, 215, so the order
		// comes from the configuration, not from the numbers.
		Collections.sort(timestamps, metaData.getTimestampComparator(errandOfType(1)));
		List<Integer> sorted = new ArrayList<Integer>();
		for (TimestampInfo timestamp : timestamps) {
			sorted.add(timestamp.getTimestampId());
		}
		assertEquals(Arrays.asList(25, 123, 10, 215), sorted);
		CaseTimestampComparator comparator = metaData.getTimestampComparator(errandOfType(1));
		// Equality is by identity: two comparators fetched for the same type are not equal, though
		// each compares a timestamp id with itself as 0.
		assertTrue(comparator.equals(comparator));
		assertFalse(comparator.equals(metaData.getTimestampComparator(errandOfType(1))));
		assertEquals(0, comparator.compare(timestamp(123), timestamp(123)));
		// the workflow engine's user is the embedding application's
		assertEquals("tester", engine.get(CaseHandlingWorkFlowService.class).getUser());
	}

	@Test
	public void configurationDataEqualByContentHashAlike() {
		// The operation id is left out of equality and hashCode, so records that differ only there
		// are equal. The error code counts, and so does controlNull in connection data.
		CaseEventOperationData operation = new CaseEventOperationData();
		CaseEventOperationData other = new CaseEventOperationData();
		other.setCaseEventOperationId("2");
		assertEquals(operation, other);
		assertEquals(operation.hashCode(), other.hashCode());
		other.setErrorCode("E1");
		assertNotEquals(operation, other);
		CaseTimestampConnectionData connection = new CaseTimestampConnectionData();
		connection.setControlNull("1");
		assertNotEquals(new CaseTimestampConnectionData(), connection);
	}

	@Test
	public void templateTimestampsMissingOnAnErrandAreAdded() {
		// A type 2 errand starts with an empty timestamp list; adding type 2's templates must put
		// timestamp 40 first.
		ErrandInfo errand = errandOfType(2);
		errand.setErrandTimestampList(new ErrandTimestampList(new ArrayList<TimestampInfo>()));
		engine.get(TemplateTimestampHandling.class).add(engine.get(TemplateConnectionCache.class).getTemplates(2), errand);
		assertEquals(Integer.valueOf(40), errand.getTimestamps().get(0).getTimestampId());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void operationsAreLookedUpFromTheConfiguration() {
		// The raw class lookup returns an unparameterized service, which is why the method
		// suppresses unchecked warnings.
		CaseHandlingFunctionService<ErrandInfo> functions = engine.get(CaseHandlingFunctionService.class);
		ErrandInfo errand = errandOfType(1);

		// Timestamp 10 on type 1 yields five operations in this order, with
		// ChangeCaseReasonFunction twice. CaseHandlingServiceTimestampTest checks the status,
		// reason, responsible and timestamp values they set.
		assertEquals(Arrays.<Class<?>>asList(ChangeCaseStatusFunction.class, ChangeCaseReasonFunction.class,
				ChangeCaseResponsibleFunction.class, ChangeCaseReasonFunction.class, SetTimestampFunction.class),
				classes(functions.getCaseOperationsForTimestamp(errand, timestamp(10))));
		// Clearing timestamp 10 runs a single status change with parameters status=1, the status
		// seen after clearTimestamp in CaseHandlingServiceTimestampTest.
		Collection<CaseOperation> clear = functions.getCaseOperationsForTimestampClear(errand, timestamp(10));
		assertEquals(Arrays.<Class<?>>asList(ChangeCaseStatusFunction.class), classes(clear));
		assertEquals("status=1", clear.iterator().next().getCaseOperationInfo().getParameters());
		assertEquals(Arrays.<Class<?>>asList(DummyFunction.class), classes(functions.getCaseOperationsForUpdate(errand)));
		assertEquals(Arrays.<Class<?>>asList(DummyFunction.class),
				classes(functions.getCaseOperationsForMethod(errand, "_updateOrCreateCase")));
		// No create operations come back for type 1, and the result is an empty collection, not
		// null.
		assertEquals(0, functions.getCaseOperationsForCreate(errand).size());

		// The arguments are type id 1, timestamp id 10 as text and the operation constant. The one
		// match carries status=2, the status an errand has after timestamp 10 is set.
		List<CaseEventOperationData> parameters = functions.getCaseOperationParameter(1, "10", CaseOperationConstants.CHANGE_STATUS);
		assertEquals(1, parameters.size());
		assertEquals("status=2", parameters.get(0).getParameters());
	}
}
