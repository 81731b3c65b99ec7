/*
 * Tests the cache layer: a cached item's loader comes from the container config bound to the
 * current thread, and loading with no config bound throws IllegalAccessError. It also checks that
 * the template operation cache can load again after a failed read, and that a CacheHolder still
 * serves its old items while new ones are being set. unbind removes the thread's config after each
 * test, so no test inherits an engine another test started.
 */
package com.norlelor.wms.casehandling.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.norlelor.wms.casehandling.service.cache.TemplateCaseOperationCache;
import com.norlelor.wms.casehandling.service.cache.TimestampNameCache;
import com.norlelor.wms.example.CaseHandlingExample;
import com.norlelor.wms.example.ExampleCasePhaseHandling;
import com.norlelor.wms.example.ExampleDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.hrodberaht.inject.spi.ThreadConfigHolder;
import org.junit.After;
import org.junit.Test;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class CacheTest {

    /**
     * Runs after every test, because starting the engine leaves its config bound to the thread and
     * would otherwise reach the next test.
     */
    @After
    public void unbind() {
        ThreadConfigHolder.remove();
    }

    @Test
    public void loaderIsInjectedFromTheConfigBoundToTheThread() {
        DataSource dataSource = ExampleDataSource.create("cacheTest");
        CaseHandlingExample.start(dataSource, "tester", new ExampleCasePhaseHandling());

        // An empty anonymous subclass is enough, since only Cache's lookup is used; 123 is the
        // TIMESTAMP_ID whose name is checked below.
        CacheItem item = new Cache() {}.getCachedItem(TimestampNameCache.class, 123);

        // The expected name is read from ARENDEADM.TIMESTAMP_TYPE itself, so the test shows that
        // the cache loaded that row rather than matching a fixed string.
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

    @Test
    public void templateOperationsLoadAgainAfterAFailedRead() {
        // Renaming CASE_OPERATION makes the reload's read fail with DataAccessException. The
        // finally block renames the table back even if the call did not throw, and initObject must
        // then load without error.
        DataSource dataSource = ExampleDataSource.create("cacheReload");
        TemplateCaseOperationCache cache = CaseHandlingExample.start(dataSource, "tester", new ExampleCasePhaseHandling())
                .get(TemplateCaseOperationCache.class);
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        jdbc.execute("ALTER TABLE ARENDEADM.CASE_OPERATION RENAME TO CASE_OPERATION_GONE");
        try {
            // fail() throws AssertionError, which the DataAccessException catch does not swallow,
            // so a reload that wrongly succeeds fails the test.
            cache.reloadCaseOperations();
            fail();
        } catch (DataAccessException expected) {
        } finally {
            jdbc.execute("ALTER TABLE ARENDEADM.CASE_OPERATION_GONE RENAME TO CASE_OPERATION");
        }
        cache.initObject();
    }

    @Test
    public void lookupsFindTheOldItemsWhileNewOnesAreSet() {
        final CacheHolder holder = new CacheHolder();
        holder.setCachedItems(Arrays.asList(new BasicCacheItem("1", "old")));
        final List<String> seen = new ArrayList<String>();
        // The second list's iterator records what a lookup of key "1" returns each time
        // setCachedItems walks the new items.
        holder.setCachedItems(new ArrayList<CacheItem>(Arrays.asList(new BasicCacheItem("1", "new"))) {
            @Override
            public Iterator<CacheItem> iterator() {
                // stands in for a lookup on another thread while the reload sets the items
                seen.add(holder.getCachedItemsMap().get("1").getName());
                return super.iterator();
            }
        });
        // Two entries mean the new list was iterated twice, and each lookup during those walks
        // still found "old"; the next line shows that "new" is visible once the call returns.
        assertEquals(Arrays.asList("old", "old"), seen);
        assertEquals("new", holder.getCachedItemsMap().get("1").getName());
    }
}
