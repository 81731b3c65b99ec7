/*
 * Empty serializable type an errand holds as its metadata; it declares no members.
 */
package com.norlelor.wms.casehandling.model;

import java.io.Serializable;

public class ErrandMetaData implements Serializable {

}
