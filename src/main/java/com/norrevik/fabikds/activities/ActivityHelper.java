/*
 * Empty abstract class with no members, so it adds no behavior to any subclass.
 */
package com.norrevik.fabikds.activities;

public abstract class ActivityHelper {
}
