/*
 * Describes a relation between two cases, numbered 1 and 2, holding the kind of relation and, for
 * each number, a cancel action, a close action, a case type and a status. The nested enums give
 * each kind and each action a fixed numeric id. The static finders turn a stored id or name back
 * into a constant and return null when nothing matches. toString prints a short summary for
 * logging.
 */
package com.norlelor.wms.casehandling.model.config;

import java.io.Serializable;

/**
 * DataTransfer class representing a relation between two case on a specific timestamp.
 */
public class CaseTimestampRelationData implements Serializable
{
  /**
   * The ids run from 1 to 9 with no repeats, so getRelationTypeById finds at most one constant.
   */
  public static enum RelationType
  {
    MAIN_CASE(1),
    WORKORDER(2),
    FORWARD(3),
    INVESTIGATION(4),
    MOVE_IN(5),
    SEARCH_CUSTOMER(6),
    AMM_CORRECTION_ERRAND(7),
    CALLBACK(8),
    WORKORDER_B(9);

    private int relationTypeId;
    
    RelationType(int relationTypeId)
    {
      this.relationTypeId = relationTypeId;
    }

    public int getRelationTypeId()
    {
      return relationTypeId;
    }
  }

  /**
   * Scans the constants in declaration order and returns the first whose id matches; an id outside
   * 1 to 9, such as 0 or 10, yields null rather than an exception.
   */
  public static RelationType getRelationTypeById(int id)
  {
    for (RelationType relationType : RelationType.values())
    {
      if (relationType.getRelationTypeId() == id)
      {
        return relationType;
      }
    }
    return null;
  }

  /**
   * Matches the exact, case-sensitive constant name, so "MOVE_IN" finds MOVE_IN, while "move_in"
   * or null returns null, where RelationType.valueOf would throw instead.
   */
  public static RelationType getRelationTypeByName(String name)
  {
    for (RelationType relationType : RelationType.values())
    {
      if (relationType.name().equals(name))
      {
        return relationType;
      }
    }
    return null;
  }

  public static enum RelationAction
  {
    CASCADE(1),
    RESTRICT(2),
    NONE(3);

    private int relationActionId;

    RelationAction(int relationActionId)
    {
      this.relationActionId = relationActionId;
    }

    public int getRelationActionId()
    {
      return relationActionId;
    }
  }

  /**
   * The action ids 1 to 3 are distinct, so at most one constant matches; any other id, for example
   * 4, returns null.
   */
  public static RelationAction getRelationActionById(int id)
  {
    for (RelationAction relationAction: RelationAction.values())
    {
      if (relationAction.getRelationActionId() == id)
      {
        return relationAction;
      }
    }
    return null;
  }
  private Long caseTimestampRelationId;

  private Long caseId1;
  private Long caseId2;
  
  private Long createdOnCaseTimestamp;
  /**
   * Stored as the enum constant; getRelationTypeId gives its numeric id, and getRelationTypeById
   * turns an id back into the constant.
   */
  private RelationType relationType;

  private RelationAction onCancel1;
  private RelationAction onCancel2;
    
  private RelationAction onClose1;
  private RelationAction onClose2;

  private Integer caseTypeId1;
  private Integer caseTypeId2;
  
  private Integer caseStatus1;
  private Integer caseStatus2;  
  

  public Long getCaseTimestampRelationId()
  {
    return caseTimestampRelationId;
  }

  public void setCaseTimestampRelationId(Long caseTimestampRelationId)
  {
    this.caseTimestampRelationId = caseTimestampRelationId;
  }

  public Long getCaseId1()
  {
    return caseId1;
  }

  public void setCaseId1(Long caseId1)
  {
    this.caseId1 = caseId1;
  }

  public Long getCaseId2()
  {
    return caseId2;
  }

  public void setCaseId2(Long caseId2)
  {
    this.caseId2 = caseId2;
  }

  public Long getCreatedOnCaseTimestamp()
  {
    return createdOnCaseTimestamp;
  }

  public void setCreatedOnCaseTimestamp(Long createdOnCaseTimestamp)
  {
    this.createdOnCaseTimestamp = createdOnCaseTimestamp;
  }

  public RelationAction getOnCancel1()
  {
    return onCancel1;
  }

  public void setOnCancel1(RelationAction onCancel1)
  {
    this.onCancel1 = onCancel1;
  }

  public RelationAction getOnCancel2()
  {
    return onCancel2;
  }

  public void setOnCancel2(RelationAction onCancel2)
  {
    this.onCancel2 = onCancel2;
  }

  public RelationAction getOnClose1()
  {
    return onClose1;
  }

  public void setOnClose1(RelationAction onClose1)
  {
    this.onClose1 = onClose1;
  }

  public RelationAction getOnClose2()
  {
    return onClose2;
  }

  public void setOnClose2(RelationAction onClose2)
  {
    this.onClose2 = onClose2;
  }

  public Integer getCaseTypeId1()
  {
    return caseTypeId1;
  }

  public void setCaseTypeId1(Integer caseTypeId1)
  {
    this.caseTypeId1 = caseTypeId1;
  }

  public Integer getCaseTypeId2()
  {
    return caseTypeId2;
  }

  public void setCaseTypeId2(Integer caseTypeId2)
  {
    this.caseTypeId2 = caseTypeId2;
  }

  public Integer getCaseStatus1()
  {
    return caseStatus1;
  }
  
  public void setCaseStatus1(Integer caseStatus1)
  {
    this.caseStatus1 = caseStatus1;
  }
  
  public Integer getCaseStatus2()
  {
    return caseStatus2;
  }
  
  public void setCaseStatus2(Integer caseStatus2)
  {
    this.caseStatus2 = caseStatus2;
  }

  public RelationType getRelationType()
  {
    return relationType;
  }

  public void setRelationType(RelationType relationType)
  {
    this.relationType = relationType;
  }

  /**
   * @return A string describing the object, for logging purposes.
   * 
   * @see Object#toString()
   */
  public String toString()
  {
    // Keeps only the text after the last dot of the runtime class name, so a CaseTypeRelationData
    // instance prints as CaseTypeRelationData; relationType prints as its constant name, such as
    // WORKORDER, not its numeric id, and unset fields print as null.
    return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1) + "{caseId1: " + caseId1 + ", caseId2: " + caseId2 + 
        ", createOnTimestamp: " + createdOnCaseTimestamp + ", caseRelationTypeId: " + relationType + "}";
  }
}
