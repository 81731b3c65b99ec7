/*
 * Holds errand search criteria on top of the base case fields: a creation-date window, status and
 * case-id filters, an installer, errand types and a delivery site.
 */
package com.norlelor.wms.casehandling.model;

import com.norlelor.utility.model.BaseCaseInfo;
import com.norlelor.utility.model.Installer;

import java.util.Date;

public class SearchErrandInfo extends BaseCaseInfo {
  /**
   * The two dates are set independently and never checked against each other, so a createdAfter
   * later than createdBefore is accepted here.
   */
  private Date createdAfter;
  private Date createdBefore;

  /**
   * The id filters are each kept as one string; this class neither parses them nor checks their
   * format.
   */
  private String statusIds;
  private String statusIdsNotIn;

  private String caseIdNotIn;

  private Installer installer;

  /**
   * Like the status filters, the errand type ids for the inclusive match are one string, stored
   * unchanged.
   */
  private String errandTypeIdsIn;
  
  private String deliverySiteId;
  

  public Date getCreatedAfter() {
    return createdAfter;
  }

  public void setCreatedAfter(Date createdAfter) {
    this.createdAfter = createdAfter;
  }

  public Date getCreatedBefore() {
    return createdBefore;
  }

  public void setCreatedBefore(Date createdBefore) {
    this.createdBefore = createdBefore;
  }

  public Installer getInstaller() {
    return installer;
  }

  public void setInstaller(Installer installer) {
    this.installer = installer;
  }

  public String getStatusIds() {
    return statusIds;
  }

  public void setStatusIds(String statusIds) {
    this.statusIds = statusIds;
  }

  public String getCaseIdNotIn() {
    return caseIdNotIn;
  }

  public void setCaseIdNotIn(String caseIdNotIn) {
    this.caseIdNotIn = caseIdNotIn;
  }

  public String getStatusIdsNotIn() {
    return statusIdsNotIn;
  }

  public void setStatusIdsNotIn(String statusIdsNotIn) {
    this.statusIdsNotIn = statusIdsNotIn;
  }

  public String getErrandTypeIdsIn() {
    return this.errandTypeIdsIn;
  }
  
  public void setErrandTypeIdsIn(String errandTypeIdsIn) {
    this.errandTypeIdsIn = errandTypeIdsIn;
  }

  public String getDeliverySiteId() {
    return deliverySiteId;
  }

  public void setDeliverySiteId(String deliverySiteId) {
    this.deliverySiteId = deliverySiteId;
  }
}
