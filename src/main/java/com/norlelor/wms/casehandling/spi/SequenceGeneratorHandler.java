/*
 * Contract for loading the starting values of id counters as AtomicLongs, and for saving those
 * counters back. There is one load and persist pair for each kind: errand, timestamp, misc-type
 * and named general sequences.
 */
package com.norlelor.wms.casehandling.spi;

import java.util.concurrent.atomic.AtomicLong;

public interface SequenceGeneratorHandler {
    
    public AtomicLong getInitialSequenceErrandId();
    
    public AtomicLong getInitialSequenceTimestampId();
    
    public AtomicLong getInitialSequenceGeneralId(String sequenceName);
    
    public AtomicLong getInitialSequenceMiscTypeId();
    
    public void persistErrandId(AtomicLong sequence);
    
    public void persistTimestampId(AtomicLong sequence);
    
    public void persistMiscTypeId(AtomicLong sequence);
    
    public void persistGeneralId(AtomicLong sequence, String sequenceName);
    
}
