/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixlario.wordscramble;

public class Utils
{
}
