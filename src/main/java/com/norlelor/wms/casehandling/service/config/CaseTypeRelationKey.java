/*
 * Mutable key combining two case type ids, the timestamp type id a relation was created on, and a
 * relation type. Equality and hashing cover all four fields, with nulls equal to each other and
 * hashed as 0. The two case type ids are order-sensitive, so (1, 2) and (2, 1) are different keys.
 * Because the setters change fields that hashCode reads, a key must not be modified while it is
 * stored in a hash map, or lookups for it will miss.
 */
package com.norlelor.wms.casehandling.service.config;

import com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData;

public class CaseTypeRelationKey {
    private Integer caseTypeId1;
    private Integer caseTypeId2;
    private Integer createdOnTimestampTypeId;
    private CaseTimestampRelationData.RelationType relationType;

    public Integer getCaseTypeId1() {
        return caseTypeId1;
    }

    public void setCaseTypeId1(Integer caseTypeId1) {
        this.caseTypeId1 = caseTypeId1;
    }

    public Integer getCaseTypeId2() {
        return caseTypeId2;
    }

    public void setCaseTypeId2(Integer caseTypeId2) {
        this.caseTypeId2 = caseTypeId2;
    }

    public Integer getCreatedOnTimestampTypeId() {
        return createdOnTimestampTypeId;
    }

    public void setCreatedOnTimestampTypeId(Integer createdOnTimestampTypeId) {
        this.createdOnTimestampTypeId = createdOnTimestampTypeId;
    }

    public CaseTimestampRelationData.RelationType getRelationType() {
        return relationType;
    }

    public void setRelationType(CaseTimestampRelationData.RelationType relationType) {
        this.relationType = relationType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CaseTypeRelationKey that = (CaseTypeRelationKey) o;

        if (caseTypeId1 != null ? !caseTypeId1.equals(that.caseTypeId1) : that.caseTypeId1 != null) {
            return false;
        }
        if (caseTypeId2 != null ? !caseTypeId2.equals(that.caseTypeId2) : that.caseTypeId2 != null) {
            return false;
        }
        if (createdOnTimestampTypeId != null ? !createdOnTimestampTypeId.equals(that.createdOnTimestampTypeId) : that.createdOnTimestampTypeId != null) {
            return false;
        }
        // Reference comparison suffices here because enum constants are singletons.
        if (relationType != that.relationType) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // E.g. ids 1, 2 and 3 with a null relation type give ((1*31+2)*31+3)*31+0 = 31806.
        final int MAGIC_NUMBER = 31;
        int result = caseTypeId1 != null ? caseTypeId1.hashCode() : 0;
        result = MAGIC_NUMBER * result + (caseTypeId2 != null ? caseTypeId2.hashCode() : 0);
        result = MAGIC_NUMBER * result + (createdOnTimestampTypeId != null ? createdOnTimestampTypeId.hashCode() : 0);
        result = MAGIC_NUMBER * result + (relationType != null ? relationType.hashCode() : 0);
        return result;
    }


}
