// Stands in for xUtils 2's com.lidroid.xutils.db.annotation.Table: names a bean's table when it
// is not the bean's simple class name.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	/**
	 * No default here, unlike the empty name that xUtils 2 gives.
	 */
	String name();
}
