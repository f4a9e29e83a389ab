/*
 * Holds two public double arrays, x and y; with no constructor, both start null until a caller
 * assigns them.
 */
package com.dalsatra.hymusicsdk.tools;

public class Complex1D {
    public double x[];
    public double y[];
}
