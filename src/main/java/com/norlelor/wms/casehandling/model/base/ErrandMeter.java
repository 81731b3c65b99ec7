package com.norlelor.wms.casehandling.model.base;

import com.norlelor.utility.model.asset.Meter;
import com.norlelor.utility.model.asset.MeterInterface;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ErrandRegisterInfo;
import com.norlelor.wms.casehandling.model.ManipulationType;

/**
 * Errand access to the meter information
 */
public interface ErrandMeter<T extends Meter> extends ErrandInfoData<T>, MeterInterface, ManipulationType
{
  /**
   * Add register to the errand.
   * @param register to be added.
   */
  void addRegisterIfNotExits(ErrandRegisterInfo register);
}
