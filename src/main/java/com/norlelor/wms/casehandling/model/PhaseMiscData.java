package com.norlelor.wms.casehandling.model;

import java.io.Serializable;

/**
 * Extra data carried with a case phase, e.g. GUIPhaseMiscData.
 */
public interface PhaseMiscData extends Serializable {
}
