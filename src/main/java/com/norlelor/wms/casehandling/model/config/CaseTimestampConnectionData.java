/*
 * Holds one configuration record that ties a timestamp to a case type, with its settings filled
 * through setters and read back through getters. Equality and hashing use the twenty configuration
 * fields only, so two records with the same settings match even when caseId or the template fields
 * differ. Copies come from clone, which duplicates every field, including the ones equality
 * ignores.
 */
package com.norlelor.wms.casehandling.model.config;

/**
 * DataTransfer class representing a timestamp.
 * 
 */
public class CaseTimestampConnectionData implements Cloneable
{
  /**
   * Case the connection is attached to; because equals and hashCode skip it, connections that
   * differ only in this value compare equal and hash alike.
   */
  private Long caseId = null;
  private Integer caseTypeId = null;
  private Integer timestampId = null;
  /**
   * The settings from here through prohibitedDependentTimestamp are Strings, so equals compares
   * them with exact, case-sensitive String.equals; values that differ only in letter case or
   * spacing make two objects unequal.
   */
  private String timestampOrder = null;
  private String lastTimestamp = null;
  private String timestampHidden = null;
  private String timestampReadonly = null;
  private String timestampChange = null;
  private String timestampDynamic = null;
  private String controlNull = null;
  private String enableBusinessLogic = null;
  private String enableGui = null;
  private String dependentTimestamp = null;
  private String enableSignatureChange = null;
  private String enableClear = null;
  private String caseTimestampGroupId = null;
  private String dynamicCreate = null;
  private String enableChangesAfterClosed = null;
  private String runOperationsInNewtransation = null;
  private String updateTimestampInNewTx = null;
  private String prohibitedDependentTimestamp = null;
  /**
   * clone keeps the values of these three fields, although equality ignores them, so a clone
   * equals its source and also carries the same template values.
   */
  private Long templateId = null;
  private String templateStatus = null;
  private Long templateOverrideId = null;

  public Integer getCaseTypeId()
  {
    return caseTypeId;
  }

  public Integer getTimestampId()
  {
    return timestampId;
  }

  public String getTimestampOrder()
  {
    return timestampOrder;
  }

  public String getLastTimestamp()
  {
    return lastTimestamp;
  }

  public String getTimestampHidden()
  {
    return timestampHidden;
  }

  public String getTimestampReadonly()
  {
    return timestampReadonly;
  }

  public String getTimestampChange()
  {
    return timestampChange;
  }

  public String getTimestampDynamic()
  {
    return timestampDynamic;
  }

  public String getControlNull()
  {
    return controlNull;
  }

  public String getEnableBusinessLogic()
  {
    return enableBusinessLogic;
  }

  public String getEnableGui()
  {
    return enableGui;
  }

  public String getDependentTimestamp()
  {
    return dependentTimestamp;
  }

  public String getEnableSignatureChange()
  {
    return enableSignatureChange;
  }

  public String getEnableClear()
  {
    return enableClear;
  }

  public String getCaseTimestampGroupId()
  {
    return caseTimestampGroupId;
  }

  public String getDynamicCreate()
  {
    return dynamicCreate;
  }

  public String getEnableChangesAfterClosed()
  {
    return enableChangesAfterClosed;
  }
  
  public String getRunOperationsInNewtransation()
  {
      return runOperationsInNewtransation;
  }

  public String getUpdateTimestampInNewTx()
  {
      return updateTimestampInNewTx;
  }

  public String getProhibitedDependentTimestamp()
  {
    return prohibitedDependentTimestamp;
  }

  public Long getTemplateId()
  {
    return templateId;
  }

  public String getTemplateStatus()
  {
    return templateStatus;
  }

  public Long getTemplateOverrideId()
  {
    return templateOverrideId;
  }

  public void setCaseTypeId(Integer caseTypeId)
  {
    this.caseTypeId = caseTypeId;
  }

  public void setTimestampId(Integer timestampId)
  {
    this.timestampId = timestampId;
  }

  public void setTimestampOrder(String timestampOrder)
  {
    this.timestampOrder = timestampOrder;
  }

  public void setLastTimestamp(String lastTimestamp)
  {
    this.lastTimestamp = lastTimestamp;
  }

  public void setTimestampHidden(String timestampHidden)
  {
    this.timestampHidden = timestampHidden;
  }

  public void setTimestampReadonly(String timestampReadonly)
  {
    this.timestampReadonly = timestampReadonly;
  }

  public void setTimestampChange(String timestampChange)
  {
    this.timestampChange = timestampChange;
  }

  public void setTimestampDynamic(String timestampDynamic)
  {
    this.timestampDynamic = timestampDynamic;
  }

  public void setControlNull(String controlNull)
  {
    this.controlNull = controlNull;
  }

  public void setEnableBusinessLogic(String enableBusinessLogic)
  {
    this.enableBusinessLogic = enableBusinessLogic;
  }

  public void setEnableGui(String enableGui)
  {
    this.enableGui = enableGui;
  }

  public void setDependentTimestamp(String dependentTimestamp)
  {
    this.dependentTimestamp = dependentTimestamp;
  }

  public void setEnableSignatureChange(String enableSignatureChange)
  {
    this.enableSignatureChange = enableSignatureChange;
  }

  public void setEnableClear(String enableClear)
  {
    this.enableClear = enableClear;
  }

  public void setCaseTimestampGroupId(String caseTimestampGroupId)
  {
    this.caseTimestampGroupId = caseTimestampGroupId;
  }

  public void setDynamicCreate(String dynamicCreate)
  {
    this.dynamicCreate = dynamicCreate;
  }

  public void setEnableChangesAfterClosed(String enableChangesAfterClosed)
  {
    this.enableChangesAfterClosed = enableChangesAfterClosed;
  }
  
  public void setRunOperationsInNewtransation(String runOperationsInNewtransation)
  {
      this.runOperationsInNewtransation = runOperationsInNewtransation;
  }

  public void setUpdateTimestampInNewTx(String updateTimestampInNewTx)
  {
      this.updateTimestampInNewTx = updateTimestampInNewTx;
  }

  public void setProhibitedDependentTimestamp(String prohibitedDependentTimestamp)
  {
    this.prohibitedDependentTimestamp = prohibitedDependentTimestamp;
  }

  public void setTemplateId(Long templateId)
  {
    this.templateId = templateId;
  }

  public void setTemplateStatus(String templateStatus)
  {
    this.templateStatus = templateStatus;
  }

  public void setTemplateOverrideId(Long templateOverrideId)
  {
    this.templateOverrideId = templateOverrideId;
  }
  //---------------------------------------------------------

  /**
   * Special attribute not to be included in the equals/hashcode.
   */
  public Long getCaseId()
  {
    return caseId;
  }

  /**
   * Special attribute. Not to be included in the equals/hashcode.
   */
  public void setCaseId(Long caseId)
  {
    this.caseId = caseId;
  }

  /**
   * Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
   * CaseTimestampConnectionData, even with identical fields; a null argument returns false.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass()))
    {
      return false;
    }

    // Example: if both objects have lastTimestamp null and every other compared field is equal,
    // they are equal; null against an empty string counts as a difference, and so do "A" and "a".
    CaseTimestampConnectionData that = (CaseTimestampConnectionData) o;

    // Each nullsafeCompare is true when the two values differ, so the objects are equal only when
    // no field differs. Evaluation stops at the first difference. caseId and the three template
    // fields are left out. A field added here must also go into hashCode so that
    // equal objects keep equal hashes.
    return !(nullsafeCompare(caseTimestampGroupId, that.caseTimestampGroupId) ||
             nullsafeCompare(caseTypeId, that.caseTypeId) ||
             nullsafeCompare(controlNull, that.controlNull) ||
             nullsafeCompare(dependentTimestamp, that.dependentTimestamp) ||
             nullsafeCompare(enableBusinessLogic, that.enableBusinessLogic) ||
             nullsafeCompare(enableClear, that.enableClear) ||
             nullsafeCompare(enableGui, that.enableGui) ||
             nullsafeCompare(enableSignatureChange, that.enableSignatureChange) ||
             nullsafeCompare(lastTimestamp, that.lastTimestamp) ||
             nullsafeCompare(timestampChange, that.timestampChange) ||
             nullsafeCompare(timestampDynamic, that.timestampDynamic) ||
             nullsafeCompare(timestampHidden, that.timestampHidden) ||
             nullsafeCompare(timestampId, that.timestampId) ||
             nullsafeCompare(timestampOrder, that.timestampOrder) ||
             nullsafeCompare(timestampReadonly, that.timestampReadonly) ||
             nullsafeCompare(dynamicCreate, that.dynamicCreate) ||
             nullsafeCompare(runOperationsInNewtransation, that.runOperationsInNewtransation) ||
             nullsafeCompare(updateTimestampInNewTx, that.updateTimestampInNewTx) ||
             nullsafeCompare(enableChangesAfterClosed, that.enableChangesAfterClosed)   ||
             nullsafeCompare(prohibitedDependentTimestamp, that.prohibitedDependentTimestamp));
  }

  /**
   * Returns true when the two Strings differ: null against null gives false, null against "" gives
   * true, and "a" against null gives true because equals returns false, so no NullPointerException
   * can arise.
   */
  private boolean nullsafeCompare(String compare, String with)
  {
    return compare != null ? !compare.equals(with) : with != null;
  }

  /**
   * Same rule for Integers; Integer.equals compares values, so two separate Integer objects both
   * holding 7 count as equal.
   */
  private boolean nullsafeCompare(Integer compare, Integer with)
  {
    return compare != null ? !compare.equals(with) : with != null;
  }


  //-- hashCode
  public int hashCode()
  {
    // Folds the same twenty fields that equals compares into one int, multiplying the running
    // result by 31 before adding each field's hash; a null field adds 0, and overflow wraps
    // silently.
    final int MAGIC_HASH_KEY = 31;

    int result;

    //-- compute a hash code, usually using the archetype's key fields
    result = nullsafeHashCode(caseTypeId);
    // Example: with only caseTypeId 2 and timestampId 3 set, this step gives 31*2+3 = 65; each of
    // the remaining eighteen steps multiplies by 31 and adds 0.
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(timestampId); //-- compute a hash code
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(timestampOrder); //-- compute a hash code
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(lastTimestamp); //-- compute a hash code
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(timestampHidden); //-- compute a hash code
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(timestampReadonly); //-- compute a hash code
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(timestampChange); //-- compute a hash code
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(timestampDynamic); //-- compute a hash code
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(controlNull); //-- compute a hash code
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(enableBusinessLogic); //-- compute a hash code
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(enableGui); //-- compute a hash code
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(dependentTimestamp); //-- compute a hash code
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(enableSignatureChange); //-- compute a hash code
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(enableClear); //-- compute a hash code
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(caseTimestampGroupId); //-- compute a hash code
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(dynamicCreate); //-- compute a hash code
    // These fields come in a different order than in equals, which does not affect the rule that
    // equal objects hash alike, but any reordering changes every hash value produced.
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(runOperationsInNewtransation); 
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(enableChangesAfterClosed); 
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(prohibitedDependentTimestamp); 
    result = MAGIC_HASH_KEY * result + nullsafeHashCode(updateTimestampInNewTx);
    return result;
  }

  /**
   * Integer.hashCode is the int value itself, so timestampId 5 contributes 5; null contributes 0,
   * the same as a value of 0 would, although equals treats null and 0 as different.
   */
  private int nullsafeHashCode(Integer data)
  {
    return data != null ? data.hashCode() : 0;
  }

  /**
   * String.hashCode depends only on the characters, so equal strings hash alike whatever object
   * holds them; null gives 0.
   */
  private int nullsafeHashCode(String data)
  {
    return data != null ? data.hashCode() : 0;
  }

  /**
   * The clone method only uses the default clone method to clone those
   * attributes defined in this class.
   * 
   * @return the clone.
   */
  public Object clone()
  {
    // Object.clone copies every field into a new instance, including caseId and the template
    // fields; all fields hold immutable String, Integer or Long objects, so a later setter call on
    // either copy never affects the other.
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // The class implements Cloneable, so this exception cannot arise here; it is rethrown
      // unchecked only because Java requires a checked exception to be handled or declared.
      throw new RuntimeException(e);
    }
  }
}
