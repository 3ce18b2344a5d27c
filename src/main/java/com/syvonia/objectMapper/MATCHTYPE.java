/*
 * Seven constants, with ordinals from 0 for is to 6 for notEquels.
 */
package com.syvonia.objectMapper;

//数据库匹配检索条件
public enum MATCHTYPE {
	is,
	like,
	lessThan,
	lessThanEques,
	greaterThan,
	greaterThanEquals,
	notEquels,
}
