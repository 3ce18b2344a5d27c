/*
 * Declares two constants, and and or, whose ordinal() values are 0 and 1.
 */
package com.syvonia.objectMapper;

public enum JOINTYPE{
	and,
	or;
}
