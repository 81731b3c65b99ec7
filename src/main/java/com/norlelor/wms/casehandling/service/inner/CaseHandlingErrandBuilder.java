/*
 * Declares an empty public class with no fields or methods.
 */
package com.norlelor.wms.casehandling.service.inner;

public class CaseHandlingErrandBuilder {
}
