/*
 * Checks that errand data of each kind survives a round trip through the case handling engine, and
 * that the in-memory helpers the engine relies on behave as expected. The engine is started once
 * over an example data source before any test. Its service, data factory and a JdbcTemplate on the
 * same data source are kept in static fields that every engine-backed test shares. Those tests
 * create a fresh errand, attach data through the factory, persist it, and read it back with
 * getErrandNoCache before asserting. The merge, lazy-load, sorting, timestamp and meter/register
 * tests work only on objects built in memory.
 */
package com.norlelor.wms.casehandling.service.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlelor.utility.model.Address;
import com.norlelor.utility.model.ChangeItem;
import com.norlelor.utility.model.ChangeSet;
import com.norlelor.utility.model.Reading;
import com.norlelor.utility.model.Register;
import com.norlelor.utility.model.ServiceDeliveryPoint;
import com.norlelor.utility.model.UtilityObjectType.DeviceType;
import com.norlelor.utility.model.asset.DeviceAsset;
import com.norlelor.utility.model.asset.Meter;
import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.cdi.CaseHandlingContainerConfig;
import com.norlelor.wms.casehandling.model.ErrandAddressInfo;
import com.norlelor.wms.casehandling.model.ErrandContactInfo;
import com.norlelor.wms.casehandling.model.ErrandContractInfo;
import com.norlelor.wms.casehandling.model.ErrandCustomerInfo;
import com.norlelor.wms.casehandling.model.ErrandDeviceAssetInfo;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ErrandMeterReadingInfo;
import com.norlelor.wms.casehandling.model.ErrandRegisterInfo;
import com.norlelor.wms.casehandling.model.base.ErrandMeter;
import com.norlelor.wms.casehandling.model.base.ErrandServiceDeliveryPoint;
import com.norlelor.wms.casehandling.model.districtheating.DistrictHeatingErrandMeterInfo;
import com.norlelor.wms.casehandling.model.districtheating.DistrictHeatingErrandServiceDeliveryPointInfo;
import com.norlelor.wms.casehandling.model.electricity.ElectricityErrandMeterInfo;
import com.norlelor.wms.casehandling.model.electricity.ElectricityErrandServiceDeliveryPoint;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolderMerger;
import com.norlelor.wms.casehandling.model.util.CaseRegisterUtil;
import com.norlelor.wms.casehandling.service.CaseHandlingFunctionService;
import com.norlelor.wms.casehandling.service.CaseHandlingMeterCarrierService;
import com.norlelor.wms.casehandling.service.function.BaseGatherCaseFunction;
import com.norlelor.wms.casehandling.util.LazyLoadUtil;
import com.norlelor.wms.casehandling.util.MeterReadingUtil;
import com.norlelor.wms.example.CaseHandlingExample;
import com.norlelor.wms.example.ExampleCasePhaseHandling;
import com.norlelor.wms.example.ExampleDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Errand data (customer, contact, address, contract, delivery point, meter, register, reading and
 * device asset) added, changed and removed on errands of the started engine, persisted and lazily
 * read back on a fresh errand. Type 1 is an electricity errand, type 2 a district heating one.
 */
public class ErrandDataTest {

	/**
	 * Errand types passed to createErrand; the type decides which concrete meter and delivery
	 * point classes come back after reading.
	 */
	private static final int ELECTRICITY = 1;
	private static final int DISTRICT_HEATING = 2;

	/**
	 * Set once in start and shared by every test; each test creates its own errand, so tests do
	 * not depend on one another's rows.
	 */
	private static CaseHandlingContainerConfig engine;
	private static CaseHandlingService service;
	private static ErrandInfoDataFactory factory;
	/**
	 * Used only to read a column straight from the contact table, bypassing the service.
	 */
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() {
		// The template and the engine share this data source, so the direct SQL query sees exactly
		// the rows the service writes.
		DataSource dataSource = ExampleDataSource.create("erranddatatest");
		jdbc = new JdbcTemplate(dataSource);
		// Starts the engine under the handler user "tester" with the example phase handling; the
		// service and factory below are resolved from it.
		engine = CaseHandlingExample.start(dataSource, "tester", new ExampleCasePhaseHandling());
		service = engine.get(CaseHandlingService.class);
		factory = engine.get(ErrandInfoDataFactory.class);
	}

	@Test
	public void changedDataOfEveryKindIsReadBackWithItsRelations() throws Exception {
		// Runs the same scenario for both errand types, passing the concrete classes the read-back
		// meter and delivery point must have.
		assertChangesReadBack(ELECTRICITY, ElectricityErrandMeterInfo.class, ElectricityErrandServiceDeliveryPoint.class);
		assertChangesReadBack(DISTRICT_HEATING, DistrictHeatingErrandMeterInfo.class, DistrictHeatingErrandServiceDeliveryPointInfo.class);
	}

	/**
	 * Builds a change pair of every kind on a new errand, with each child pair bound to the from
	 * and to sides of its parent pair. It then persists the errand, reads it back uncached, and
	 * checks ids, pair linkage, values and parent-child relations.
	 */
	private static void assertChangesReadBack(int errandType, Class<?> meterClass, Class<?> pointClass) throws Exception {
		ErrandInfo errand = service.createErrand(errandType);
		ChangeItem<ErrandCustomerInfo> customer = factory.createChange(ErrandCustomerInfo.class, errand);
		// The customer's from and to are passed as parents, so the contacts must reappear under
		// the read-back customer's getContacts on the matching side.
		ChangeItem<ErrandContactInfo> contact = factory.createChange(ErrandContactInfo.class, errand, customer.getFrom(), customer.getTo());
		contact.getFrom().setContactInfo("old");
		contact.getTo().setContactInfo("new");
		ChangeItem<ErrandAddressInfo> address = factory.createChange(ErrandAddressInfo.class, errand, customer.getFrom(), customer.getTo());
		address.getFrom().setStreet("old");
		address.getTo().setStreet("new");
		// No parent is passed; the concrete point class comes from the errand type, so the cast to
		// ServiceDeliveryPoint is needed to set the site id.
		ChangeItem<ErrandServiceDeliveryPoint> point = factory.createChange(ErrandServiceDeliveryPoint.class, errand);
		((ServiceDeliveryPoint) point.getFrom()).setDeliverySiteId("old");
		((ServiceDeliveryPoint) point.getTo()).setDeliverySiteId("new");
		ChangeItem<ErrandMeter> meter = factory.createChange(ErrandMeter.class, errand);
		meter.getFrom().setMeterNo("old");
		meter.getTo().setMeterNo("new");
		// Registers hang under the meter sides, readings under the register sides and the asset
		// under the meter sides, forming a chain three levels deep.
		ChangeItem<ErrandRegisterInfo> register = factory.createChange(ErrandRegisterInfo.class, errand, meter.getFrom(), meter.getTo());
		register.getFrom().setConstant(1.0);
		register.getTo().setConstant(2.0);
		ChangeItem<ErrandMeterReadingInfo> reading = factory.createChange(ErrandMeterReadingInfo.class, errand, register.getFrom(), register.getTo());
		reading.getFrom().setReadingValue(1.0);
		reading.getTo().setReadingValue(2.0);
		ChangeItem<ErrandDeviceAssetInfo> asset = factory.createChange(ErrandDeviceAssetInfo.class, errand, meter.getFrom(), meter.getTo());
		asset.getFrom().setDeviceType(DeviceType.FLOW_METER);
		asset.getTo().setDeviceType(DeviceType.TEMPERATURE_SENSOR);
		// parents before their children, the order in which they are read back below
		List<ChangeItem<? extends ErrandInfoData>> written = Arrays.asList(customer, contact, address,
				factory.createChange(ErrandContractInfo.class, errand), point, meter, register, reading, asset);
		// The contract change in the list carries no values, so only its ids and pairing are
		// checked after reading.
		service.persistErrand(errand);

		// Reading without the cache makes every value below come from the database, not from the
		// objects built above.
		ErrandInfo read = service.getErrandNoCache(errand.getId());
		for (ChangeItem<? extends ErrandInfoData> item : written) {
			// The raw Class cast lets the runtime class of each to-side be the lookup key; for the
			// point and meter this is the type-specific subclass.
			ChangeItem<? extends ErrandInfoData> back = read.getChange((Class) item.getTo().getClass());
			assertEquals(item.getFrom().getId(), back.getFrom().getId());
			assertEquals(item.getTo().getId(), back.getTo().getId());
			// The to-side's correlation id holds the from-side's id, which is what links the two
			// halves of a pair once read back.
			assertEquals(item.getFrom().getId(), back.getTo().getCorrelationId());
		}
		ChangeItem<ErrandCustomerInfo> readCustomer = read.getChange(ErrandCustomerInfo.class);
		assertEquals("old", readCustomer.getFrom().getContacts().get(0).getContactInfo());
		assertEquals("new", readCustomer.getTo().getContacts().get(0).getContactInfo());
		assertEquals("old", readCustomer.getFrom().getAddresses().get(0).getStreet());
		assertEquals("new", readCustomer.getTo().getAddresses().get(0).getStreet());
		ErrandServiceDeliveryPoint readPoint = read.getChange(ErrandServiceDeliveryPoint.class).getTo();
		assertEquals(pointClass, readPoint.getClass());
		assertEquals("new", ((ServiceDeliveryPoint) readPoint).getDeliverySiteId());
		ChangeItem<ErrandMeter> readMeter = read.getChange(ErrandMeter.class);
		assertEquals(meterClass, readMeter.getTo().getClass());
		assertEquals("old", readMeter.getFrom().getMeterNo());
		assertEquals("new", readMeter.getTo().getMeterNo());
		// The registers are reached through the meter and the readings through getMeterValues, so
		// these lines prove the relations were rebuilt on read.
		Register oldRegister = readMeter.getFrom().getRegisters().get(0);
		Register newRegister = readMeter.getTo().getRegisters().get(0);
		assertEquals(Double.valueOf(1.0), oldRegister.getConstant());
		assertEquals(Double.valueOf(2.0), newRegister.getConstant());
		assertEquals(Double.valueOf(1.0), oldRegister.getMeterValues().get(0).getReadingValue());
		assertEquals(Double.valueOf(2.0), newRegister.getMeterValues().get(0).getReadingValue());
		ErrandDeviceAssetInfo readAsset = read.getChange(ErrandDeviceAssetInfo.class).getTo();
		assertEquals(DeviceType.TEMPERATURE_SENSOR, readAsset.getDeviceType());
		// The asset records its parent as the to-side meter, with parent type METER, even though
		// only ids were written.
		assertEquals(readMeter.getTo().getId(), readAsset.getParentId());
		assertEquals(DeviceType.METER, readAsset.getParentType());
	}

	@Test
	public void addedAndRemovedDataOfEveryKindIsReadBack() throws Exception {
		ErrandInfo errand = service.createErrand(DISTRICT_HEATING);
		// Both lists are built in the same kind order, so index i of added and of removed always
		// refer to the same kind.
		List<ErrandInfoData> added = dataOfEveryKind(errand, true);
		List<ErrandInfoData> removed = dataOfEveryKind(errand, false);
		service.persistErrand(errand);

		ErrandInfo read = service.getErrandNoCache(errand.getId());
		for (int i = 0; i < added.size(); i++) {
			// Raw Class so getAddData and getRemoveData can take the runtime class of each item.
			Class kind = added.get(i).getClass();
			assertEquals(added.get(i).getId(), ((ErrandInfoData) read.getAddData(kind)).getId());
			assertEquals(removed.get(i).getId(), ((ErrandInfoData) read.getRemoveData(kind)).getId());
		}
		// The list order is customer, contact, address, contract, point, meter, register, reading,
		// asset; index 1 is the contact, found under the added customer.
		assertEquals(added.get(1).getId(), ((ErrandContactInfo) read.getAddData(ErrandCustomerInfo.class).getContacts().get(0)).getId());
		// Index 5 is the added meter, which must be the parent of the added device asset.
		assertEquals(added.get(5).getId(), read.getAddData(ErrandDeviceAssetInfo.class).getParentId());
	}

	/**
	 * One added or removed item of every kind, each bound to the item of its parent kind; parents
	 * come first.
	 */
	private static List<ErrandInfoData> dataOfEveryKind(ErrandInfo errand, boolean add) {
		// The customer, meter and register are made first because the contact, address, register,
		// reading and asset need them as parents; the contract and point take no parent.
		ErrandCustomerInfo customer = data(ErrandCustomerInfo.class, errand, null, add);
		ErrandMeter meter = data(ErrandMeter.class, errand, null, add);
		// Gives the added and removed meters different numbers so the two are distinguishable in
		// the data.
		meter.setMeterNo(add ? "added" : "removed");
		ErrandRegisterInfo register = data(ErrandRegisterInfo.class, errand, meter, add);
		return Arrays.<ErrandInfoData>asList(customer, data(ErrandContactInfo.class, errand, customer, add),
				data(ErrandAddressInfo.class, errand, customer, add), data(ErrandContractInfo.class, errand, null, add),
				data(ErrandServiceDeliveryPoint.class, errand, null, add), meter, register,
				data(ErrandMeterReadingInfo.class, errand, register, add), data(ErrandDeviceAssetInfo.class, errand, meter, add));
	}

	/**
	 * Chooses createAdd or createRemove with identical arguments, so the added and removed sets
	 * are built symmetrically.
	 */
	private static <T extends ErrandInfoData> T data(Class<T> kind, ErrandInfo errand, ErrandInfoData parent, boolean add) {
		return add ? factory.createAdd(kind, errand, parent) : factory.createRemove(kind, errand, parent);
	}

	@Test
	public void meterCarrierAddsANewMeterWithItsRegisters() throws Exception {
		ErrandInfo errand = service.createErrand(ELECTRICITY);
		Meter meter = new Meter();
		meter.setMeterNo("M1");
		// The carrier service adds the meter as added data together with both registers in one
		// call.
		engine.get(CaseHandlingMeterCarrierService.class).addNewMeterOnErrandInfo(errand, meter,
				Arrays.asList(register(1, 1.5), register(2, 2.5)));
		service.persistErrand(errand);

		ErrandMeter read = service.getErrandNoCache(errand.getId()).getAddData(ErrandMeter.class);
		assertEquals("M1", read.getMeterNo());
		// Constants are keyed by counter number so the check does not depend on the order in which
		// registers are read back.
		Map<Integer, Double> constants = new HashMap<Integer, Double>();
		for (Register register : read.getRegisters()) {
			constants.put(register.getCounterNumber(), register.getConstant());
		}
		assertEquals(2, read.getRegisters().size());
		assertEquals(Double.valueOf(1.5), constants.get(1));
		assertEquals(Double.valueOf(2.5), constants.get(2));
	}

	private static Register register(int counterNumber, double constant) {
		Register register = new Register();
		register.setCounterNumber(counterNumber);
		register.setConstant(constant);
		return register;
	}

	@Test
	public void aSubCloneMergesEachChangeIntoItsOwnEntry() {
		// Only in-memory holders are used here; no engine or database is involved.
		Class<ElectricityErrandServiceDeliveryPoint> point = ElectricityErrandServiceDeliveryPoint.class;
		ErrandInfoHolder parent = new ErrandInfoHolder();
		// Two change entries exist before tracking begins and one after, then the sub clone adds a
		// fourth of its own.
		CaseDataFactory.createChangeData(point, parent);
		CaseDataFactory.createChangeData(point, parent);
		parent.beginTracking();
		CaseDataFactory.createChangeData(point, parent);
		ErrandInfoHolder child = (ErrandInfoHolder) parent.createSubClone();
		// The handler user is set only on the clone; the merge must carry it up to the parent.
		child.setHandlerUser("merger");
		CaseDataFactory.createChangeData(point, child);
		// The clone's list holds all four entries; entry 0 gets a site id while entries 1 and 2
		// get addresses.
		List<ElectricityErrandServiceDeliveryPoint> points = child.getDataCarrier(point).getChangeDataList();
		points.get(0).setDeliverySiteId("A");
		for (int i = 1; i < 3; i++) {
			points.get(i).setAddress(new Address());
			points.get(i).getAddress().setStreet("S" + i);
		}

		// Each edit must land in the parent entry at the same position. Parent entry 0 gets "A",
		// entry 1 keeps a null site id but gets street S1, and entry 2 gets S2.
		ErrandInfoHolder persisted = (ErrandInfoHolder) ErrandInfoHolderMerger.mergeAndReturnPersistClone(child);
		List<ElectricityErrandServiceDeliveryPoint> parentPoints = parent.getDataCarrier(point).getChangeDataList();
		assertEquals("merger", parent.getHandlerUser());
		assertEquals(Arrays.asList("A", null, "S1", "S2"), Arrays.asList(parentPoints.get(0).getDeliverySiteId(),
				parentPoints.get(1).getDeliverySiteId(), parentPoints.get(1).getAddress().getStreet(), parentPoints.get(2).getAddress().getStreet()));
		List<ElectricityErrandServiceDeliveryPoint> persistedPoints = persisted.getDataCarrier(point).getChangeDataList();
		// The persist clone holds all four entries: three from the parent and the one the clone
		// added.
		assertEquals(4, persistedPoints.size());
		assertEquals("S2", persistedPoints.get(2).getAddress().getStreet());

		// only the address of an entry added after tracking began, past the persisted entries
		parent = new ErrandInfoHolder();
		// Here one entry precedes tracking and two follow it; only entry 2, the second one added
		// after tracking, is edited.
		CaseDataFactory.createChangeData(point, parent);
		parent.beginTracking();
		CaseDataFactory.createChangeData(point, parent);
		CaseDataFactory.createChangeData(point, parent);
		child = (ErrandInfoHolder) parent.createSubClone();
		points = child.getDataCarrier(point).getChangeDataList();
		points.get(2).setAddress(new Address());
		points.get(2).getAddress().setStreet("S3");
		persisted = (ErrandInfoHolder) ErrandInfoHolderMerger.mergeAndReturnPersistClone(child);
		persistedPoints = persisted.getDataCarrier(point).getChangeDataList();
		assertEquals("S3", persistedPoints.get(2).getAddress().getStreet());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void caseReadingsTakeAFractionalConstantAndStayWhenTheirRegisterIsCleared() throws Exception {
		// Both sides of the meter carry the same number, which is what is checked after the
		// register is cleared.
		ErrandInfo errand = service.createErrand(ELECTRICITY);
		ChangeItem<ErrandMeter> meter = factory.createChange(ErrandMeter.class, errand);
		meter.getFrom().setMeterNo("M1");
		meter.getTo().setMeterNo("M1");
		ChangeItem<ErrandRegisterInfo> register = factory.createChange(ErrandRegisterInfo.class, errand, meter.getFrom(), meter.getTo());
		register.getFrom().setCounterNumber(1);
		// A constant of 2.5 on the from register scales the difference between consecutive
		// readings.
		register.getFrom().setConstant(2.5);
		// The later reading is created first, so the consumption must be derived by reading date,
		// not creation order. With values 104 and 100 the difference is 4, and 4 times 2.5 gives
		// the expected 10.
		ErrandMeterReadingInfo later = caseReading(errand, register, 20, 104.0);
		caseReading(errand, register, 10, 100.0);
		// Runs a gather operation with no phase argument that returns one empty Reading; after it
		// the later reading carries its consumption.
		engine.get(CaseHandlingFunctionService.class).runOperation(errand, null, new BaseGatherCaseFunction<Reading>() {
			@Override
			public List<Reading> getGatheredData(ErrandInfo caseData) {
				return Arrays.asList(new Reading());
			}
		});
		assertEquals(Double.valueOf(10.0), later.getConsumption());

		// the meter is read back once its register is cleared and its readings stay
		service.persistErrand(errand);
		ErrandInfo read = service.getErrandNoCache(errand.getId());
		// clearData drops the register change on the read errand before it is persisted again.
		service.clearData(read, read.getChange(ErrandRegisterInfo.class));
		service.persistErrand(read);
		assertEquals("M1", service.getErrandNoCache(errand.getId()).getChange(ErrandMeter.class).getFrom().getMeterNo());
	}

	/**
	 * Creates a case-only reading on the from register of the given pair, dated on the given day
	 * of a fixed month; only the from side is returned.
	 */
	private static ErrandMeterReadingInfo caseReading(ErrandInfo errand, ChangeItem<ErrandRegisterInfo> register, int day, double value) {
		ErrandMeterReadingInfo reading = factory.createChange(ErrandMeterReadingInfo.class, errand, register.getFrom(), register.getTo()).getFrom();
		reading.setCaseOnlyReading(true);
		reading.setReadingDate(new GregorianCalendar(2024, 0, day).getTime());
		reading.setReadingValue(value);
		return reading;
	}

	@Test
	public void clearedDataLeavesTheErrandAndTheDatabase() throws Exception {
		ErrandInfo errand = service.createErrand(ELECTRICITY);
		// Sets up one item for each clearing call below: a customer change, a point change, a
		// contract add and remove, and an added meter.
		factory.createChange(ErrandCustomerInfo.class, errand);
		factory.createChange(ErrandServiceDeliveryPoint.class, errand);
		factory.createAdd(ErrandContractInfo.class, errand);
		factory.createRemove(ErrandContractInfo.class, errand, null);
		factory.createAdd(ErrandMeter.class, errand).setMeterNo("M1");
		service.persistErrand(errand);

		ErrandInfo read = service.getErrandNoCache(errand.getId());
		// clearData removes the whole customer pair, so after reading back its from side is null
		// too.
		service.clearData(read, read.getChange(ErrandCustomerInfo.class));
		// clearChangeData removes only the to side of the point pair; the from side must survive
		// the round trip.
		service.clearChangeData(read, read.getChange(ErrandServiceDeliveryPoint.class));
		service.clearAddData(read, read.getAddData(ErrandContractInfo.class));
		service.clearRemoveData(read, read.getRemoveData(ErrandContractInfo.class));
		// The added meter is removed from the errand at once, as the in-memory asserts before
		// persisting show.
		service.removeChangedDataFromErrand(read, read.getAddData(ErrandMeter.class));
		// Checked before persisting, to show the clear acts on the in-memory errand.
		assertNull(read.getChange(ErrandServiceDeliveryPoint.class).getTo());
		assertTrue(read.getAddDataList(ErrandMeter.class).isEmpty());
		service.persistErrand(read);

		ErrandInfo back = service.getErrandNoCache(errand.getId());
		// Each assertion here matches one clearing call above, now as seen from the database.
		assertNull(back.getChange(ErrandCustomerInfo.class).getFrom());
		assertNotNull(back.getChange(ErrandServiceDeliveryPoint.class).getFrom());
		assertNull(back.getChange(ErrandServiceDeliveryPoint.class).getTo());
		assertTrue(back.getAddDataList(ErrandContractInfo.class).isEmpty());
		assertNull(back.getRemoveData(ErrandContractInfo.class));
		assertTrue(back.getAddDataList(ErrandMeter.class).isEmpty());
	}

	@Test
	public void contactsAndAddressesStayWithTheirOwnCustomer() throws Exception {
		ErrandInfo errand = service.createErrand(ELECTRICITY);
		// Each name yields three customers (one added plus the from and to of a change), each with
		// one contact and one address, giving six in total.
		for (String name : Arrays.asList("one", "two")) {
			ErrandCustomerInfo added = factory.createAdd(ErrandCustomerInfo.class, errand);
			factory.createAdd(ErrandContactInfo.class, errand, added).setContactInfo(name);
			factory.createAdd(ErrandAddressInfo.class, errand, added).setStreet(name);
			ChangeItem<ErrandCustomerInfo> customer = factory.createChange(ErrandCustomerInfo.class, errand);
			ChangeItem<ErrandContactInfo> contact = factory.createChange(ErrandContactInfo.class, errand, customer.getFrom(), customer.getTo());
			ChangeItem<ErrandAddressInfo> address = factory.createChange(ErrandAddressInfo.class, errand, customer.getFrom(), customer.getTo());
			// Contact info and street are always set to the same text, so a mismatch after reading
			// would reveal a contact or address attached to the wrong customer.
			contact.getFrom().setContactInfo(name + " from");
			address.getFrom().setStreet(name + " from");
			contact.getTo().setContactInfo(name + " to");
			address.getTo().setStreet(name + " to");
		}
		service.persistErrand(errand);

		ErrandInfo read = service.getErrandNoCache(errand.getId());
		// Gathers the added customers and both sides of every customer change into one list so all
		// six are checked the same way.
		List<ErrandCustomerInfo> customers = new ArrayList<ErrandCustomerInfo>(read.getAddDataList(ErrandCustomerInfo.class));
		for (ChangeItem<ErrandCustomerInfo> item : read.getChangeList(ErrandCustomerInfo.class)) {
			customers.add(item.getFrom());
			customers.add(item.getTo());
		}
		Set<String> names = new HashSet<String>();
		for (ErrandCustomerInfo customer : customers) {
			assertEquals(1, customer.getContacts().size());
			assertEquals(1, customer.getAddresses().size());
			// The child must point back to this exact customer instance, not to an equal copy.
			assertSame(customer, ((ErrandContactInfo) customer.getContacts().get(0)).getParent());
			assertSame(customer, ((ErrandAddressInfo) customer.getAddresses().get(0)).getParent());
			names.add(customer.getContacts().get(0).getContactInfo());
			assertEquals(customer.getContacts().get(0).getContactInfo(), customer.getAddresses().get(0).getStreet());
		}
		// Six distinct texts show that no customer received another's contact.
		assertEquals(6, names.size());

		// contacts read and saved without their customers keep their customer's id
		ErrandInfo contactsOnly = service.getErrandNoCache(errand.getId());
		for (ErrandContactInfo contact : contactsOnly.getAddDataList(ErrandContactInfo.class)) {
			contact.setContactInfo("changed");
		}
		service.persistErrand(contactsOnly);
		// The original errand's contacts carry the same ids as the ones saved, so the stored
		// parent column can be compared against their parent ids.
		for (ErrandContactInfo contact : errand.getAddDataList(ErrandContactInfo.class)) {
			assertEquals(contact.getParentId(), jdbc.queryForObject("SELECT CASE_CUSTOMER_INFO_ID FROM ARENDEADM.WMS_CASE_CONTACT_INFO"
					+ " WHERE CASE_CONTACT_INFO_ID = ?", Long.class, contact.getId()));
		}
		// contacts read before their customers, addresses with the customers
		ErrandInfo contactsFirst = service.getErrandNoCache(errand.getId());
		// Loading contacts alone first fixes the load order for this read; the addresses are then
		// loaded with their customers.
		contactsFirst.getAddDataList(ErrandContactInfo.class);
		for (ErrandCustomerInfo customer : contactsFirst.getAddDataList(ErrandCustomerInfo.class)) {
			assertSame(customer, ((ErrandAddressInfo) customer.getAddresses().get(0)).getParent());
		}
		ErrandCustomerInfo customer = new ErrandCustomerInfo();
		// Without an errand, the add data still records the customer passed as its parent.
		assertEquals(customer, CaseDataFactory.createAddData(ErrandContactInfo.class, null, customer).getAddChangeData().getParent());
	}

	@Test
	public void deviceAssetsAreFoundWithoutChangingTheErrand() throws Exception {
		ErrandInfo errand = service.createErrand(DISTRICT_HEATING);
		// The device asset is added with the added meter as its parent.
		factory.createAdd(ErrandDeviceAssetInfo.class, errand, factory.createAdd(ErrandMeter.class, errand));
		service.persistErrand(errand);

		ErrandInfo read = service.getErrandNoCache(errand.getId());
		ErrandMeter meter = read.getAddData(ErrandMeter.class);
		// Called twice to show repeated lookups return the same single asset instead of adding
		// more.
		assertEquals(1, read.getDeviceAssets(meter).size());
		assertEquals(1, read.getDeviceAssets(meter).size());
		// Looking up assets must not create change data for the meter.
		assertTrue(read.getChangeDataList(ErrandMeter.class).isEmpty());
		factory.createAdd(ErrandMeter.class, read);
		// A second added meter on the errand does not change the asset count of the first meter.
		assertEquals(1, read.getDeviceAssets(meter).size());
	}

	@Test
	public void clearingOneChangeLeavesTheOtherPaired() throws Exception {
		ErrandInfo errand = service.createErrand(ELECTRICITY);
		// Two meter change pairs, A and B, each with distinct old and new numbers.
		for (String meterNo : Arrays.asList("A", "B")) {
			ChangeItem<ErrandMeter> meter = factory.createChange(ErrandMeter.class, errand);
			meter.getFrom().setMeterNo(meterNo + "-OLD");
			meter.getTo().setMeterNo(meterNo + "-NEW");
		}
		service.persistErrand(errand);

		ErrandInfo read = service.getErrandNoCache(errand.getId());
		// getChange returns the A pair, so only its to side is cleared while B stays whole, both
		// in memory and after persisting.
		service.clearChangeData(read, read.getChange(ErrandMeter.class));
		assertPairs(read, "A-OLD", null, "B-OLD", "B-NEW");
		service.persistErrand(read);
		assertPairs(service.getErrandNoCache(errand.getId()), "A-OLD", null, "B-OLD", "B-NEW");
	}

	/**
	 * Flattens each pair into from and to meter numbers in change-list order, using null for a
	 * cleared to side.
	 */
	private static void assertPairs(ErrandInfo errand, String... meterNos) {
		List<String> read = new ArrayList<String>();
		for (ChangeItem<ErrandMeter> item : errand.getChangeList(ErrandMeter.class)) {
			read.add(item.getFrom().getMeterNo());
			read.add(item.getTo() == null ? null : item.getTo().getMeterNo());
		}
		assertEquals(Arrays.asList(meterNos), read);
	}

	@Test
	public void changesOfDeviceAssetsLoadTheirDeviceAssetData() {
		final List<Class<?>> loaded = new ArrayList<Class<?>>();
		// A stub errand stands in for storage. Its change list holds one asset pair, and getChange
		// records each class it is asked for and returns null.
		LazyLoadUtil.loadChange(ErrandDeviceAssetInfo.class, new ErrandInfo() {
			@Override
			public <T> ChangeSet<ChangeItem<T>> getChangeList(Class<T> baseClass) {
				ChangeSet changes = new ChangeSet();
				changes.add(new ChangeItem<ErrandDeviceAssetInfo>(new ErrandDeviceAssetInfo(), new ErrandDeviceAssetInfo()));
				return changes;
			}

			@Override
			public <T> ChangeItem<T> getChange(Class<T> baseClass) {
				loaded.add(baseClass);
				return null;
			}
		});
		// Loading an asset change asks first for the asset change itself and then for DeviceAsset
		// data, in that order.
		assertEquals(Arrays.<Class<?>>asList(ErrandDeviceAssetInfo.class, DeviceAsset.class), loaded);
	}

	@Test
	public void readingsSortLatestFirstAndThoseWithoutAFromValueLast() {
		// A pair with no from side, as for added readings, must sort after all dated pairs.
		ChangeItem<ErrandMeterReadingInfo> added = new ChangeItem<ErrandMeterReadingInfo>(null, new ErrandMeterReadingInfo());
		ChangeItem<ErrandMeterReadingInfo> older = reading(1);
		ChangeItem<ErrandMeterReadingInfo> newer = reading(2);
		// Input order older, added, newer must come out as newer (2 ms), older (1 ms), then the
		// pair without a from side.
		assertEquals(Arrays.asList(newer, older, added), MeterReadingUtil.sortChangeItemListByReadingDateAndCounterLatestFirst(
				new ArrayList<ChangeItem<ErrandMeterReadingInfo>>(Arrays.asList(older, added, newer))));
	}

	/**
	 * The date is in milliseconds since the epoch, and the same object serves as both from and to.
	 */
	private static ChangeItem<ErrandMeterReadingInfo> reading(long date) {
		ErrandMeterReadingInfo reading = new ErrandMeterReadingInfo();
		reading.setReadingDate(new Date(date));
		return new ChangeItem<ErrandMeterReadingInfo>(reading, reading);
	}

	@Test
	public void cleanedErrandKeepsItsTimestamps() throws Exception {
		ErrandInfo read = service.getErrandNoCache(service.createErrand(ELECTRICITY).getId());
		// clean must keep exactly as many timestamps as the read errand had.
		assertEquals(read.getTimestamps().size(), read.clean().getTimestampList().size());
	}

	@Test
	public void meterOfItsOwnPointNewReadingsAndRegisterLookups() throws Exception {
		DistrictHeatingErrandMeterInfo meter = new DistrictHeatingErrandMeterInfo();
		DistrictHeatingErrandServiceDeliveryPointInfo point = new DistrictHeatingErrandServiceDeliveryPointInfo();
		// The meter and point are linked both ways by hand; the assert checks that the meter
		// appears only once through getData.
		meter.setServiceDeliveryPoint(point);
		point.getMeters().add(meter);
		assertEquals(1, meter.getData().getServiceDeliveryPoint().getMeters().size());
		ElectricityErrandMeterInfo electricityMeter = new ElectricityErrandMeterInfo();
		ElectricityErrandServiceDeliveryPoint electricityPoint = new ElectricityErrandServiceDeliveryPoint();
		electricityMeter.setServiceDeliveryPoint(electricityPoint);
		electricityPoint.getMeters().add(electricityMeter);
		assertEquals(1, electricityMeter.getData().getServiceDeliveryPoint().getMeters().size());

		ErrandRegisterInfo register = new ErrandRegisterInfo();
		// setRegister also adds the reading to the register's meter values, so two readings give a
		// count of 2.
		new ErrandMeterReadingInfo().setRegister(register);
		new ErrandMeterReadingInfo().setRegister(register);
		assertEquals(2, register.getMeterValues().size());

		// Both a plain Reading and an errand reading on an empty Meter must make getRegisterInfo
		// throw IllegalArgumentException; fail is reached only if no exception occurs.
		for (Reading reading : Arrays.asList(new Reading(), new ErrandMeterReadingInfo())) {
			try {
				CaseRegisterUtil.getRegisterInfo(new Meter(), reading);
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
