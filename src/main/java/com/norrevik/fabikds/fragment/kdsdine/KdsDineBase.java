/*
 * Declares an empty abstract class with no members or behaviour.
 */
package com.norrevik.fabikds.fragment.kdsdine;

public abstract class KdsDineBase {
}
