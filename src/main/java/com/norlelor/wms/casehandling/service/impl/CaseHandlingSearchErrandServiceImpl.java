/*
 * Errand search that refuses empty criteria before querying CaseHandlingPersistence, while
 * timestamp search goes straight to CaseTimestampPersistence. Emptiness is decided by reflection
 * over the search object's getters.
 */
package com.norlelor.wms.casehandling.service.impl;

import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.SearchErrandInfo;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.config.search.SearchTimestamp;
import com.norlelor.wms.casehandling.service.CaseHandlingSearchErrandService;
import com.norlelor.wms.casehandling.service.dao.CaseHandlingPersistence;
import com.norlelor.wms.casehandling.service.dao.CaseTimestampPersistence;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CaseHandlingSearchErrandServiceImpl<T extends ErrandInfo> implements CaseHandlingSearchErrandService {

	@Inject
	private CaseTimestampPersistence<T> timestampPersistence;
	
	@Inject
	private CaseHandlingPersistence<T> caseHandlingPersistence;
  
  public CaseHandlingSearchErrandServiceImpl()
  {
    
  }
	
	@Override
	public List<SearchErrandInfo> searchErrand(SearchErrandInfo searchErrandInfo) {

		// Criteria are empty unless some getter returns a non-null value or a non-empty map/collection
		Class curClass = searchErrandInfo.getClass();
        boolean isEmpty = true;
		// Walks from the runtime class up to, but not including, Object, so Object.getClass(),
		// which is never null, cannot count as a criterion.
		while(!curClass.equals(java.lang.Object.class)) {
			
			// Declared methods of this level only, including non-public ones; inherited getters
			// are reached when the walk moves to the superclass.
			Method[] methods = curClass.getDeclaredMethods();
			for(Method method: methods){
				
				if(method.getName().startsWith("get") && method.getParameterTypes().length == 0){
					// Any getter that throws, including a non-public one that cannot be invoked,
					// is skipped and treated as unset.
					try {
						Object value = method.invoke(searchErrandInfo);
						// A getter returning a primitive is boxed and never null, so it alone
						// makes the criteria non-empty; an empty String also counts.
						if(value != null){
							if(Map.class.isAssignableFrom(value.getClass())){
								if(!((Map) value).isEmpty()){
									isEmpty = false;
									// break leaves only this class's loop; the walk still visits
									// superclasses but isEmpty stays false.
									break;
								}
							}else if(Collection.class.isAssignableFrom(value.getClass())){
								if(!((Collection) value).isEmpty()){
									isEmpty = false;
									break;
								}
							}else{
								isEmpty = false;
								break;
							}
						}
					} catch (Throwable e) {}
				}
			}
			
			curClass = curClass.getSuperclass();
		}

        if(isEmpty){
            throw new BusinessLogicException("Error occured during errand search - search criteria are empty");
        } else {
            return caseHandlingPersistence.searchErrands(searchErrandInfo);
        }
	}
	
	@Override
	public Collection<TimestampInfo> searchTimestamps(SearchTimestamp searchFilter) {
		// No emptiness check here; the filter goes to persistence as given.
		return timestampPersistence.searchTimestamps(searchFilter);
	}
}
