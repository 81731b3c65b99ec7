package com.norlelor.wms.casehandling.cache;

import static org.junit.Assert.assertEquals;

import com.norlelor.wms.casehandling.service.cache.TimestampNameCache;
import com.norlelor.wms.example.ExampleDataSource;

import javax.sql.DataSource;

import org.hrodberaht.inject.InjectContainer;
import org.hrodberaht.inject.InjectionRegisterScan;
import org.hrodberaht.inject.extension.cdi.CDIContainerConfigBase;
import org.hrodberaht.inject.spi.ThreadConfigHolder;
import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class CacheTest {

    /** The engine's classes and the "ArendeDB" DataSource, without the engine's start. */
    private static class ScanConfig extends CDIContainerConfigBase {

        private final InjectContainer container;

        ScanConfig(DataSource dataSource) {
            registerResource("ArendeDB", dataSource);
            InjectionRegisterScan register = new InjectionRegisterScan();
            register.registerBasePackageScan("com.norlelor.wms.casehandling");
            container = register.getInjectContainer();
        }

        @Override
        public InjectContainer getActiveContainer() {
            return container;
        }
    }

    @After
    public void unbind() {
        ThreadConfigHolder.remove();
    }

    @Test
    public void loaderIsInjectedFromTheConfigBoundToTheThread() {
        DataSource dataSource = ExampleDataSource.create("cacheTest");
        ThreadConfigHolder.set(new ScanConfig(dataSource));

        CacheItem item = new Cache() {}.getCachedItem(TimestampNameCache.class, 123);

        assertEquals(new JdbcTemplate(dataSource).queryForObject(
                "SELECT TIMESTAMP_NAME FROM ARENDEADM.TIMESTAMP_TYPE WHERE TIMESTAMP_ID = ?", String.class, 123),
                item.getName());
    }

    @Test(expected = IllegalAccessError.class)
    public void loadingWithoutABoundConfigFails() {
        new Cache() {}.getCachedItem(TimestampNameCache.class, 123);
    }
}
