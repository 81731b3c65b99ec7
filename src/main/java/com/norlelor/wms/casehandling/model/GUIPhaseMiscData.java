/*
 * Carries a phase status and a GUI action, exposing the status's constant name as the name and the
 * action's as the value; a null field makes its getter throw.
 */
package com.norlelor.wms.casehandling.model;

public class GUIPhaseMiscData implements PhaseMiscData  {

  public static enum PhaseStatus {
    STARTED, OK, FAILED;
  }

  public static enum GUIAction {
    UNLOCK, UNLOCK_AND_REFRESH;
  }

  private PhaseStatus phaseStatus;
  private GUIAction guiAction;

  public GUIPhaseMiscData(PhaseStatus phaseStatus, GUIAction guiAction) {
    this.phaseStatus = phaseStatus;
    this.guiAction = guiAction;
  }

  public String getName() {
    return phaseStatus.name();
  }

  public String getValue() {
    return guiAction.name();
  }
 }
