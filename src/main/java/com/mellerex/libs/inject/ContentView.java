/*
 * A runtime class annotation holding a layout resource id, which ViewInjectUtils sets as the
 * content view or inflates.
 */
package com.mellerex.libs.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 界面的布局，由ViewInjectUtils设置 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
	int value();
}
