/*
 * Field-only annotation kept at runtime, so reflection can read each field's type name, length,
 * nullability and primary-key flag.
 */
package com.syvonia.objectMapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//POJO和数据库字段的映射
@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ObjectMapping {
	/**
	 * A class name held as text, not a Class object.
	 */
	String type() default "java.lang.String"; // 定义注解返回类型默认为String
	int length() default 0; // 用以记录field的数据库长度
	boolean nullable() default false; // 用以记录对应field的数据库是否可为空
	boolean isprimary() default false; // 用以记录对应field的数据库是否为主键
}
