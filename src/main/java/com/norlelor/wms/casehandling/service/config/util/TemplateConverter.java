/*
 * Declares a public class with no fields or methods.
 */
package com.norlelor.wms.casehandling.service.config.util;

public class TemplateConverter {

}
