/*
 * A runtime method annotation listing view ids. ViewInjectUtils calls the annotated method with
 * the clicked View for each id it finds in the layout.
 */
package com.mellerex.libs.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 这些id的控件点击时调用所注解的onClick(View)方法 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
	int[] value();
}
