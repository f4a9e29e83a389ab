/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalsatra.hymusicsdk.util;

public class UserRegister {
}
