/*
 * Declares an empty reminder type with no fields or methods.
 */
package com.dornera.insurance.moder.remind;

public class SysRemind {
}
