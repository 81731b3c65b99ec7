/*
 * Singleton that holds one AtomicLong counter for each insert and select statistic of errands and
 * data carriers. init creates all of them at zero after construction.
 */
package com.norlelor.wms.casehandling.service.inner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;
import javax.inject.Singleton;

@Singleton
public class PerformanceStatistics {
    
    public static enum Statistics {
        INSERT_ERRAND,
        INSERT_DATACARRIER,
        SELECT_ERRAND,
        SELECT_DATACARRIER;
    }
    
    /**
     * Until init runs, this map is empty, so looking up a statistic returns null.
     */
    private Map<Statistics,AtomicLong> counters = new ConcurrentHashMap<Statistics,AtomicLong>();
    
    @PostConstruct
    public void init() {
        counters.put(Statistics.INSERT_ERRAND,new AtomicLong(0));
        counters.put(Statistics.INSERT_DATACARRIER,new AtomicLong(0));
        counters.put(Statistics.SELECT_ERRAND,new AtomicLong(0));
        counters.put(Statistics.SELECT_DATACARRIER,new AtomicLong(0));
    }
    

}
