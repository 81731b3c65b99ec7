/*
 * Holds a transaction id string per thread in a plain ThreadLocal, so child threads do not inherit
 * it. The debug line prints the id the current thread last set, or null.
 */
package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import javax.inject.Singleton;

@Singleton
public class TransactionHolder {

  private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(TransactionHolder.class);

  private static final ThreadLocal<String> LOCAL = new ThreadLocal<>();

  public void setTransactionId(String id) {
    LOCAL.set(id);
  }

  public String getTransactionId(){
    return LOCAL.get();
  }
  
	public void printConnectionAndTransactionInfo(String connectionInfo){
      	LOGGER.debug("TX:" + getTransactionId() + " CONN: " + connectionInfo);
	}
	
}
