/*
 * Turns a condition string into an Expression tree whose literal values are already loaded, so
 * evaluate needs no further lookups. parse trims the text, creates the ErrandInfoParamValueLoader
 * for the given errand, and hands a StringBuilder to parsePR. parsePR consumes that buffer from
 * the front, recursing into brackets and right operands. Each runOperationIf(...) call becomes one
 * comparison node through parseRunIf, which reads named values through the loader and converts
 * constants with parseString and parseDate. Syntax and conversion failures surface as
 * BusinessLogicException.
 */
package com.norlelor.wms.casehandling.operations.generic;

import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.util.DateUtil;
import com.norlelor.wms.casehandling.util.StringUtil;

import java.util.Date;

public class ExpressionParser {
	
	/**
	 * Pattern texts accepted inside an operator's square brackets; getDateByPattern gives any
	 * other pattern the time-clearing branch.
	 */
	public static final String YEAR = "yyyy";
	public static final String MONTH = "yyyy-MM";
	protected static final String LEFT_PR = "(";
	protected static final String RIGHT_PR = ")";	
	protected static final String LEFT_SQ_PR = "[";
	protected static final String RIGHT_SQ_PR = "]";
	protected static final String OBJECT = "#";
	protected static final String RUN_IF = "runOperationIf(";
	protected static final String COMMA = ",";
	/**
	 * A date constant may use this keyword, optionally followed by +days or -days.
	 */
	protected static final String DATE_NOW = "now";
	/**
	 * Sentinel constants that parseString turns into null and the empty string before any type
	 * conversion.
	 */
	protected static final String NULL_STRING = "N_U_L_L";
	protected static final String EMPTY_STRING = "E_M_P_T_Y";
	
	
	/**
	 * Data loader for literals, which will call given method to resolve it's value
	 */
	private ErrandInfoParamValueLoader dataLoader;	
	
	public Expression parse(String expressionInParam, ErrandInfo errandInfo) {
		StringBuilder expressionStringBuilder = new StringBuilder(StringUtil.trim(expressionInParam));

		// parseRunIf reads this loader, so parse must run for the current errand before the
		// recursive parsing methods.
		this.dataLoader = new ErrandInfoParamValueLoader(errandInfo);
		return parsePR(expressionStringBuilder, errandInfo);
	}
	
	/**
	 * Parse expression in brackets. Expression has always left and right literals. Operators are nested
	 * to the right, so "expr1 && expr2 && expr3" becomes:
	 * 
	 * expr1   &&
	 *       expr2 expr3
	 */
	protected Expression parsePR(StringBuilder expressionStringBuilder, ErrandInfo errandInfo) {
		Expression resultExpression = null;
		String expressionString = null;
		
		//
		// Bracketed sub-expression is parsed recursively
		//
		if (expressionStringBuilder.toString().startsWith(LEFT_PR)) {
			expressionStringBuilder.delete(0, LEFT_PR.length());
			resultExpression = parsePR(expressionStringBuilder, errandInfo);
			// The recursive call stops at the matching right bracket without consuming it, so that
			// bracket is removed here once the call returns.
			expressionStringBuilder.delete(0, RIGHT_PR.length());
		} else if (expressionStringBuilder.toString().startsWith(RUN_IF)) {
			// Parameters of runOperationIf end at the first right bracket
			int indexOfRunIfEnd = expressionStringBuilder.indexOf(RIGHT_PR);			
			expressionString = expressionStringBuilder.substring(RUN_IF.length(), indexOfRunIfEnd);
			// The parameters and the bracket are removed together, so no parameter may itself
			// contain a right bracket.
			expressionStringBuilder.delete(0, indexOfRunIfEnd + RIGHT_PR.length());
			resultExpression = parseRunIf(expressionString);
		}
		
		// An operator must follow, otherwise parsing ends
		if (expressionStringBuilder.length() != 0 && !expressionStringBuilder.toString().startsWith(RIGHT_PR)) {
			// Tokens are matched at the start of the buffer with no whitespace skipping, so
			// anything other than && or || here is a syntax error.
			if (!(expressionStringBuilder.toString().startsWith(Expression.Operator.AND.getStringRep()) || expressionStringBuilder.toString().startsWith(Expression.Operator.OR.getStringRep()))) {
				throw new BusinessLogicException("Cannot parse the expression [" + expressionStringBuilder.toString() + "]: Wrong syntax on case type: [" + errandInfo.getErrandTypeId() + "]!");
			}
			
			Expression nodeExpression = new Expression();
			if (expressionStringBuilder.toString().startsWith(Expression.Operator.AND.getStringRep())) {
				expressionStringBuilder.delete(0, Expression.Operator.AND.getStringRep().length());
				nodeExpression.setOperator(Expression.Operator.AND);				
			} else if (expressionStringBuilder.toString().startsWith(Expression.Operator.OR.getStringRep())) {
				expressionStringBuilder.delete(0, Expression.Operator.OR.getStringRep().length());
				nodeExpression.setOperator(Expression.Operator.OR);				
			}		
			
			nodeExpression.setLeftLiteral(resultExpression);
			// There is no precedence: the right side is parsed recursively, so "A&&B||C" becomes A
			// && (B || C), grouped to the right.
			nodeExpression.setRightLiteral(parsePR(expressionStringBuilder, errandInfo));		
			
			resultExpression = nodeExpression;
		}
		
		return resultExpression;		
	}
	
	// runOperationIf syntax: runOperationIf(leftParam,Type,operator[pattern],rightValue or #rightParam[,endOfInterval])
	protected Expression parseRunIf(String expressionString) {
		// Splitting on every comma puts the left parameter name at index 0, the type of both
		// literals at 1, the operator with an optional [pattern] at 2, the right constant or #name
		// at 3 and the interval end at 4, so no parameter may itself contain a comma.
		String[] params = expressionString.split(COMMA);
		try {
			Expression expression = new Expression();				
			expression.setOperator(parseOperator(params[2]));
			Literal leftLiteral = Literal.getInstance(params[1]);
			leftLiteral.setLiteralName(params[0]);
			leftLiteral.setLiteralValue(dataLoader.getParamValue(leftLiteral.getLiteralType(), leftLiteral.getLiteralName()));
			// The right literal uses the same type parameter as the left, which keeps both sides
			// of the comparison the same class for evaluate.
			Literal rightLiteral = Literal.getInstance(params[1]);
			rightLiteral.setLiteralName(params[3]);
			if (params[3].startsWith(OBJECT)) {
				// Right one is object, so need set by ErrandInfoParamValueLoader
				rightLiteral.setLiteralValue(dataLoader.getParamValue(rightLiteral.getLiteralType(), rightLiteral.getLiteralName().substring(OBJECT.length())));
			} else {
				// Right one is just string, so parse as other types
				rightLiteral.setLiteralValue(parseString(rightLiteral.getLiteralType(), rightLiteral.getLiteralName()));				
			}
			
			if (expression.getOperator().isIntervalOperator()) {
				// Only interval operators read params[4]; a missing parameter raises an index
				// error that the catch below wraps.
				rightLiteral.setEndIntervalValue(parseString(rightLiteral.getLiteralType(), params[4]));
			}

			// If operator has pattern, then need to set date by passed pattern 
			if (expression.getOperator().isPatternUsingOperator()) {
				// Only the date operators use patterns, so both values are cast to Date and passed
				// through getDateByPattern with the same pattern; for example, isBefore[yyyy-MM]
				// takes the MONTH branch for both sides.
				leftLiteral.setLiteralValue(getDateByPattern((Date) leftLiteral.getValue(), parsePattern(params[2])));
				rightLiteral.setLiteralValue(getDateByPattern((Date) rightLiteral.getValue(), parsePattern(params[2])));
			}
			
			expression.setLeftLiteral(leftLiteral);
			expression.setRightLiteral(rightLiteral);
			
			return expression;
		} catch (Exception ex) {
			throw new BusinessLogicException(ex);
		}
	}
	
	private Expression.Operator parseOperator(String operatorString) {
		for (Expression.Operator o : Expression.Operator.values()) {
			// Operators are tried in declaration order, and prefix matching lets bracketed
			// patterns match; NOT_EQUAL is declared before LOWER_THEN, so "<>" resolves to
			// NOT_EQUAL rather than "<".
			if (o.getStringRep().equals(operatorString) || operatorString.startsWith(o.getStringRep())) {
				return o;
			}
		}
		
		throw new BusinessLogicException("Unknown operator {0}", operatorString);		
}
	
	public <T> T parseString(Class<T> classType, String valueString) {
		// The sentinels are checked before the type, so E_M_P_T_Y yields an empty String whatever
		// class is requested; an unparsable number throws, and an unhandled class returns null.
		if (valueString.equals(NULL_STRING)) {
			return null;
		} else if (valueString.equals(EMPTY_STRING)) {
			return (T)"";
		} else if (String.class.equals(classType)) {
			return (T) valueString;
		} else if (Integer.class.equals(classType)) {
			return (T) Integer.valueOf(valueString);
		} else if (Long.class.equals(classType)){
			return (T) Long.valueOf(valueString);
		} else if (Boolean.class.equals(classType)) {
			return (T) Boolean.valueOf(valueString);
		} else if (Float.class.equals(classType)){
			return (T) Float.valueOf(valueString);
		} else if (Date.class.equals(classType)) {
			return (T) parseDate(valueString);
		} else {
			return null;
		}		
	}

	/**
	 * Supports only simple formats - either a simple date or now, now+days, now-days
	 */
	private Date parseDate(String dateString) {		
		StringBuilder dateSB = new StringBuilder(dateString);
		Date parsedDate = null;
		if (dateSB.indexOf(DATE_NOW) < 0) {
			// Without the now keyword, the whole string goes to DateUtil.parseSimpleDate.
			parsedDate = DateUtil.parseSimpleDate(dateString);
		} else {
			parsedDate = DateUtil.getNow();
			// The time of day is cleared before any day offset is applied.
			parsedDate = DateUtil.nullTime(parsedDate);
			if (dateSB.length() == DATE_NOW.length()) {
				// means that no further parsing required				
			} else {
				int indexOfNow = dateSB.indexOf(DATE_NOW);
				int daysToAdd = 0;
				
				// For "now+5", removing now leaves "+5" and removing the plus leaves "5", so
				// daysToAdd becomes 5; "now-3" likewise gives -3.
				if (dateSB.indexOf(Expression.Operator.PLUS.getStringRep()) >= 0) {
					dateSB.delete(indexOfNow, indexOfNow + DATE_NOW.length());
					int indexOfOperator = dateSB.indexOf(Expression.Operator.PLUS.getStringRep());
					dateSB.delete(indexOfOperator, indexOfOperator + Expression.Operator.PLUS.getStringRep().length());
					daysToAdd += Integer.parseInt(dateSB.toString()); 
				} else if (dateString.contains(Expression.Operator.MINUS.getStringRep())) {
					dateSB.delete(indexOfNow, indexOfNow + DATE_NOW.length());
					int indexOfOperator = dateSB.indexOf(Expression.Operator.MINUS.getStringRep());
					dateSB.delete(indexOfOperator, indexOfOperator + Expression.Operator.MINUS.getStringRep().length());
					daysToAdd -= Integer.parseInt(dateSB.toString());					
				}
			
				// Add days if required
				if (daysToAdd != 0) {
					parsedDate = DateUtil.rollDays(parsedDate, daysToAdd);
				} 
			}
		}
		
		return parsedDate;
	}
	
	private String parsePattern(String operatorString) {	
		// Returns the text between the first square brackets, so "isBefore[yyyy]" gives "yyyy".
		return operatorString.substring(operatorString.indexOf(LEFT_SQ_PR) + 1, operatorString.indexOf(RIGHT_SQ_PR));
	}
	
	public Date getDateByPattern(Date date, String pattern) {
		// The comparison ignores case, so "YYYY" also selects the YEAR branch; an unrecognised
		// pattern such as "dd" reaches the final branch, which only clears the time.
		if (YEAR.equalsIgnoreCase(pattern)) {
			return DateUtil.setToFirstMonthOfTheYear(date);
		} else if (MONTH.equalsIgnoreCase(pattern)) {
			return DateUtil.setToFirstDayOfTheMonth(date);
		} else {
			return DateUtil.nullTime(date);
		}
	}
}
