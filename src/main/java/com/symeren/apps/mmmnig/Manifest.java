/*
 * Holds this package's own C2D_MESSAGE permission name as a constant.
 */
package com.symeren.apps.mmmnig;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.symeren.apps.mmmnig.permission.C2D_MESSAGE";
  }
}
