/*
 * Tests that configuration edits made through the engine's DAOs reach the WMSCONF tables, the
 * handler's cache and the working caseConfig.xml, and how the file's version is checked against
 * the deployed one. Each test starts a fresh engine on a newly numbered database, after @Before
 * has put a copy of the shipped file in place. The @After method deletes the copy and restores any
 * file that was there before. replaceInWorkingConfig edits the file as ISO-8859-1 text.
 * assertSameRowsAsFullSync checks that an edit leaves the CASE_TIMESTAMP_CONNECTION rows that a
 * reload plus a full sync would produce.
 */
package com.norlelor.wms.casehandling.service.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.cdi.CaseHandlingContainerConfig;
import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.config.CaseEventOperationData;
import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.template.Template;
import com.norlelor.wms.casehandling.model.config.template.TemplateTimestampConnection;
import com.norlelor.wms.casehandling.service.dao.config.CaseEventOperationDAO;
import com.norlelor.wms.casehandling.service.dao.config.CaseTimestampConnectionDAO;
import com.norlelor.wms.casehandling.service.dao.config.template.TemplateCaseTypeConnectionDAO;
import com.norlelor.wms.casehandling.service.dao.config.template.TemplateDAO;
import com.norlelor.wms.casehandling.service.dao.config.template.TemplateTimestampConnectionDAO;
import com.norlelor.wms.example.CaseHandlingExample;
import com.norlelor.wms.example.ExampleCasePhaseHandling;
import com.norlelor.wms.example.ExampleDataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The engine reads ./caseConfig.xml (working directory) before the classpath, so each test works
 * on a copy of the shipped file there and removes it afterwards.
 */
public class CaseConfigEditTest {

	/**
	 * Shared by all tests so that each start-up gets a database name not used before in this JVM,
	 * e.g. caseConfigEdit1, then caseConfigEdit2.
	 */
	private static final AtomicInteger DB_COUNTER = new AtomicInteger();

	/**
	 * Relative paths resolve against the working directory, the place the engine looks first.
	 */
	private final File workingConfig = new File("caseConfig.xml");
	/**
	 * Holds any caseConfig.xml the directory had before the test, so the run leaves the directory
	 * as it found it.
	 */
	private final File backup = new File("caseConfig.xml.before-test");
	private CaseHandlingContainerConfig engine;
	private DataSource dataSource;

	@Before
	public void startOnCopyOfShippedConfig() throws Exception {
		// The earlier file is moved rather than copied, so Files.copy below finds no target;
		// without REPLACE_EXISTING it would throw if one existed.
		if (workingConfig.exists()) {
			Files.move(workingConfig.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The shipped file comes from the classpath through the test's class loader, so the copy
		// always starts from the shipped contents and not from an earlier run.
		InputStream shipped = getClass().getClassLoader().getResourceAsStream("caseConfig.xml");
		try {
			Files.copy(shipped, workingConfig.toPath());
		} finally {
			shipped.close();
		}
		dataSource = ExampleDataSource.create("caseConfigEdit" + DB_COUNTER.incrementAndGet());
		// Started only after the copy exists, so the engine reads the copy.
		engine = CaseHandlingExample.start(dataSource, "test", new ExampleCasePhaseHandling());
	}

	@After
	public void removeCopy() throws Exception {
		// deleteIfExists does not throw when a test leaves no file behind, and the earlier file is
		// moved back only after the copy is gone.
		Files.deleteIfExists(workingConfig.toPath());
		if (backup.exists()) {
			Files.move(backup.toPath(), workingConfig.toPath());
		}
	}

	@Test
	public void fullSyncWritesTheTimestampConnectionsOfTheShippedCaseTypes() {
		// After a full sync, case types with connections must be as many as the rows in
		// ARENDEADM.CASE_TYPE, and case type 1 must have exactly one row for timestamp 10.
		engine.get(CaseConfigHandler.class).getSyncHandler().loadXMLBasedConfig();

		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		assertEquals(jdbc.queryForObject("SELECT COUNT(*) FROM ARENDEADM.CASE_TYPE", Integer.class),
				jdbc.queryForObject("SELECT COUNT(DISTINCT CASE_TYPE_ID) FROM WMSCONF.CASE_TIMESTAMP_CONNECTION", Integer.class));
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM WMSCONF.CASE_TIMESTAMP_CONNECTION"
				+ " WHERE CASE_TYPE_ID = 1 AND TIMESTAMP_ID = 10", Integer.class));
	}

	@Test
	public void editsAreReadBackAfterReloadAndMarkTheFileUnhandled() {
		// Adds timestamp 40 with order 9 to case type 1, and an operation on event TSS:40, before
		// any reload.
		CaseTimestampConnectionData timestamp = new CaseTimestampConnectionData();
		timestamp.setCaseTypeId(1);
		timestamp.setTimestampId(40);
		timestamp.setTimestampOrder("9");
		timestamp.setCaseTimestampGroupId("7");
		engine.get(CaseTimestampConnectionDAO.class).createCaseTimestampConnection(timestamp);

		CaseEventOperationData operation = new CaseEventOperationData();
		operation.setCaseTypeId(1);
		operation.setEventName("TSS:40");
		operation.setCaseOperationId("2");
		operation.setExecutionOrder("1");
		operation.setParameters("reason=ADDED");
		engine.get(CaseEventOperationDAO.class).createCaseEventOperation(operation);

		CaseConfigHandler handler = engine.get(CaseConfigHandler.class);
		// After the reload, the cache must hold order 9 for timestamp 40, and the DAO must find
		// the operation by case type and event name with its parameters intact.
		handler.reloadConfigAndCache();

		assertEquals("9", handler.getCaseTimestamps(1).get(40).getTimestampOrder());
		CaseEventOperationData filter = new CaseEventOperationData();
		filter.setCaseTypeId(1);
		filter.setEventName("TSS:40");
		CaseEventOperationData readBack = engine.get(CaseEventOperationDAO.class).findCaseEventOperationsByData(filter).get(0);
		assertEquals("reason=ADDED", readBack.getParameters());

		try {
			// The edits mark the working file as unhandled, so the version check must throw
			// BusinessLogicException.
			handler.getConfigFileHandler().validateAndHandleConfigVersion();
			fail("an edited configuration is under development and must be refused");
		} catch (BusinessLogicException expected) {
			// the code's own refusal
		}
	}

	@Test
	public void editsSurviveOtherEngineCallsASaveAndAReload() throws Exception {
		// Adds chVersion="3" to the template named Control in the file before the first reload;
		// that version must still be there at the end.
		replaceInWorkingConfig("name=\"Control\" description", "name=\"Control\" chVersion=\"3\" description");
		CaseConfigHandler handler = engine.get(CaseConfigHandler.class);
		// Taken before the reload and used for the save after it, so a file handler held across a
		// reload is covered too.
		CaseConfigFileHandler heldFileHandler = handler.getConfigFileHandler();
		handler.reloadConfigAndCache();
		engine.get(CaseTimestampConnectionDAO.class).createCaseTimestampConnection(timestamp(1, 40));
		// createErrand is an unrelated engine call between the two connection edits; the template
		// rename follows. Both connections, the new name and chVersion 3 must survive the save
		// with false and the second reload.
		engine.get(CaseHandlingService.class).createErrand(1);
		engine.get(CaseTimestampConnectionDAO.class).createCaseTimestampConnection(timestamp(3, 40));
		Template template = engine.get(TemplateDAO.class).find(1L);
		template.setName("Checked");
		engine.get(TemplateDAO.class).update(template);
		heldFileHandler.saveWMSConfigToXML(false);
		handler.reloadConfigAndCache();

		assertEquals("9", handler.getCaseTimestamps(1).get(40).getTimestampOrder());
		assertEquals("9", handler.getCaseTimestamps(3).get(40).getTimestampOrder());
		template = engine.get(TemplateDAO.class).find(1L);
		assertEquals("Checked", template.getName());
		assertEquals(Integer.valueOf(3), template.getChVersion());
	}

	@Test
	public void anOlderFileIsReplacedByTheDeployedOneAtOnceAndForGood() throws Exception {
		// Rewriting R1#100 as R1#99 makes the working file older than the deployed one, so after
		// clearCurrentConfig the version check must switch to R1#100. Saving and clearing again
		// shows that the switch stuck.
		replaceInWorkingConfig("R1#100", "R1#99");
		CaseConfigFileHandler fileHandler = engine.get(CaseConfigHandler.class).getConfigFileHandler();
		fileHandler.clearCurrentConfig();
		fileHandler.validateAndHandleConfigVersion();
		assertEquals("R1#100", fileHandler.getCurrentConfig().getHeader().getVersion());
		fileHandler.saveWMSConfigToXML(true);
		fileHandler.clearCurrentConfig();
		assertEquals("R1#100", fileHandler.getCurrentConfig().getHeader().getVersion());
	}

	@Test
	public void aVersionWithMoreDigitsIsNewerAndTheFileIsWrittenAsItDeclares() throws Exception {
		// The working file gets R9#100 and the deployed copy R10#100; compared as text R9 would
		// sort after R10, so R10#100 winning shows that the number with more digits is newer.
		replaceInWorkingConfig("R1#100", "R9#100");
		// Built from the edited working file, so the deployed bytes differ from it only in the
		// version.
		final byte[] deployed = new String(Files.readAllBytes(workingConfig.toPath()), StandardCharsets.ISO_8859_1)
				.replace("R9#100", "R10#100").getBytes(StandardCharsets.ISO_8859_1);
		ClassLoader own = Thread.currentThread().getContextClassLoader();
		// A lookup of caseConfig.xml through the context class loader now gets the deployed bytes;
		// the finally block restores the loader even if the check throws.
		Thread.currentThread().setContextClassLoader(new ClassLoader(own) {
			@Override
			public InputStream getResourceAsStream(String name) {
				return "caseConfig.xml".equals(name) ? new ByteArrayInputStream(deployed) : super.getResourceAsStream(name);
			}
		});
		CaseConfigFileHandler fileHandler = engine.get(CaseConfigHandler.class).getConfigFileHandler();
		try {
			fileHandler.clearCurrentConfig();
			fileHandler.validateAndHandleConfigVersion();
		} finally {
			Thread.currentThread().setContextClassLoader(own);
		}
		assertEquals("R10#100", fileHandler.getCurrentConfig().getHeader().getVersion());

		Template template = engine.get(TemplateDAO.class).find(1L);
		// é is outside ASCII; finding it in the file read as ISO-8859-1 shows that the update
		// rewrote the file in that encoding, and the name still reads back after
		// clearCurrentConfig.
		template.setName("Kontroll\u00e9");
		engine.get(TemplateDAO.class).update(template);
		assertTrue(new String(Files.readAllBytes(workingConfig.toPath()), StandardCharsets.ISO_8859_1).contains("Kontroll\u00e9"));
		fileHandler.clearCurrentConfig();
		assertEquals("Kontroll\u00e9", engine.get(TemplateDAO.class).find(1L).getName());
	}

	@Test
	public void eachIncrementalSyncLeavesTheRowsOfAFullSync() {
		// The full sync runs first, so every later comparison starts from the synced rows.
		engine.get(CaseConfigHandler.class).getSyncHandler().loadXMLBasedConfig();
		engine.get(CaseTimestampConnectionDAO.class).createCaseTimestampConnection(timestamp(3, 40));
		TemplateCaseTypeConnectionDAO connections = engine.get(TemplateCaseTypeConnectionDAO.class);
		// Each edit is followed by assertSameRowsAsFullSync: adding and then removing template 1
		// for case type 3, creating a template timestamp, and removing the template.
		connections.addTemplateToCaseType(1L, 3);
		assertSameRowsAsFullSync();
		connections.removeTemplateFromCaseType(1L, 3);
		assertSameRowsAsFullSync();

		TemplateTimestampConnection templateTimestamp = new TemplateTimestampConnection();
		templateTimestamp.setTemplateId(1L);
		templateTimestamp.setTimestampId(10);
		templateTimestamp.setTimestampOrder("6");
		engine.get(TemplateTimestampConnectionDAO.class).create(templateTimestamp);
		assertSameRowsAsFullSync();
		// No check follows this update directly; its rows are compared together with the template
		// removal below.
		engine.get(TemplateTimestampConnectionDAO.class).update(templateTimestamp);

		engine.get(TemplateDAO.class).remove(engine.get(TemplateDAO.class).find(1L));
		assertSameRowsAsFullSync();
	}

	/**
	 * Every connection built here has order 9, the value the tests assert after reloads.
	 */
	private CaseTimestampConnectionData timestamp(int caseTypeId, int timestampId) {
		CaseTimestampConnectionData timestamp = new CaseTimestampConnectionData();
		timestamp.setCaseTypeId(caseTypeId);
		timestamp.setTimestampId(timestampId);
		timestamp.setTimestampOrder("9");
		return timestamp;
	}

	/**
	 * ISO-8859-1 maps each byte to one char and back, so every byte outside the replaced text is
	 * written unchanged.
	 */
	private void replaceInWorkingConfig(String text, String replacement) throws Exception {
		String config = new String(Files.readAllBytes(workingConfig.toPath()), StandardCharsets.ISO_8859_1);
		Files.write(workingConfig.toPath(), config.replace(text, replacement).getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Reads the rows as the preceding edit left them, then reloads and runs a full sync. Equal
	 * lists mean the edit changed the table exactly as the full sync does. Ordering by all three
	 * columns makes the lists comparable row by row, and the sync leaves the table synced for the
	 * next edit.
	 */
	private void assertSameRowsAsFullSync() {
		String rows = "SELECT CASE_TYPE_ID, TEMPLATE_TYPE_ID, TIMESTAMP_ID FROM WMSCONF.CASE_TIMESTAMP_CONNECTION ORDER BY 1, 2, 3";
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		List<Map<String, Object>> afterSync = jdbc.queryForList(rows);
		CaseConfigHandler handler = engine.get(CaseConfigHandler.class);
		handler.reloadConfigAndCache();
		handler.getSyncHandler().loadXMLBasedConfig();
		assertEquals(jdbc.queryForList(rows), afterSync);
	}
}
