/*
 * Mutable holder pairing two Class objects with a reflected Method, each readable and replaceable
 * through its getter and setter.
 */
package com.norlelor.wms.casehandling;

import java.lang.reflect.Method;

public class ErrandInfoRelation {
	
	private Class infoClass; 
	private Class relatedInfoClass;
	private Method  relatedMethod;
	
	
	/**
	 * Arguments come in the order related class, method, info class, which is not the order the
	 * fields are declared in, so swapping the two Class arguments compiles but stores them
	 * crosswise.
	 */
	public ErrandInfoRelation(Class relatedInfoClass, Method  relatedMethod, Class infoClass) {
		this.relatedInfoClass = relatedInfoClass;
		this.relatedMethod = relatedMethod;
		this.infoClass = infoClass;
	}

	public Class getInfoClass() {
		return infoClass;
	}

	public void setInfoClass(Class infoClass) {
		this.infoClass = infoClass;
	}

	
	public Class getRelatedInfoClass() {
		return relatedInfoClass;
	}
	
	
	public void setRelatedInfoClass(Class relatedInfoClass) {
		this.relatedInfoClass = relatedInfoClass;
	}
	
	
	public Method getRelatedMethod() {
		return relatedMethod;
	}
	
	
	public void setRelatedMethod(Method relatedMethod) {
		this.relatedMethod = relatedMethod;
	}

}
