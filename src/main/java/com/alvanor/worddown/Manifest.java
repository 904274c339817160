/*
 * Holds one permission name string, scoped under this package's namespace.
 */
package com.alvanor.worddown;

public final class Manifest { 
 public static final class permission { 
  public final static String C2D_MESSAGE = "com.alvanor.worddown.permission.C2D_MESSAGE";
}
}
