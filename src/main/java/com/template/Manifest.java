/*
 * Holds one permission name, C2D_MESSAGE, as a string constant.
 */
package com.template;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.example.imagenesyfrasescumpleanos.permission.C2D_MESSAGE";
  }
}
