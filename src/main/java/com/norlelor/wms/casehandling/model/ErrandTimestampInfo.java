/*
 * Extends a case timestamp with case, grouping and GUI settings, and records whether any tracked
 * value changed. Most setters compare the old and new values through
 * DetectDataChangeUtil.isChanged, raise hasChanged on a difference, and then store the value.
 * resetChangeDetection lowers the flag again, so a caller that wants to know about one round of
 * edits must reset before applying them. Some setters store their value without any check. clean
 * builds a plain Timestamp that carries only the base timestamp fields and drops every
 * case-specific one.
 */
package com.norlelor.wms.casehandling.model;

import com.norlelor.utility.model.Timestamp;
import com.norlelor.wms.casehandling.util.DetectDataChangeUtil;

import java.io.Serializable;
import java.util.Date;

public class ErrandTimestampInfo extends Timestamp implements Serializable {

    protected boolean hasChanged = false; // always initialized to false and set true if any of the fields are changed in real
    private Long caseId;
    private Integer sequence;
    private String dependentTimestamps;
    /**
     * The Boolean settings start as FALSE rather than null, so the first isChanged comparison for
     * each is made against FALSE.
     */
    private Boolean enabledBusinessLogic = Boolean.FALSE;
    private Boolean enabledGui = Boolean.FALSE;
    private Boolean enableClear = Boolean.FALSE;
    private Boolean enableSignatureChange = Boolean.FALSE;
    private Boolean timestampHidden = Boolean.FALSE;
    private Integer caseIdReference;
    private String prepared;
    private String performerUnitId;
    /**
     * header, groupName and prohibitedDependentTimestamps start as empty strings; the other
     * reference fields start as null.
     */
    private String header = "";
    private String groupId;
    private String groupName = "";
    private Long parentCaseTimestampId;
    private String prohibitedDependentTimestamps = "";
    private Integer workOrderTypeId;
    private Boolean isIdNotPersisted = Boolean.FALSE;
    private TimestampType timestampType;

    /**
     * Stored without change detection. The same holds for sequence, prepared, header, group name,
     * the not-persisted flag and the timestamp type, so changing any of these leaves hasChanged as
     * it was.
     */
    public void setCaseId(Long caseId) {
        this.caseId = caseId;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    /**
     * Once raised, hasChanged stays true even if a later call restores the earlier value; only
     * resetChangeDetection lowers it. The old value must be read before the assignment, or the
     * comparison would always see equal values.
     */
    public void setDependentTimestamp(String dependentTimestamps) {
        if (DetectDataChangeUtil.isChanged(this.dependentTimestamps, dependentTimestamps)) {
            this.hasChanged = true;
        }
        this.dependentTimestamps = dependentTimestamps;
    }

    public void setEnabledBusinessLogic(Boolean enabledBusinessLogic) {
        if (DetectDataChangeUtil.isChanged(this.enabledBusinessLogic, enabledBusinessLogic)) {
            this.hasChanged = true;
        }
        this.enabledBusinessLogic = enabledBusinessLogic;
    }

    public void setEnabledGui(Boolean enabledGui) {
        if (DetectDataChangeUtil.isChanged(this.enabledGui, enabledGui)) {
            this.hasChanged = true;
        }
        this.enabledGui = enabledGui;
    }

    public void setEnableClear(Boolean enableClear) {
        if (DetectDataChangeUtil.isChanged(this.enableClear, enableClear)) {
            this.hasChanged = true;
        }
        this.enableClear = enableClear;
    }

    public void setEnableSignatureChange(Boolean enableSignatureChange) {
        if (DetectDataChangeUtil.isChanged(this.enableSignatureChange, enableSignatureChange)) {
            this.hasChanged = true;
        }
        this.enableSignatureChange = enableSignatureChange;
    }

    /**
     * The base setters are overridden so that base fields such as comment, order, dates, signature
     * and comment id also take part in change detection. The old value is read through the base
     * getter before the base setter stores the new one.
     */
    @Override
    public void setComment(String comment) {
        if (DetectDataChangeUtil.isChanged(super.getComment(), comment)) {
            this.hasChanged = true;
        }
        super.setComment(comment);
    }

    public void setTimestampHidden(Boolean timestampHidden) {
        if (DetectDataChangeUtil.isChanged(this.timestampHidden, timestampHidden)) {
            this.hasChanged = true;
        }
        this.timestampHidden = timestampHidden;
    }

    public void setGroupId(String groupId) {
        if (DetectDataChangeUtil.isChanged(this.groupId, groupId)) {
            this.hasChanged = true;
        }
        this.groupId = groupId;
    }

    @Override
    public void setTimestampOrder(String timestampOrder) {
        if (DetectDataChangeUtil.isChanged(super.getTimestampOrder(), timestampOrder)) {
            this.hasChanged = true;
        }
        super.setTimestampOrder(timestampOrder);
    }

    @Override
    public String getTimestampOrder() {
        return super.getTimestampOrder();
    }

    public Long getCaseId() {
        return caseId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public String getDependentTimestamps() {
        return dependentTimestamps;
    }

    /**
     * These getters return the Boolean wrapper, so a caller that unboxes a value set to null gets
     * NullPointerException.
     */
    public Boolean isEnabledBusinessLogic() {
        return enabledBusinessLogic;
    }

    public Boolean isEnabledGui() {
        return enabledGui;
    }

    public Boolean isEnableClear() {
        return enableClear;
    }

    public Boolean isEnableSignatureChange() {
        return enableSignatureChange;
    }

    public Boolean isTimestampHidden() {
        return timestampHidden;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Delegating getter and setter pairs like this one pass straight through to the base
     * timestamp; only the setter adds the change check.
     */
    public Date getTimestampDate() {
        return super.getTimestampDate();
    }

    public void setTimestampDate(Date timestampDate) {
        if (DetectDataChangeUtil.isChanged(super.getTimestampDate(), timestampDate)) {
            this.hasChanged = true;
        }
        super.setTimestampDate(timestampDate);
    }

    public String getTimestampSignature() {
        return super.getTimestampSignature();
    }

    public void setTimestampSignature(String timestampSignature) {
        if (DetectDataChangeUtil.isChanged(super.getTimestampSignature(), timestampSignature)) {
            this.hasChanged = true;
        }
        super.setTimestampSignature(timestampSignature);
    }

    public void setCaseIdReference(Integer caseIdReference) {
        if (DetectDataChangeUtil.isChanged(this.caseIdReference, caseIdReference)) {
            this.hasChanged = true;
        }
        this.caseIdReference = caseIdReference;
    }

    public Integer getCaseIdReference() {
        return caseIdReference;
    }

    public String getPrepared() {
        return prepared;
    }

    public void setPrepared(String prepared) {
        this.prepared = prepared;
    }

    public String getPerformerUnitId() {
        return performerUnitId;
    }

    public void setPerformerUnitId(String performerUnitId) {
        if (DetectDataChangeUtil.isChanged(this.performerUnitId, performerUnitId)) {
            this.hasChanged = true;
        }
        this.performerUnitId = performerUnitId;
    }

    public String getTimestampCommentId() {
        return super.getTimestampCommentId();
    }

    public void setTimestampCommentId(String timestampCommentId) {
        if (DetectDataChangeUtil.isChanged(super.getTimestampCommentId(), timestampCommentId)) {
            this.hasChanged = true;
        }
        super.setTimestampCommentId(timestampCommentId);
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Long getParentCaseTimestampId() {
        return parentCaseTimestampId;
    }

    /**
     * Like the other tracked setters, this raises the flag only when isChanged reports a
     * difference and stores the value in every case.
     */
    public void setParentCaseTimestampId(Long parentCaseTimestampId) {
        if (DetectDataChangeUtil.isChanged(this.parentCaseTimestampId, parentCaseTimestampId)) {
            this.hasChanged = true;
        }
        this.parentCaseTimestampId = parentCaseTimestampId;

    }

    @Override
    public void setScheduleDate(Date scheduleDate) {
        if (DetectDataChangeUtil.isChanged(super.getScheduleDate(), scheduleDate)) {
            this.hasChanged = true;
        }
        super.setScheduleDate(scheduleDate);
    }

    public String getProhibitedDependentTimestamps() {
        return prohibitedDependentTimestamps;
    }

    public void setProhibitedDependentTimestamps(String prohibitedDependentTimestamps) {
        if (DetectDataChangeUtil.isChanged(this.prohibitedDependentTimestamps, prohibitedDependentTimestamps)) {
            this.hasChanged = true;
        }
        this.prohibitedDependentTimestamps = prohibitedDependentTimestamps;
    }

    public Integer getWorkOrderTypeId() {
        return workOrderTypeId;
    }

    public void setWorkOrderTypeId(Integer workOrderTypeId) {
        if (DetectDataChangeUtil.isChanged(this.workOrderTypeId, workOrderTypeId)) {
            this.hasChanged = true;
        }
        this.workOrderTypeId = workOrderTypeId;
    }

    /**
     * Clears hasChanged without touching any value, so only setter calls made after this one can
     * raise it again.
     */
    public void resetChangeDetection() {
        this.hasChanged = false;
    }

    public Boolean getIdNotPersisted() {
        return isIdNotPersisted;
    }

    public void setIdNotPersisted(Boolean idNotPersisted) {
        isIdNotPersisted = idNotPersisted;
    }

    public TimestampType getTimestampType() {
        return timestampType;
    }

    public void setTimestampType(TimestampType timestampType) {
        this.timestampType = timestampType;
    }

    /**
     * Copies the base fields straight from the inherited fields into a new plain Timestamp. The
     * result carries no case data and no change flag, and because it uses the base setters no
     * tracking runs while it is filled.
     */
    public Timestamp clean() {
        Timestamp timestamp = new Timestamp();
        timestamp.setComment(comment);
        timestamp.setTimestampCommentId(timestampCommentId);
        timestamp.setTimestampDate(timestampDate);
        timestamp.setTimestampSignature(timestampSignature);
        timestamp.setId(id);
        timestamp.setTimestampOrder(timestampOrder);
        timestamp.setScheduleDate(scheduleDate);
        timestamp.setTimestampId(timestampId);
        return timestamp;
    }
}
