/*
 * Persistence contract for errands of one ErrandInfo subtype T, covering saving, reading by id,
 * parent and child navigation, searching, deleting, status changes and case-timestamp relations.
 * The type parameter ties every errand argument and result to the same subtype, so one
 * implementation serves one errand type. Search alone works on SearchErrandInfo rather than T.
 */
package com.norlelor.wms.casehandling.service.dao;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.SearchErrandInfo;
import com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData;
import com.norlelor.wms.casehandling.model.config.CaseTypeRelationData;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;

import java.util.Collection;
import java.util.List;

public interface CaseHandlingPersistence<T extends ErrandInfo> {

  /**
   * Creating or updating errand
   *
   */
  void saveOrCreate(T errand);

  T getParentErrand(T errand);

  /**
   * Children are looked up by the parent's id, while getParentErrand takes the errand object
   * itself.
   */
  Collection<T> getChildErrands(Long errandId);

  T getErrand(Long errandId);

  List<SearchErrandInfo> searchErrands(SearchErrandInfo search);





  void deleteChangedErrandInfo(ErrandInfoData errand);

  void deleteErrand(T errand);

  //Operation for changing the errand status
  void updateCaseStatus(T errand);

  void deleteTimestamp(T errand, TimestampInfo timestamp);

  CaseTimestampRelationData createCaseTimestampRelation(CaseTimestampRelationData relation);

  /**
   * The relation passed in serves as the search key, and the result is a collection rather than a
   * single relation.
   */
  Collection<CaseTimestampRelationData> searchCaseTimestampRelations(CaseTimestampRelationData key);

  Collection<CaseTypeRelationData> getCaseTypeRelations();


}
