/*
 * Declares an empty final class with no fields or methods.
 */
package com.handmark.pulltorefresh.library.b;

public final class a_2 {}
