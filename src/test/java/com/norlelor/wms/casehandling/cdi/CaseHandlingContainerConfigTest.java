/*
 * Tests engine start-up through CaseHandlingExample: the shipped configuration fills the caches,
 * and start fails when ORMConfiguration.properties cannot be found or a table lacks a column. It
 * also checks that column validation passes with compatibility properties both on and off, and
 * that a manual transaction opens one connection per begin and closes it at commit or rollback.
 * ormConfigurationAt replaces the thread's context class loader so that the resource resolves to a
 * chosen URL. restore puts the original loader back and unbinds the thread's config after each
 * test.
 */
package com.norlelor.wms.casehandling.cdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlelor.wms.casehandling.CaseHandlingEngineService;
import com.norlelor.wms.casehandling.service.cache.CaseTimestampConnectionCache;
import com.norlelor.wms.casehandling.service.dao.inner.sql.RelationalDatasourceHandler;
import com.norlelor.wms.casehandling.service.transaction.ManualTransactionHandling;
import com.norlelor.wms.example.CaseHandlingExample;
import com.norlelor.wms.example.ExampleCasePhaseHandling;
import com.norlelor.wms.example.ExampleDataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.hrodberaht.inject.spi.ThreadConfigHolder;
import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

public class CaseHandlingContainerConfigTest {

    /**
     * Captured when the test instance is created, before ormConfigurationAt can replace the
     * loader, so restore gets back the loader the test started with.
     */
    private final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

    private static CaseHandlingContainerConfig start(DataSource dataSource) {
        return CaseHandlingExample.start(dataSource, "tester", new ExampleCasePhaseHandling());
    }

    /**
     * Any name ending in /ORMConfiguration.properties resolves to url, and a null url makes the
     * file look absent; every other name goes to the original loader.
     */
    private void ormConfigurationAt(final URL url) {
        Thread.currentThread().setContextClassLoader(new ClassLoader(contextClassLoader) {
            @Override
            public URL getResource(String name) {
                return name.endsWith("/ORMConfiguration.properties") ? url : super.getResource(name);
            }
        });
    }

    @After
    public void restore() {
        Thread.currentThread().setContextClassLoader(contextClassLoader);
        ThreadConfigHolder.remove();
    }

    @Test
    public void startFillsTheCachesFromTheShippedConfiguration() {
        DataSource dataSource = ExampleDataSource.create("startTest");
        CaseHandlingContainerConfig engine = start(dataSource);

        assertFalse(engine.get(CaseTimestampConnectionCache.class).getCaseTimestampConnections(1).isEmpty());
    }

    @Test
    public void startWithoutOrmConfigurationFails() {
        // With the resource reported missing, start must throw a RuntimeException whose cause is a
        // FileNotFoundException.
        ormConfigurationAt(null);
        try {
            DataSource dataSource = ExampleDataSource.create("noOrmTest");
            start(dataSource);
            fail();
        } catch (RuntimeException e) {
            // the datasource check names the configuration it misses
            assertTrue(e.getCause() instanceof FileNotFoundException);
            // The class in the cause's top stack frame ties the failure to
            // RelationalDatasourceHandler and not to some other reader of the file.
            assertEquals(RelationalDatasourceHandler.class.getName(), e.getCause().getStackTrace()[0].getClassName());
        }
    }

    @Test
    public void startOnATableWithAMissingColumnFails() {
        DataSource dataSource = ExampleDataSource.create("missingColumnTest");
        // Dropping CONTACT_INFO before start makes the start-up check fail; the cause must be an
        // SQLException with exactly this message.
        new JdbcTemplate(dataSource).execute("ALTER TABLE ARENDEADM.WMS_CASE_CONTACT_INFO DROP COLUMN CONTACT_INFO");
        try {
            start(dataSource);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof SQLException);
            assertEquals("Database columns are missing!", e.getCause().getMessage());
        }
    }

    /**
     * A bean with one assetId setter, which the generated ORM file maps to table ASSET; the setter
     * has no body because only the property has to exist.
     */
    public static class Asset {
        public void setAssetId(String assetId) {
        }
    }

    @Test
    public void startChecksTheColumnsAsConfigured() throws Exception {
        // Both passes must start without throwing: ASSET with column ASSETID has to satisfy
        // validation whether compatibility properties are on or off.
        for (String compatibility : new String[] {"on", "off"}) {
            File orm = File.createTempFile("orm", ".properties");
            orm.deleteOnExit();
            Files.write(orm.toPath(), ("config.validation=on\nconfig.useCompatibilityProperties=" + compatibility
                    + "\n" + Asset.class.getName() + "=ASSET\n").getBytes());
            ormConfigurationAt(orm.toURI().toURL());
            // Each pass uses its own database name, so its CREATE TABLE ASSET does not meet the
            // table the other pass created.
            DataSource dataSource = ExampleDataSource.create("ormTest" + compatibility);
            new JdbcTemplate(dataSource).execute("CREATE TABLE ASSET (ASSETID VARCHAR(9))");
            start(dataSource);
        }
    }

    @Test
    public void manualTransactionHoldsOneConnectionFromBeginAndClosesIt() throws Exception {
        final List<Connection> opened = new ArrayList<Connection>();
        // Creating the data source first sets up the manualtx database that the driver data source
        // below connects to by URL; that data source opens a new driver connection on each request
        // and records it.
        ExampleDataSource.create("manualtx");
        DataSource pooled = new SimpleDriverDataSource(new org.h2.Driver(), "jdbc:h2:mem:manualtx;MODE=Oracle", "sa", "") {
            @Override
            protected Connection getConnectionFromDriver(Properties properties) throws SQLException {
                opened.add(super.getConnectionFromDriver(properties));
                return opened.get(opened.size() - 1);
            }
        };
        ManualTransactionHandling transaction = start(pooled).get(CaseHandlingEngineService.class).getManualTransactionHandler();
        // Connections opened during start are dropped here, so only those opened by the two begin
        // calls are counted.
        opened.clear();
        transaction.begin();
        transaction.commit();
        transaction.begin();
        transaction.rollback();
        // One connection for each begin, and each one closed by the commit or rollback that
        // follows it.
        assertEquals(2, opened.size());
        assertTrue(opened.get(0).isClosed() && opened.get(1).isClosed());
    }
}
