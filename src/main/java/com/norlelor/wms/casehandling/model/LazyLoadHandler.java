/*
 * Loads parts of an errand on demand: typed data, the case-created timestamp, and related errands.
 */
package com.norlelor.wms.casehandling.model;

public interface LazyLoadHandler {
	
	<T extends ErrandInfoData> DataCarrier<T> load(Class<T> clazz, ErrandInfo errandInfo);

  void loadCreatedOnCaseTimestamp(ErrandInfo errandInfo);
  
  void loadRelatedErrands(ErrandInfo errandInfo);
  
}
