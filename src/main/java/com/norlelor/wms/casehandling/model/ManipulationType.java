/*
 * Marks data with an add, change or remove flag and names the column that stores it.
 */
package com.norlelor.wms.casehandling.model;

public interface ManipulationType {
  
  void setManipulationType(Type manipulationType);
  
  Type getManipulationType();
  
  String getManipulationTypeColumnName();
  
  public enum Type {
   ADD, CHANGE, REMOVE
  }

}
