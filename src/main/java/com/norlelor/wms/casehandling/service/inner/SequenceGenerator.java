/*
 * Hands out ids from in-memory AtomicLong counters: one for errands, one for timestamps, one for
 * misc types and one per name in anySequenceNames. init loads their starting values from the
 * injected SequenceGeneratorHandler. Each getter passes its counter to the handler's matching
 * persist method and then increments it, returning the new value. Until init has run the single
 * counters are null, so any getter called earlier throws NullPointerException.
 */
package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.wms.casehandling.spi.SequenceGeneratorHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public  class SequenceGenerator {
  
  public static String	DOCUMENT_FILESTORE_ID_SEQ_NAME = "DOCUMENT_FILESTORE_ID";
  public final static String	DOCUMENT_ID_SEQ_NAME = "DOCUMENT_ID";

  /**
   * These names are the only keys getSequence accepts, since anyIdMap is filled from this array in
   * init.
   */
  public String[] anySequenceNames = {"CASE_INSTALLATION_INFO_ID",
		  						   "CASE_CUSTOMER_INFO_ID",
		                           "CASE_CONTACT_INFO_ID",
		                           "CASE_METER_INFO_ID",
		  						   "CASE_COUNTER_INFO_ID",
		  						   "CASE_CONTRACT_INFO_ID",
		  						   "CASE_METER_READING_INFO_ID",
		  						   "CASE_TIMESTAMP_RELATION",
		  						   "CASE_DEVICE_ASSET_INFO_ID",
		  						   "CASE_ADDRESS_INFO_ID",
		  						   DOCUMENT_FILESTORE_ID_SEQ_NAME,
		  						   DOCUMENT_ID_SEQ_NAME};
  
  private AtomicLong timestampId 						= null;
  private AtomicLong errandId 			         		= null;
  private Map<String, AtomicLong> anyIdMap			 	= new ConcurrentHashMap<>();
  private AtomicLong miscTypeId	 						= null;
  
  @Inject
  private SequenceGeneratorHandler generatorHandler;
  
  /**
   * The handler is injected before this runs, which is why the counters are loaded here rather
   * than in a constructor.
   */
  @PostConstruct
  public void init(){
	  errandId = generatorHandler.getInitialSequenceErrandId();   
	  timestampId = generatorHandler.getInitialSequenceTimestampId();
	  for(String sequenceName : anySequenceNames) {
		  anyIdMap.put(sequenceName, generatorHandler.getInitialSequenceGeneralId(sequenceName));  
	  }
	  miscTypeId = generatorHandler.getInitialSequenceMiscTypeId();	  	
  }

  /**
   * Replaces the counter, so with a start of 100 the next getErrandId returns 101. A null argument
   * fails on unboxing.
   */
  public void setErrandId(Long startErrandId){
    errandId = new AtomicLong(startErrandId);
  }

  /**
   * The handler receives the counter object before the increment. A counter at 41 returns 42.
   */
  public Long getErrandId(){
    generatorHandler.persistErrandId(errandId);
    return errandId.incrementAndGet();
  }
  
  public Long getTimestampId(){
    generatorHandler.persistTimestampId(timestampId);
    return timestampId.incrementAndGet();
  }
  
  /**
   * An unregistered name throws IllegalAccessError before the handler is called, so nothing is
   * persisted for it.
   */
  public Long getSequence(String persistenceFieldName){
	AtomicLong anyId = anyIdMap.get(persistenceFieldName);
	if (anyId == null)
		throw new IllegalAccessError("persistenceFieldName:" + persistenceFieldName);
	
    generatorHandler.persistGeneralId(anyId, persistenceFieldName);
    return anyId.incrementAndGet();
  }
  
  public Long getMiscTypeId(){
	 generatorHandler.persistMiscTypeId(miscTypeId);
	 return miscTypeId.incrementAndGet();
  }
}
