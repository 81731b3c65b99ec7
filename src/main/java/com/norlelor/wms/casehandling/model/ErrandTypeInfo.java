/*
 * Describes a case type for a cache: its numeric id, name, utility type, group, and whether a
 * delivery site is mandatory, optional or forbidden. The cache id is the case type id as text, and
 * the cache name is the case type name.
 */
package com.norlelor.wms.casehandling.model;

import com.norlelor.utility.model.UtilityType;
import com.norlelor.wms.casehandling.cache.CacheItem;

import java.io.Serializable;

public class ErrandTypeInfo implements CacheItem, Serializable{
  public static enum DeliverySiteOption {
    MANDATORY("Y"), OPTIONAL("O"), FORBIDDEN("F");
    private String value;

    private DeliverySiteOption(String value) {
      this.value = value;
    }

    /**
     * Scans the constants in order and compares their codes, so "O" gives OPTIONAL. A null or
     * unknown code matches nothing and raises IllegalAccessError, which is an Error, so catch
     * blocks for Exception do not stop it.
     */
    public static DeliverySiteOption getDeliverySiteOptionByValue(String value) {
      for (DeliverySiteOption deliverySiteOption : DeliverySiteOption.values()) {
        if (deliverySiteOption.value.equals(value)) {
          return deliverySiteOption;
        }
      }
      throw new IllegalAccessError("Error loading delivery side option - value " + value + " not supported");
    }
  }

  private Integer caseTypeId;
  private String caseTypeName;

  private UtilityType utilityType;

  private Integer caseTypeGroupId;
  private String caseTypeGroupName;
  
  private DeliverySiteOption deliverySiteOption;
  
  /**
   * The case type id is set only here and has no setter.
   */
  public ErrandTypeInfo(Integer caseTypeId) {
    this.caseTypeId = caseTypeId;
  }

  public Integer getCaseTypeId() {
    return caseTypeId;
  }

  public UtilityType getUtilityType() {
    return utilityType;
  }

  public void setUtilityType(UtilityType utilityType) {
    this.utilityType = utilityType;
  }

  public String getCaseTypeName() {
    return caseTypeName;
  }

  public void setCaseTypeName(String caseTypeName) {
    this.caseTypeName = caseTypeName;
  }

  public Integer getCaseTypeGroupId() {
    return caseTypeGroupId;
  }

  public void setCaseTypeGroupId(Integer caseTypeGroupId) {
    this.caseTypeGroupId = caseTypeGroupId;
  }

  public String getCaseTypeGroupName() {
    return caseTypeGroupName;
  }

  public void setCaseTypeGroupName(String caseTypeGroupName) {
    this.caseTypeGroupName = caseTypeGroupName;
  }
  
  @Override
  public String getId() {
    // Throws NullPointerException when the id given to the constructor was null.
    return caseTypeId.toString();
  }

  @Override
  public String getName() {
    return caseTypeName;
  }

  public DeliverySiteOption getDeliverySiteOption() {
    return deliverySiteOption;
  }

  public void setDeliverySiteOption(DeliverySiteOption deliverySiteOption) {
    this.deliverySiteOption = deliverySiteOption;
  }
}
