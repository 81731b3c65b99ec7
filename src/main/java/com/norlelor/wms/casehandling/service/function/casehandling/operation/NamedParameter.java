package com.norlelor.wms.casehandling.service.function.casehandling.operation;

/**
 * Enum used by case operations. Each operation can implement this interface, e.g.<p>
 * 
 * public class GetSimpleCaseDataOperation{
 *   public enum Parameter implements NamedParameter {
 *     CASETYPE
 *   }
 *   ...
 *   String type = getParameter(GetSimpleCaseDataOperation.Parameter.CASETYPE)
 * }
 *
 */
public interface NamedParameter {
	/**
	 * Enum constants satisfy this through Enum.name(), so an enum needs no body.
	 */
	String name();
}
