/*
 * Entity base that requires subclasses to get and set a Long id.
 */
package com.norlelor.wms.casehandling.model;

public abstract class BasePersistentEntity extends BaseEntity {

	public abstract Long getId();

	public abstract void setId(Long id);
}
