/*
 * Declares no members, so implementing it adds no methods to a class.
 */
package com.norlelor.wms.casehandling.model.config;

public interface CreateCaseOperation
{
  // Empty
}
