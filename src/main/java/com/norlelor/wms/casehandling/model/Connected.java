/*
 * Runtime-retained method annotation that names a single class through value(), so reflection can
 * read it.
 */
package com.norlelor.wms.casehandling.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Inherited
public @interface Connected {

    Class<?> value();
}
