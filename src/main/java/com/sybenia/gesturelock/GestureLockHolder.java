/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package com.sybenia.gesturelock;

public final class GestureLockHolder {
}
