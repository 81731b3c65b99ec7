package com.norlelor.wms.casehandling.operations.generic;

import java.util.Date;

/**
 * A typed leaf of the condition tree. Extending Expression lets it sit on either side of a
 * comparison node. literalType, not T, drives the type dispatch in Expression.evaluate.
 */
public class Literal<T> extends Expression {

	public static final String DATE_TYPE = "Date";
	public static final String INT_TYPE = "Integer";
	public static final String BOOL_TYPE = "Boolean";
	public static final String STRING_TYPE = "String";
	public static final String LONG_TYPE = "Long";
	public static final String FLOAT_TYPE = "Float";
	
	
	/**
	 * Name of the literal
	 */
	private String literalName = "";
	
	/**
	 * Value of literal in appropriate format
	 */
	private T literalValue = null;
	
	/**
	 * End value of the interval in appropriate format
	 */
	private T literalEndOfIntervalValue = null;
	
	/**
	 * Type of the literal
	 */
	private Class literalType = null;
	
	/**
	 * Type names must match exactly, case included. An unknown name returns null.
	 */
	public static Literal<?> getInstance(String typeParam) {
		Literal literal = null;
		
		if (DATE_TYPE.equals(typeParam)) {
			literal = new Literal<Date>();
			literal.setLiteralType(Date.class);
		} else if (INT_TYPE.equals(typeParam)) {
			literal = new Literal<Integer>();
			literal.setLiteralType(Integer.class);
		} else if (BOOL_TYPE.equals(typeParam)) {
			literal = new Literal<Boolean>();
			literal.setLiteralType(Boolean.class);
		} else if (STRING_TYPE.equals(typeParam)) {
			literal = new Literal<String>();
			literal.setLiteralType(String.class);
		} else if (LONG_TYPE.equals(typeParam)) {
			literal = new Literal<Long>();
			literal.setLiteralType(Long.class);
		} else if (FLOAT_TYPE.equals(typeParam)) {
			literal = new Literal<Float>();
			literal.setLiteralType(Float.class);
		}
		
		return literal;
	}
		
	public String getLiteralName() {
		return literalName;
	}

	public void setLiteralName(String literalName) {
		this.literalName = literalName;
	}
	
	public T getValue() {
		return literalValue;
	}
	
	/**
	 * Will return a value of the literal. If it is an interval literal, then first value of the interval is returned. Otherwise 
	 * it is just value of the literal
	 * 
	 * @return Value of the literal or the first item of the interval, if it is interval     
	 */
	public T getStartOfInterval() {
		// For an interval literal the ordinary value is the start, so this reads the same field as
		// getValue.
		return literalValue;
	}
	
	/**
	 * If it is interval literal, then will return last value of the interval. Otherwise null is returned.
	 * 
	 * @return null or End of the interval
	 */
	public T getEndOfInterval() {
		return literalEndOfIntervalValue;
	}
	
	public void setLiteralValue(T literalValue) {
		this.literalValue = literalValue;
	}
	
	public void setEndIntervalValue(T endOfIntervalValue) {
		this.literalEndOfIntervalValue = endOfIntervalValue;
	}
	
	public Class getLiteralType() {
		return literalType;
	}

	public void setLiteralType(Class literalType) {
		this.literalType = literalType;
	}
}
