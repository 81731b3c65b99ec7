package com.norlelor.wms.casehandling.cache;

import static org.junit.Assert.assertEquals;

import com.norlelor.wms.casehandling.service.cache.TimestampNameCache;
import com.norlelor.wms.example.CaseHandlingExample;
import com.norlelor.wms.example.ExampleCasePhaseHandling;
import com.norlelor.wms.example.ExampleDataSource;

import javax.sql.DataSource;

import org.hrodberaht.inject.spi.ThreadConfigHolder;
import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class CacheTest {

    @After
    public void unbind() {
        ThreadConfigHolder.remove();
    }

    @Test
    public void loaderIsInjectedFromTheConfigBoundToTheThread() {
        DataSource dataSource = ExampleDataSource.create("cacheTest");
        CaseHandlingExample.start(dataSource, "tester", new ExampleCasePhaseHandling());

        CacheItem item = new Cache() {}.getCachedItem(TimestampNameCache.class, 123);

        assertEquals(new JdbcTemplate(dataSource).queryForObject(
                "SELECT TIMESTAMP_NAME FROM ARENDEADM.TIMESTAMP_TYPE WHERE TIMESTAMP_ID = ?", String.class, 123),
                item.getName());
    }

    @Test(expected = IllegalAccessError.class)
    public void loadingWithoutABoundConfigFails() {
        // an engine started by an earlier test leaves its config bound
        ThreadConfigHolder.remove();
        new Cache() {}.getCachedItem(TimestampNameCache.class, 123);
    }
}
