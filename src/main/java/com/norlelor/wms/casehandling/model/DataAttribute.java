/*
 * Empty class with no fields or methods of its own.
 */
package com.norlelor.wms.casehandling.model;

public class DataAttribute {
}
