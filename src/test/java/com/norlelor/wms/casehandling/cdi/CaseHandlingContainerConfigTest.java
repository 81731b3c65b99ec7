package com.norlelor.wms.casehandling.cdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlelor.wms.casehandling.service.cache.CaseTimestampConnectionCache;
import com.norlelor.wms.example.ExampleCasePhaseHandling;
import com.norlelor.wms.example.ExampleDataSource;
import com.norlelor.wms.example.ExampleSequenceGeneratorHandler;
import com.norlelor.wms.example.ExampleTransactionHandling;
import com.norlelor.wms.example.ExampleUserProfile;

import java.net.URL;

import javax.sql.DataSource;

import org.hrodberaht.inject.spi.ThreadConfigHolder;
import org.junit.After;
import org.junit.Test;

public class CaseHandlingContainerConfigTest {

    private final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

    private static CaseHandlingContainerConfig start(DataSource dataSource, DataSource idSource) {
        return new CaseHandlingContainerConfig(dataSource, new ExampleUserProfile("tester"),
                new ExampleTransactionHandling(), new ExampleSequenceGeneratorHandler(idSource),
                new ExampleCasePhaseHandling());
    }

    @After
    public void restore() {
        Thread.currentThread().setContextClassLoader(contextClassLoader);
        ThreadConfigHolder.remove();
    }

    @Test
    public void startFillsTheCachesFromTheShippedConfiguration() {
        DataSource dataSource = ExampleDataSource.create("startTest");
        CaseHandlingContainerConfig engine = start(dataSource, dataSource);

        assertFalse(engine.get(CaseTimestampConnectionCache.class).getCaseTimestampConnections(1).isEmpty());
    }

    @Test
    public void startWithoutOrmConfigurationFails() {
        Thread.currentThread().setContextClassLoader(new ClassLoader(contextClassLoader) {
            @Override
            public URL getResource(String name) {
                return name.endsWith("/ORMConfiguration.properties") ? null : super.getResource(name);
            }
        });
        try {
            DataSource dataSource = ExampleDataSource.create("noOrmTest");
            start(dataSource, dataSource);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof NullPointerException);
        }
    }

    @Test
    public void startWithoutDataSourceFails() {
        try {
            start(null, ExampleDataSource.create("noDataSourceTest"));
            fail();
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertEquals("DataSource must not be null", cause.getMessage());
        }
    }
}
