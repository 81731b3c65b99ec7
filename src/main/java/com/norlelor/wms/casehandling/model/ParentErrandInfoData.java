/*
 * Links a child errand data item to a parent item by id, device type and object reference.
 */
package com.norlelor.wms.casehandling.model;

import com.norlelor.utility.model.UtilityObjectType;

public interface ParentErrandInfoData {
  Long getParentId();
  
  void setParentId(Long parentId);
  
  UtilityObjectType.DeviceType getParentType();
  
  void addParent(ErrandInfoData errandInfoData);
  
  ErrandInfoData getParent();
   
}
