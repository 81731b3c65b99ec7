/*
 * Document data attached to a case; adds no members to DocumentData.
 */
package com.norlelor.wms.casehandling.service.function.casehandling.data;

public interface CaseDocumentData extends DocumentData
{
}
