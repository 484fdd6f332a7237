/*
 * A runtime field annotation holding a view id. ViewInjectUtils assigns the matching view to the
 * field, and leaves the field untouched if the view is absent.
 */
package com.mellerex.libs.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 按id注入的控件 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int value();
}
