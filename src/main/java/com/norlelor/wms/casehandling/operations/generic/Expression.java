/*
 * Evaluates a binary condition tree built by ExpressionParser: inner nodes join two subtrees with
 * AND or OR, and leaves compare two Literal values under one operator. evaluate recurses through
 * the AND/OR nodes. At a comparison node it dispatches on the left literal's declared type to a
 * per-type helper, and that helper casts both sides to that type. An operator a helper does not
 * handle, or a comparison whose children are not both literals, yields false rather than an error.
 */
package com.norlelor.wms.casehandling.operations.generic;

import com.norlelor.wms.casehandling.util.DateUtil;

import java.util.Date;

public class Expression {
	
	/**
	 * Operators recognised by the parser by their string form; the first flag makes the parser
	 * read a bracketed date pattern after the operator, the second makes it read a fifth,
	 * end-of-interval parameter.
	 */
	enum Operator {
		EQUAL("=", false, false), 
		NOT_EQUAL("<>", false, false), 
		HIGHER_THEN(">", false, false),
		LOWER_THEN("<", false, false),
		STARTS_WITH("startsWith", false, false),
		ENDS_WITH("endsWith", false, false),
		CONTAINS("contains", false, false),
		NOT_CONTAINS("notContains", false, false),
		BEFORE("isBefore", true, false),
		AFTER("isAfter", true, false), 
		ON_DATE("isOnDate", true, false), 
		IN_INTERVAL("inInterval", false, true), 
		PLUS("+", false, false), 
		MINUS("-", false, false), 
		AND("&&", false, false), 
		OR("||", false, false);

		private final String stringRep;
		private boolean patternUsingOperator;
		private boolean intervalOperator;

		Operator(String stringRep, boolean isPatternUsingOperator, boolean isIntervalOperator) {
			this.stringRep = stringRep;
			this.patternUsingOperator = isPatternUsingOperator;
			this.intervalOperator = isIntervalOperator;
		}
		
		public String getStringRep() {
			return stringRep;
		}
		
		public boolean isPatternUsingOperator() {
			return patternUsingOperator;
		}

		public boolean isIntervalOperator() {
			return intervalOperator;
		}
	}
	
	protected Operator operator;
	protected Expression leftLiteral = null;	// Expression and not just literal, because it could be another expression (joined with && or ||)
	protected Expression rightLiteral = null;  
	
	/**
	 * Combining nodes use Java's short-circuit operators, so with AND the right subtree is skipped
	 * when the left is false, and with OR when the left is true.
	 */
	public boolean evaluate() {
		if (operator.equals(Operator.AND)) {		
			return leftLiteral.evaluate() && rightLiteral.evaluate();
		} else if (operator.equals(Operator.OR)) {
			return leftLiteral.evaluate() || rightLiteral.evaluate();
		} else { 
			// The left literal's type alone selects the helper, so the right literal must hold a
			// value of the same class.
			if (leftLiteral instanceof Literal && rightLiteral instanceof Literal) {
				Literal left = (Literal)leftLiteral;
				Literal right = (Literal)rightLiteral;
				
				if (left.getLiteralType().equals(String.class)) {
					return evaluateStrings(left, right, operator);
				} else if (left.getLiteralType().equals(Integer.class)) {
					return evaluateIntegers(left, right, operator);
				} else if (left.getLiteralType().equals(Long.class)) {
					return evaluateLongs(left, right, operator);
				} else if (left.getLiteralType().equals(Boolean.class)) {
					return evaluateBooleans(left, right, operator);
				} else if (left.getLiteralType().equals(Date.class)) {
					return evaluateDates(left, right, operator);
				} else if (left.getLiteralType().equals(Float.class)) {
					return evaluateFloats(left, right, operator);
				} 
			}
		}
		// Reached for comparison nodes whose children are not both literals, or whose type is none
		// of the six handled classes.
		return false;
	}
	
	private boolean evaluateFloats(Literal<Float> left, Literal<Float> right, Operator operator) {
		switch (operator) {
			case EQUAL: return areEqual(left.getValue(), right.getValue());
			case NOT_EQUAL: return !areEqual(left.getValue(), right.getValue());
			case HIGHER_THEN: return left.getValue() != null ? left.getValue() > right.getValue() : false;
			case LOWER_THEN: return left.getValue() != null ? left.getValue() < right.getValue() : false;
			// IN_INTERVAL excludes both ends, so with start 1 and end 10 a left value of 5 is
			// inside while 1 and 10 are not; the Long and Integer helpers apply the same rule.
			case IN_INTERVAL: return left.getValue() != null ? (left.getValue() > right.getStartOfInterval() && left.getValue() < right.getEndOfInterval()) : false;
		}
		
		return false;
	}

	private boolean evaluateLongs(Literal<Long> left, Literal<Long> right, Operator operator) {
		switch (operator) {
			case EQUAL: return areEqual(left.getValue(), right.getValue());
			case NOT_EQUAL: return !areEqual(left.getValue(), right.getValue());			
			case HIGHER_THEN: return left.getValue() != null ? left.getValue() > right.getValue() : false;
			case LOWER_THEN: return left.getValue() != null ? left.getValue() < right.getValue() : false;
			case IN_INTERVAL: return left.getValue() != null ? (left.getValue() > right.getStartOfInterval() && left.getValue() < right.getEndOfInterval()) : false;
		}		
		
		return false;
	}
	private boolean evaluateDates(Literal<java.util.Date> left, Literal<java.util.Date> right, Operator operator) {
		switch (operator) {
			case EQUAL:	
			// ON_DATE shares EQUAL's test; because it is a pattern operator, the parser has
			// already normalised both dates with the same pattern before they are compared here.
			case ON_DATE: return areEqual(left.getValue(), right.getValue());
			case NOT_EQUAL: return !areEqual(left.getValue(), right.getValue());
			// Bounds come from the right literal's start and end values, and inclusion is decided
			// by DateUtil.isBetween.
			case IN_INTERVAL: return left.getValue() != null ? (DateUtil.isBetween(left.getValue(), right.getStartOfInterval(), right.getEndOfInterval()) ) : false;
			// BEFORE and AFTER return false when either date is null.
			case BEFORE: return left.getValue() != null ? ((left.getValue() != null && right.getValue() != null) ? left.getValue().before(right.getValue()) : false) : false;
			case AFTER: return left.getValue() != null ? ((left.getValue() != null && right.getValue() != null) ? left.getValue().after(right.getValue()) : false) : false;			
		}
		
		return false;
	}

	/**
	 * Only equality tests apply to booleans; every other operator falls through to false.
	 */
	private boolean evaluateBooleans(Literal<Boolean> left, Literal<Boolean> right, Operator operator) {
		switch (operator) {
			case EQUAL: return areEqual(left.getValue(), right.getValue());
			case NOT_EQUAL: return !areEqual(left.getValue(), right.getValue());
		}
		
		return false;
	}

	private boolean evaluateIntegers(Literal<Integer> left, Literal<Integer> right, Operator operator) {
		switch (operator) {
			case EQUAL: return areEqual(left.getValue(), right.getValue());
			case NOT_EQUAL: return !areEqual(left.getValue(), right.getValue());			
			case HIGHER_THEN: return left.getValue() != null ? left.getValue() > right.getValue() : false;
			case LOWER_THEN: return left.getValue() != null ? left.getValue() < right.getValue() : false;
			case IN_INTERVAL: return left.getValue() != null ? (left.getValue() > right.getStartOfInterval() && left.getValue() < right.getEndOfInterval()) : false;
		}
		
		return false;
	}

	private boolean evaluateStrings(Literal<String> left, Literal<String> right, Operator operator) {
		switch (operator) {
			case EQUAL: return areEqual(left.getValue(), right.getValue());
			case NOT_EQUAL: return !areEqual(left.getValue(), right.getValue());			
			// Strings are ordered lexicographically by compareTo, so against a right value "b" a
			// left "c" is higher and "a" is lower.
			case HIGHER_THEN: return left.getValue() != null ? left.getValue().compareTo(right.getValue()) > 0 : false;
			case LOWER_THEN: return left.getValue() != null ? left.getValue().compareTo(right.getValue()) < 0 : false;
			case STARTS_WITH: return left.getValue() != null ? left.getValue().startsWith(right.getValue()) : false;
			case ENDS_WITH: return left.getValue() != null ? left.getValue().endsWith(right.getValue()) : false;
			case CONTAINS: return left.getValue() != null ? left.getValue().contains(right.getValue()) : false;
			// A null left value yields false for every string operator except NOT_EQUAL, where
			// null against a non-null right gives true.
			case NOT_CONTAINS: return left.getValue() != null ? !left.getValue().contains(right.getValue()) : false;			
		}
		
		return false;
	}
	
	private <T> boolean areEqual(T first, T second) {
		// Two nulls count as equal and a single null as unequal, so EQUAL with both values null
		// returns true.
		return (first == null && second == null) || (first != null && second != null && first.equals(second));
	}
	
	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public void setLeftLiteral(Expression leftLiteral) {
		this.leftLiteral = leftLiteral;
	}

	public void setRightLiteral(Expression rightLiteral) {
		this.rightLiteral = rightLiteral;
	}
}
