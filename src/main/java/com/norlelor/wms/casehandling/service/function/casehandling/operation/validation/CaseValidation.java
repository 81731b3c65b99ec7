package com.norlelor.wms.casehandling.service.function.casehandling.operation.validation;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperation;

/**
 * Extends model.config.CaseOperation, a different type from the operation package's CaseOperation
 * of the same name.
 */
public interface CaseValidation extends CaseOperation {
	/**
	 * Validate case/timestamp or both. If error exists throw
	 * an exception like for example ValidationException.<p>
	 * 
	 * @param caseData
	 * @param errandTimestampInfo
	 */
	public boolean validate(ErrandInfo caseData, ErrandTimestampInfo errandTimestampInfo);
	
}
