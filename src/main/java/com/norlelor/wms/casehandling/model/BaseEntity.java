/*
 * Abstract serializable root for model entities; it declares no members.
 */
package com.norlelor.wms.casehandling.model;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {

}
