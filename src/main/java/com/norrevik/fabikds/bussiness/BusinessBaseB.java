/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.norrevik.fabikds.bussiness;

public abstract class BusinessBaseB {
}
