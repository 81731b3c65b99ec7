/*
 * Contract that exposes a user signature as a string.
 */
package com.norlelor.wms.casehandling.spi.context;

public interface UserProfile {
    
    public String getUserSignature();
    
}
