/*
 * Exercises the errand lifecycle on one engine started over its own example database. It covers
 * creating and reading errands with and without the thread cache, refusing an unknown type, and
 * parent and child errands with attached data and relations. It also covers deletion, errand
 * search by type and creation date, timestamp search by each criterion, and relation actions. All
 * tests share the database, so searches are narrowed to the errands each test made itself. The
 * helpers at the end build dated timestamps, timestamp searches and relation records.
 */
package com.norlelor.wms.casehandling.service.inner;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norlelor.utility.model.ErrandMiscData;
import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.cdi.CaseHandlingContainerConfig;
import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.ErrandAddressInfo;
import com.norlelor.wms.casehandling.model.ErrandContactInfo;
import com.norlelor.wms.casehandling.model.ErrandCustomerInfo;
import com.norlelor.wms.casehandling.model.ErrandDeviceAssetInfo;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.SearchErrandInfo;
import com.norlelor.wms.casehandling.model.base.ErrandMeter;
import com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData;
import com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData.RelationAction;
import com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData.RelationType;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.config.search.SearchInfoTimestamp;
import com.norlelor.wms.casehandling.service.CaseHandlingRelationService;
import com.norlelor.wms.casehandling.service.CaseHandlingSearchErrandService;
import com.norlelor.wms.casehandling.service.CaseHandlingTimestampService;
import com.norlelor.wms.casehandling.service.cache.CaseHandlingCache;
import com.norlelor.wms.example.CaseHandlingExample;
import com.norlelor.wms.example.ExampleCasePhaseHandling;
import com.norlelor.wms.example.ExampleDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Errands created, read, searched, related and deleted through the started engine on the shipped
 * configuration (types 1 and 2; 3 is a sub-errand of 1).
 */
public class CaseHandlingServiceErrandTest {

	private static final int RECEIVED = 123;

	/**
	 * Set in start before any test and shared by all of them; jdbc reads and writes the same
	 * database the engine uses.
	 */
	private static CaseHandlingContainerConfig engine;
	private static CaseHandlingService service;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() {
		DataSource dataSource = ExampleDataSource.create("errandtest");
		// The relation test later reads the ON_CANCEL and ON_CLOSE values of the row inserted here
		// back as the NONE, RESTRICT and CASCADE actions it asserts.
		jdbc = new JdbcTemplate(dataSource);
		// a relation of 1 -> 3 with other actions than the defaults of its relation type
		jdbc.update("INSERT INTO WMSCONF.CASE_TYPE_RELATION (CASE_TYPE_ID1, CASE_TYPE_ID2,"
				+ " CREATE_ON_TIMESTAMP, CASE_RELATION_TYPE_ID, ON_CANCEL1, ON_CANCEL2, ON_CLOSE1, ON_CLOSE2)"
				+ " VALUES (1, 3, 1, 3, 3, 3, 1, 2)");
		engine = CaseHandlingExample.start(dataSource, "tester", new ExampleCasePhaseHandling());
		service = engine.get(CaseHandlingService.class);
	}

	@Test
	public void createdErrandsAreSavedAndReadBackWithTheirTimestamps() throws Exception {
		// A fixed instant, so the exact milliseconds can be compared after the round trip through
		// the database.
		Date date = new Date(1500000000000L);
		ErrandInfo electricity = service.createErrand(1);
		ErrandInfo heating = service.createErrand(2, date);
		ErrandMiscData note = new ErrandMiscData();
		// The note is stored under type id 1 and read back through getMiscData with the key "1".
		note.setTypeId(1L);
		note.setCaseId(heating.getId());
		note.setValue("note");
		heating.setMiscData(note);
		heating.setErrandInformation("changed");
		service.persistErrand(heating);

		assertNotEquals(electricity.getId(), heating.getId());
		// Within one thread cache, repeated getErrand calls return the same object. The cache is
		// torn down in finally so a failing assert cannot leave it active for later tests.
		CaseHandlingCache.initThreadCache();
		ErrandInfo cached;
		try {
			cached = service.getErrand(heating.getId());
			assertSame(cached, service.getErrand(heating.getId()));
		} finally {
			CaseHandlingCache.destroyThreadCache();
			CaseHandlingCache.disableInitError();
		}
		// Reads past the cache: the result is a different object from the cached one, yet it holds
		// the date, information, note and type persisted above.
		ErrandInfo read = service.getErrandNoCache(heating.getId());
		assertNotSame(cached, read);
		assertEquals(date.getTime(), read.getErrandDate().getTime());
		assertEquals("changed", read.getErrandInformation());
		assertEquals("note", read.getMiscData().get("1").getValue());
		assertEquals(Integer.valueOf(2), service.getErrandTypeInfo(read).getCaseTypeId());
		// A new type 2 errand already carries a RECEIVED timestamp, though this test never set
		// one.
		assertEquals(RECEIVED, read.getLatestTimestamp(RECEIVED).getTimestampId().intValue());
	}

	/**
	 * An unknown type is refused here with IllegalAccessError, whereas the metadata lookup only
	 * returns null for it.
	 */
	@Test(expected = IllegalAccessError.class)
	public void anUnknownTypeIsRefused() throws Exception {
		service.createErrand(99);
	}

	@Test
	public void childAndParentComeBackWithTimestampsAndRelationsAndAreDeleted() throws Exception {
		ErrandInfo parent = service.createErrand(1);
		ErrandInfo child = service.createErrand(3);
		// Parent id and type are set by hand before the child is persisted; getChildErrands on the
		// parent's id is then expected to find it.
		child.setParentId(parent.getId());
		child.setParentTypeId(1);
		ErrandInfoDataFactory factory = engine.get(ErrandInfoDataFactory.class);
		// Contact and address are created under the customer and the device asset under a meter,
		// so deleting the child must remove rows from several tables, checked at the end.
		ErrandCustomerInfo customer = factory.createAdd(ErrandCustomerInfo.class, child);
		factory.createAdd(ErrandContactInfo.class, child, customer);
		factory.createAdd(ErrandAddressInfo.class, child, customer);
		factory.createAdd(ErrandDeviceAssetInfo.class, child, factory.createAdd(ErrandMeter.class, child));
		service.persistErrand(child);
		CaseTimestampRelationData relation = relation(parent, child, RelationType.MAIN_CASE);
		engine.get(CaseHandlingRelationService.class).createCaseTimestampRelation(relation, child, null);

		// The child read back carries its timestamps and exactly the one relation made above.
		Collection<ErrandInfo> children = service.getChildErrands(parent.getId());
		assertEquals(1, children.size());
		ErrandInfo readChild = children.iterator().next();
		assertEquals(child.getId(), readChild.getId());
		assertFalse(readChild.getTimestamps().isEmpty());
		assertEquals(1, readChild.getRelatedErrands().size());
		ErrandInfo readParent = service.getParentErrand(readChild);
		assertEquals(parent.getId(), readParent.getId());
		assertEquals(RECEIVED, readParent.getLatestTimestamp(RECEIVED).getTimestampId().intValue());

		service.deleteErrand(readChild);
		assertNull(service.getErrandNoCache(child.getId()));
		assertEquals(0, service.getChildErrands(parent.getId()).size());
		for (String table : Arrays.asList("WMS_CASE_CONTACT_INFO", "WMS_CASE_ADDRESS_INFO", "WMS_CASE_DEVICE_ASSET_INFO")) {
			assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM ARENDEADM." + table + " WHERE CASE_ID = ?",
					Integer.class, child.getId()));
		}
	}

	@Test
	public void errandsAndTimestampsAreFoundBySearch() throws Exception {
		ErrandInfo heating = service.createErrand(2);
		// Setting RECEIVED gives the errand a dated timestamp; the timestamp search on its case id
		// must return exactly that one.
		service.setTimestamp(heating, heating.getLatestTimestamp(RECEIVED));
		SearchErrandInfo byType = new SearchErrandInfo();
		byType.setErrandTypeIdsIn("2");
		SearchInfoTimestamp byCase = new SearchInfoTimestamp();
		byCase.setCaseId(heating.getId());

		List<Long> ids = new ArrayList<Long>();
		// Other tests also create type 2 errands in this database, so the test only checks that
		// this errand is among the results.
		for (SearchErrandInfo found : service.searchErrands(byType)) {
			ids.add(found.getId());
		}
		assertTrue(ids.contains(heating.getId()));
		Collection<TimestampInfo> timestamps = service.searchTimestamps(byCase);
		assertEquals(1, timestamps.size());
		assertEquals(RECEIVED, timestamps.iterator().next().getTimestampId().intValue());
		// The search service must give the same count as the same search through
		// CaseHandlingService.
		assertEquals(timestamps.size(), engine.get(CaseHandlingSearchErrandService.class).searchTimestamps(byCase).size());
	}

	@Test
	public void errandsAreFoundByCreationDateRange() throws Exception {
		List<Long> dated = new ArrayList<Long>();
		// Creation dates in time order are 15 Jan, 10 Jun and 20 Nov 2020, then 1 Feb 2021. After
		// 1 Mar keeps the last three, before 31 Dec keeps the first three, and both together keep
		// the middle two.
		for (String day : new String[] {"2020-01-15", "2020-06-10", "2020-11-20", "2021-02-01"}) {
			dated.add(service.createErrand(1, java.sql.Date.valueOf(day)).getId());
		}
		SearchErrandInfo after = new SearchErrandInfo();
		after.setCreatedAfter(java.sql.Date.valueOf("2020-03-01"));
		SearchErrandInfo before = new SearchErrandInfo();
		before.setCreatedBefore(java.sql.Date.valueOf("2020-12-31"));
		SearchErrandInfo between = new SearchErrandInfo();
		between.setCreatedAfter(after.getCreatedAfter());
		between.setCreatedBefore(before.getCreatedBefore());

		// errandIds keeps the search's order, so these asserts also expect results in creation
		// order.
		assertEquals(dated.subList(1, 4), errandIds(after, dated));
		assertEquals(dated.subList(0, 3), errandIds(before, dated));
		assertEquals(dated.subList(1, 3), errandIds(between, dated));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void timestampsAreFoundByEachCriterion() throws Exception {
		ErrandInfo errand = service.createErrand(2);
		// Setup: 25 is dated 15 Jan with schedule 20 Nov, signed anna; RECEIVED is dated and
		// scheduled 10 Jun, signed bert; 124 is dated 20 Nov with schedule 15 Jan, signed bert.
		// Then a second, undated RECEIVED row with sequence 1 is added.
		TimestampInfo created = stamp(errand, 25, "2020-01-15", "2020-11-20", "anna");
		created.setComment("first");
		created.setCaseIdReference(7);
		service.setTimestamp(errand, created);
		TimestampInfo received = stamp(errand, RECEIVED, "2020-06-10", "2020-06-10", "bert");
		received.setTimestampCommentId("C2");
		service.setTimestamp(errand, received);
		service.setTimestamp(errand, stamp(errand, 124, "2020-11-20", "2020-01-15", "bert"));
		TimestampInfo receivedAgain = new TimestampInfo();
		receivedAgain.setTimestampId(RECEIVED);
		receivedAgain.setSequence(1);
		engine.get(CaseHandlingTimestampService.class).createTimestamp(errand, receivedAgain);
		Date day = received.getTimestampDate();

		// Only the dated RECEIVED row is signed, so bert matches RECEIVED once, plus 124.
		assertEquals(asList(RECEIVED, 124), timestampIds(on(errand).setTimestampSignature("bert")));
		assertEquals(asList(25), timestampIds(on(errand).setComment("first")));
		assertEquals(asList(RECEIVED), timestampIds(on(errand).setCommentId("C2")));
		assertEquals(asList(25), timestampIds(on(errand).setCaseIdReference(7)));
		assertEquals(asList(124), timestampIds(on(errand).setGroupId("10")));
		assertEquals(asList(124), timestampIds(on(errand).setGroupName("Closing")));
		// Searching with the dated RECEIVED row's id as parent gives exactly one RECEIVED row.
		assertEquals(asList(RECEIVED), timestampIds(on(errand).setParentId(received.getId())));
		// With day as 10 Jun, true includes that day and false excludes it. Dates on or before it
		// belong to 25 and RECEIVED, and only 124 is after it. Only 124 is scheduled before it (15
		// Jan), while 25 and RECEIVED are scheduled on or after it.
		assertEquals(asList(25, RECEIVED), timestampIds(on(errand).setTimestampDateBefore(day, true)));
		assertEquals(asList(124), timestampIds(on(errand).setTimestampDateAfter(day, false)));
		assertEquals(asList(124), timestampIds(on(errand).setScheduleDateBefore(day, false)));
		assertEquals(asList(25, RECEIVED), timestampIds(on(errand).setScheduleDateAfter(day, true)));
		// The latest RECEIVED is now the undated sequence 1 row, so RECEIVED counts as not set,
		// even though its sequence 0 row has a date.
		assertEquals(asList(25, 124), timestampIds(on(errand).setLatestTimestampMustBeSet(true)));
		assertEquals(asList(RECEIVED), timestampIds(on(errand).setLatestTimestampMustNotBeSet(true)));
		assertEquals(timestampIds(on(errand)), timestampIds(on(errand).setLatestTimestampMustBeSet(false)));
	}

	@Test(expected = BusinessLogicException.class)
	public void anEmptySearchIsRefused() {
		service.searchErrands(new SearchErrandInfo());
	}

	@Test
	public void relationsTakeTheConfiguredActionsAndAreFound() throws Exception {
		ErrandInfo main = service.createErrand(1);
		ErrandInfo sub = service.createErrand(3);
		CaseHandlingRelationService relations = engine.get(CaseHandlingRelationService.class);

		// Though created as FORWARD, the relation takes its cancel and close actions from the type
		// relation row inserted in start. This holds both on the returned record and on the one
		// found again by the second case id.
		CaseTimestampRelationData created = relations.createCaseTimestampRelation(
				relation(main, sub, RelationType.FORWARD), sub, null);
		CaseTimestampRelationData criteria = new CaseTimestampRelationData();
		criteria.setCaseId2(sub.getId());
		Collection<CaseTimestampRelationData> found = relations.searchCaseTimestampRelations(criteria);

		assertEquals(RelationAction.NONE, created.getOnCancel1());
		assertEquals(RelationAction.RESTRICT, created.getOnClose2());
		assertEquals(1, found.size());
		CaseTimestampRelationData read = found.iterator().next();
		assertEquals(main.getId(), read.getCaseId1());
		assertEquals(RelationAction.CASCADE, read.getOnClose1());
	}

	private static List<Long> errandIds(SearchErrandInfo search, List<Long> among) {
		List<Long> ids = new ArrayList<Long>();
		for (SearchErrandInfo found : service.searchErrands(search)) {
			ids.add(found.getId());
		}
		// retainAll drops errands made by other tests while keeping the order of the search
		// result.
		ids.retainAll(among);
		return ids;
	}

	/**
	 * Changes the errand's own latest timestamp of the type in place, dating it and its schedule
	 * at local midnight of the given days, and returns it for further setters.
	 */
	private static TimestampInfo stamp(ErrandInfo errand, int timestampId, String day, String scheduleDay, String signer) {
		TimestampInfo timestamp = (TimestampInfo) errand.getLatestTimestamp(timestampId);
		timestamp.setTimestampDate(java.sql.Date.valueOf(day));
		timestamp.setScheduleDate(java.sql.Date.valueOf(scheduleDay));
		timestamp.setTimestampSignature(signer);
		return timestamp;
	}

	/**
	 * setCaseId returns the search object, which lets tests chain one more criterion onto it.
	 */
	private static SearchInfoTimestamp on(ErrandInfo errand) {
		return new SearchInfoTimestamp().setCaseId(errand.getId());
	}

	/**
	 * Sorted so that results compare without relying on search order. Duplicates are kept, so a
	 * timestamp id found twice would show.
	 */
	private static List<Integer> timestampIds(SearchInfoTimestamp search) {
		List<Integer> ids = new ArrayList<Integer>();
		for (TimestampInfo found : service.searchTimestamps(search)) {
			ids.add(found.getTimestampId());
		}
		Collections.sort(ids);
		return ids;
	}

	/**
	 * Case and type ids come from the errands, which must already have ids; the caller picks the
	 * relation type.
	 */
	private static CaseTimestampRelationData relation(ErrandInfo one, ErrandInfo two, RelationType type) {
		CaseTimestampRelationData relation = new CaseTimestampRelationData();
		relation.setCaseId1(one.getId());
		relation.setCaseId2(two.getId());
		relation.setCaseTypeId1(one.getErrandTypeId());
		relation.setCaseTypeId2(two.getErrandTypeId());
		relation.setRelationType(type);
		return relation;
	}
}
