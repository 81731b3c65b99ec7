/*
 * Kinds of case timestamp, from plain timestamps to phases, errors and blocks.
 */
package com.norlelor.wms.casehandling.model;

public enum TimestampType {

  TIMESTAMP,
  MILESTONE,
  MILESTONE_STEP,
  CHECKLIST,
  PHASE,
  ACTIVITY,
  ACTIVATION,
  WORK_ORDER,
  ERROR,
  BLOCKED;
  
}
