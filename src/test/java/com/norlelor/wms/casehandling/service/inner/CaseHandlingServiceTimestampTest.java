/*
 * Drives timestamp handling on errand type 1 through an engine built by hand, so the transaction
 * handling can be wrapped to record each timestamp whose operations run in a new transaction.
 * Tests set, clear, update, clone and create timestamps, run operations and error handling
 * directly, use manual transactions and reload edited configuration. Results are mostly checked by
 * reading the errand back without the cache or by querying the timestamp table. NEW_TRANSACTIONS
 * is never cleared between tests, so the check on it only looks for membership.
 */
package com.norlelor.wms.casehandling.service.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlelor.wms.casehandling.CaseHandlingEngineService;
import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.ErrandTimestampList;
import com.norlelor.wms.casehandling.cdi.CaseHandlingContainerConfig;
import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.CasePhaseInfo;
import com.norlelor.wms.casehandling.model.ErrandContractInfo;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.config.CaseEventOperationData;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.operations.DummyFunction;
import com.norlelor.wms.casehandling.service.CaseHandlingFunctionService;
import com.norlelor.wms.casehandling.service.CaseHandlingTimestampService;
import com.norlelor.wms.casehandling.service.config.CaseConfigHandler;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperation;
import com.norlelor.wms.casehandling.service.dao.config.template.XmlConfigUtil;
import com.norlelor.wms.casehandling.service.transaction.ManualTransactionHandling;
import com.norlelor.wms.example.ExampleCasePhaseHandling;
import com.norlelor.wms.example.ExampleDataSource;
import com.norlelor.wms.example.ExampleSequenceGeneratorHandler;
import com.norlelor.wms.example.ExampleTransactionHandling;
import com.norlelor.wms.example.ExampleUserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Setting, clearing and changing timestamps through the started engine, running the operations
 * that caseConfig.xml gives errand type 1.
 */
public class CaseHandlingServiceTimestampTest {

	private static final int RECEIVED = 123;
	private static final int CANCELLED = 124;

	/** The timestamps whose operations the embedding application ran in a new transaction. */
	private static final List<Integer> NEW_TRANSACTIONS = new ArrayList<Integer>();

	private static final ExampleCasePhaseHandling PHASES = new ExampleCasePhaseHandling();

	private static CaseHandlingContainerConfig engine;
	private static CaseHandlingService service;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() {
		DataSource dataSource = ExampleDataSource.create("timestamptest");
		jdbc = new JdbcTemplate(dataSource);
		// Building the container directly, not through CaseHandlingExample, is what lets an
		// anonymous subclass of ExampleTransactionHandling be passed in.
		engine = new CaseHandlingContainerConfig(dataSource, new ExampleUserProfile("tester"), new ExampleTransactionHandling() {
			@Override
			public void runOperationsInNewTx(ErrandInfo errand, TimestampInfo timestamp, Collection<CaseOperation> operations)
					throws Exception {
				// Records the timestamp id and then delegates, so the operations still run.
				NEW_TRANSACTIONS.add(timestamp.getTimestampId());
				super.runOperationsInNewTx(errand, timestamp, operations);
			}
		}, new ExampleSequenceGeneratorHandler(dataSource), PHASES);
		service = engine.get(CaseHandlingService.class);
	}

	/**
	 * Returns the errand's latest timestamp of the type as held in its list, so changes made to it
	 * reach what the service is given.
	 */
	private static TimestampInfo timestamp(ErrandInfo errand, int timestampId) {
		return (TimestampInfo) errand.getLatestTimestamp(timestampId);
	}

	/**
	 * Reads the stored errand without the cache, so asserts see what was written rather than the
	 * in-memory object.
	 */
	private static ErrandInfo stored(ErrandInfo errand) {
		return service.getErrandNoCache(errand.getId());
	}

	@Test
	public void setAndClearRunTheConfiguredOperations() throws Exception {
		ErrandInfo errand = service.createErrand(1);
		// Per the lookup test, setting 10 runs status, reason, responsible, reason and
		// set-timestamp operations. As a result the status becomes 2, the responsible 4711, and
		// timestamp 11 gets a date too.
		service.setTimestamp(errand, timestamp(errand, 10));

		ErrandInfo stored = stored(errand);
		assertEquals("2", stored.getStatus());
		// the reason=NEVER operation after it is skipped by its false RUN_IF
		assertEquals("STARTED", stored.getReason());
		assertEquals(Integer.valueOf(4711), stored.getCaseResponsibleId());
		assertNotNull(timestamp(stored, 10).getTimestampDate());
		assertNotNull(timestamp(stored, 11).getTimestampDate());

		// Clearing runs the single status=1 operation and removes 10's date.
		service.clearTimestamp(errand, timestamp(errand, 10));
		stored = stored(errand);
		assertEquals("1", stored.getStatus());
		assertNull(timestamp(stored, 10).getTimestampDate());
	}

	@Test
	public void missingDependentAndSetProhibitedTimestampsAreRefused() throws Exception {
		ErrandInfo errand = service.createErrand(1);
		try {
			// Each refusal is checked against the stored errand, so a refused set must leave no
			// date in the database.
			service.setTimestamp(errand, timestamp(errand, 11));
			fail("11 depends on 10");
		} catch (BusinessLogicException e) {
			assertNull(timestamp(stored(errand), 11).getTimestampDate());
		}
		service.setTimestamp(errand, timestamp(errand, CANCELLED));
		try {
			service.setTimestamp(errand, timestamp(errand, 12));
			fail("12 is prohibited once 124 is set");
		} catch (BusinessLogicException e) {
			assertNull(timestamp(stored(errand), 12).getTimestampDate());
		}
	}

	@Test
	public void transactionBlockRunsThroughTransactionHandling() throws Exception {
		ErrandInfo errand = service.createErrand(1);
		// Timestamp 13's operations go through runOperationsInNewTx, and their reason change and
		// the date still end up stored.
		service.setTimestamp(errand, timestamp(errand, 13));

		assertTrue(NEW_TRANSACTIONS.contains(13));
		ErrandInfo stored = stored(errand);
		assertEquals("IN_TX", stored.getReason());
		assertNotNull(timestamp(stored, 13).getTimestampDate());
	}

	@Test
	public void manualRollbackLeavesNoRowAndCommitKeepsIt() throws Exception {
		ManualTransactionHandling transaction = engine.get(CaseHandlingEngineService.class).getManualTransactionHandler();
		// Commit keeps the first errand's row and rollback drops the second; the stored reads
		// afterwards confirm both.
		transaction.begin();
		ErrandInfo committed = service.createErrand(1);
		transaction.commit();
		transaction.begin();
		ErrandInfo rolledBack = service.createErrand(1);
		transaction.rollback();

		assertNotNull(stored(committed));
		assertNull(stored(rolledBack));
	}

	@Test
	public void updateChangesAStoredTimestampAlsoFromANewTransaction() throws Exception {
		ErrandInfo errand = service.createErrand(1);
		service.setTimestamp(errand, timestamp(errand, RECEIVED));
		ErrandInfo read = stored(errand);
		timestamp(read, RECEIVED).setComment("checked");
		// Three update paths are used: the service with a read copy, the engine's new-transaction
		// call with the original errand, and the timestamp service given only the timestamp, taken
		// from a stored read.
		service.updateTimestamp(read, timestamp(read, RECEIVED));
		assertEquals("checked", timestamp(stored(errand), RECEIVED).getComment());

		// the errand the set tracks
		timestamp(errand, RECEIVED).setComment("rechecked");
		engine.get(CaseHandlingEngineService.class).updateTimestampFromNewTx(errand, timestamp(errand, RECEIVED));
		assertEquals("rechecked", timestamp(stored(errand), RECEIVED).getComment());

		TimestampInfo withoutErrand = timestamp(stored(errand), RECEIVED);
		withoutErrand.setComment("by case id");
		engine.get(CaseHandlingTimestampService.class).updateTimestamp(withoutErrand);
		assertEquals("by case id", timestamp(stored(errand), RECEIVED).getComment());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void clonedAndCreatedTimestampsAreSetAsNewSequences() throws Exception {
		ErrandInfo errand = service.createErrand(1);
		// RECEIVED sequences: 0 is set, the clone adds 1, which is then set, and
		// createNewTimestamp adds 2, also set. The highest sequence must therefore be the created
		// row, 2, with a date.
		service.setTimestamp(errand, timestamp(errand, RECEIVED));
		service.cloneTimestamp(errand, timestamp(errand, RECEIVED));
		service.setTimestamp(errand, timestamp(errand, RECEIVED));
		TimestampInfo created = new TimestampInfo();
		created.setTimestampId(RECEIVED);
		service.createNewTimestamp(errand, created);
		service.setTimestamp(errand, created);

		CaseHandlingTimestampService<ErrandInfo> timestamps = engine.get(CaseHandlingTimestampService.class);
		TimestampInfo highest = timestamps.getTimestampWithHighestSeq(errand.getId(), RECEIVED);
		assertEquals(created.getId(), highest.getId());
		assertEquals(Integer.valueOf(2), highest.getSequence());
		assertNotNull(highest.getTimestampDate());

		// a new errand gets the configured timestamps, unset
		ErrandInfo newErrand = service.createErrand(1);
		assertNull(timestamps.createTimestampsOnNewCase(newErrand).getLatestTimestampOfType(RECEIVED).getTimestampDate());
	}

	@Test
	public void timestampListSetsTheTimestampsGivenWithADate() throws Exception {
		ErrandInfo errand = service.createErrand(1);
		TimestampInfo received = new TimestampInfo();
		// The list entry is a separate object that names the stored row by id, timestamp id and
		// sequence; its date is what gets set.
		received.setId(timestamp(errand, RECEIVED).getId());
		received.setTimestampId(RECEIVED);
		received.setSequence(0);
		received.setTimestampDate(new Date());
		service.setTimestampList(errand, new ErrandTimestampList(Collections.singletonList(received)));

		assertNotNull(timestamp(stored(errand), RECEIVED).getTimestampDate());

		// a new date for a timestamp the errand's list does not hold yet
		ErrandInfo stale = stored(errand);
		service.cloneTimestamp(errand, timestamp(errand, RECEIVED));
		service.setTimestamp(errand, timestamp(errand, RECEIVED));
		received.setId(timestamp(errand, RECEIVED).getId());
		// Month 0 is January, so this is 2 January 2024. After the clone, the new row's id comes
		// from the current errand, while stale still lists only the sequence 0 row.
		received.setTimestampDate(new GregorianCalendar(2024, 0, 2).getTime());
		service.setTimestampList(stale, new ErrandTimestampList(Collections.singletonList(received)));
		assertEquals(received.getTimestampDate(), timestamp(stored(errand), RECEIVED).getTimestampDate());
	}

	@Test
	public void removingAnOlderTimestampKeepsTheLatestOfItsType() throws Exception {
		ErrandInfo errand = service.createErrand(1);
		TimestampInfo first = timestamp(errand, RECEIVED);
		service.cloneTimestamp(errand, first);
		TimestampInfo clone = timestamp(errand, RECEIVED);
		// Removing the sequence 0 row leaves the clone as the latest RECEIVED, the same object
		// before and after.
		errand.getErrandTimestampList().removeTimestamp(first);
		assertTrue(clone != first && clone == timestamp(errand, RECEIVED));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void errorHandlingAndTheFunctionServiceRunOperations() throws Exception {
		ErrandInfo errand = service.createErrand(1);
		// Error handling for CANCELLED sets the reason CANCEL_FAILED on the errand object; nothing
		// is read back from the database here.
		service.performErrorHandling(errand, timestamp(errand, CANCELLED), new IllegalStateException());
		assertEquals("CANCEL_FAILED", errand.getReason());

		CaseHandlingFunctionService<ErrandInfo> functions = engine.get(CaseHandlingFunctionService.class);
		TimestampInfo started = timestamp(errand, 10);
		// The first operation for 10 is the status change, so running it alone sets status 2; the
		// clear operations set it back to 1.
		functions.runOperation(errand, started, functions.getCaseOperationsForTimestamp(errand, started).iterator().next());
		assertEquals("2", errand.getStatus());
		functions.runOperations(errand, started, functions.getCaseOperationsForTimestampClear(errand, started));
		assertEquals("1", errand.getStatus());

		// an operation failing without an initiating timestamp, as on case create and update
		DummyFunction failing = new DummyFunction();
		// runOperationIf with one argument, against the four used elsewhere, cannot be parsed. The
		// test expects a BusinessLogicException even with an error handler in the list, and
		// expects EXCEPTION as the last recorded phase.
		failing.setCaseOperationInfo(new CaseOperationInfo("RUN_IF=runOperationIf(x)"));
		DummyFunction errorHandler = new DummyFunction();
		errorHandler.setCaseOperationInfo(new CaseOperationInfo());
		errorHandler.getCaseOperationInfo().setErrorHandler(true);
		try {
			functions.runOperations(errand, null, Arrays.<CaseOperation>asList(failing, errorHandler));
			fail("the RUN_IF cannot be parsed");
		} catch (BusinessLogicException e) {
			assertEquals(CasePhaseInfo.Phase.EXCEPTION, PHASES.getPhases().get(PHASES.getPhases().size() - 1).getPhase());
		}
	}

	@Test
	public void oneErrandObjectIsSetUpdatedClearedAndSetInANewTransactionInTurn() throws Exception {
		ErrandInfo errand = service.createErrand(1);
		service.setTimestamp(errand, timestamp(errand, RECEIVED));
		timestamp(errand, RECEIVED).setComment("checked");
		service.updateTimestamp(errand, timestamp(errand, RECEIVED));
		service.setTimestamp(errand, timestamp(errand, 10));
		// A list entry flagged cleared and naming 10's row clears that timestamp instead of
		// setting it.
		TimestampInfo cleared = new TimestampInfo();
		cleared.setId(timestamp(errand, 10).getId());
		cleared.setTimestampId(10);
		cleared.setCleared(true);
		service.setTimestampList(errand, new ErrandTimestampList(Collections.singletonList(cleared)));
		ErrandInfoDataFactory factory = engine.get(ErrandInfoDataFactory.class);
		factory.createAdd(ErrandContractInfo.class, errand);
		factory.createAdd(ErrandContractInfo.class, errand);
		service.setTimestamp(errand, timestamp(errand, 13));
		// the errand holds 13 as stored in the new transaction
		timestamp(errand, 13).setComment("sent");
		service.updateTimestamp(errand, timestamp(errand, 13));

		// This assumes one row per timestamp id for 10, 13 and 123. Only 13 and 123 remain dated
		// after 10 is cleared. Ordered by id, the comments are none for 10, sent for 13 and
		// checked for 123, and the two contract rows were stored.
		String rows = " FROM ARENDEADM.CASE_TIMESTAMP WHERE CASE_ID = ? AND TIMESTAMP_ID IN (10, 13, 123)";
		assertEquals(Arrays.asList(13L, 123L), jdbc.queryForList("SELECT TIMESTAMP_ID" + rows
				+ " AND TIMESTAMP_DATE IS NOT NULL ORDER BY TIMESTAMP_ID", Long.class, errand.getId()));
		assertEquals(Arrays.asList(null, "sent", "checked"), jdbc.queryForList("SELECT TIMESTAMP_COMMENT" + rows
				+ " ORDER BY TIMESTAMP_ID", String.class, errand.getId()));
		assertEquals(Integer.valueOf(2), jdbc.queryForObject("SELECT COUNT(*) FROM ARENDEADM.WMS_CASE_CONTRACT_INFO WHERE CASE_ID = ?",
				Integer.class, errand.getId()));
	}

	@Test
	public void newTransactionCallsWorkOnAnErrandJustRead() throws Exception {
		CaseHandlingEngineService engineService = engine.get(CaseHandlingEngineService.class);
		ErrandInfo read = stored(service.createErrand(1));
		TimestampInfo received = timestamp(read, RECEIVED);
		received.setTimestampDate(new Date());
		// An empty operation list still stores the date on a just-read errand's timestamp, and the
		// later update in a new transaction stores the comment.
		engineService.runOperationsAndSetTimestampFromNewTx(read, received, Collections.<CaseOperation>emptyList());
		received.setComment("in new tx");
		engineService.updateTimestampFromNewTx(read, received);

		TimestampInfo stored = timestamp(stored(read), RECEIVED);
		assertNotNull(stored.getTimestampDate());
		assertEquals("in new tx", stored.getComment());
	}

	@Test
	public void reloadedCacheRunsTheChangedClearAndUpdateOperations() throws Exception {
		ErrandInfo errand = service.createErrand(1);
		// Set and clear run once under the loaded configuration before it is edited.
		service.setTimestamp(errand, timestamp(errand, 10));
		service.clearTimestamp(errand, timestamp(errand, 10));
		CaseConfigHandler handler = engine.get(CaseConfigHandler.class);
		// The returned configuration objects are edited in place. After reloadCache, the next set
		// and clear are expected to apply status=3 on clear and reason=RELOADED through the update
		// operation.
		CaseEventOperation clear = configured("TSC:10");
		CaseEventOperation update = configured("MTD:_updateOrCreateCase");
		clear.setParameters("status=3");
		update.setOperationId("2");
		update.setParameters("reason=RELOADED");
		handler.reloadCache();
		try {
			service.setTimestamp(errand, timestamp(errand, 10));
			service.clearTimestamp(errand, timestamp(errand, 10));
			assertEquals("3", stored(errand).getStatus());
			assertEquals("RELOADED", stored(errand).getReason());
		} finally {
			// Runs in finally so the edited configuration is reloaded for the other tests sharing
			// this engine, even when an assert fails.
			handler.reloadConfigAndCache();
		}
	}

	/**
	 * Finds type 1's operation for the given event name in the config handler's current
	 * configuration; callers change the returned object directly.
	 */
	private static CaseEventOperation configured(String eventName) {
		CaseEventOperationData filter = new CaseEventOperationData();
		filter.setCaseTypeId(1);
		filter.setEventName(eventName);
		return XmlConfigUtil.getCaseEventOperation(engine.get(CaseConfigHandler.class).getConfigFileHandler().getCurrentConfig(), filter);
	}
}
