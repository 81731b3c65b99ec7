/*
 * Validation base: CaseValidation's contract on top of BaseCaseOperation's configuration and
 * parameter handling, extended as a raw type.
 */
package com.norlelor.wms.casehandling.service.function.casehandling.operation.validation;

import com.norlelor.wms.casehandling.service.function.casehandling.operation.BaseCaseOperation;

public abstract class BaseCaseValidation extends BaseCaseOperation implements CaseValidation {
}
