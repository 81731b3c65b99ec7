package com.norlelor.wms.casehandling.service.function;

import com.norlelor.wms.casehandling.model.ErrandInfo;

/**
 * Simple function interface.
 * 
 * The class needs to either be extending some interface class or use an concrete function that has
 * implemented the detailes of the interface between this SimpleFunction implementation and the
 * CaseHandlingService.
 */
public interface SimpleFunctionInterface<T extends ErrandInfo> {

	/**
	 * This function can do anything it likes, but be aware of that the SimpleCaseFunction.update
	 * would cause a runtime exception, since this has already been handled by the case handling
	 * service. The function can however create a new casedata and have that updated.
	 * 
	 * @param caseData
	 *            is the case that this function runs on.
	 */
	void process(T caseData);

	/**
	 * @return a short description of what this function does
	 */
	String getGeneralDescriptionText();

	/**
	 * @return a description of the parameters of this function
	 */
	String getParameterDescriptionText();

}
