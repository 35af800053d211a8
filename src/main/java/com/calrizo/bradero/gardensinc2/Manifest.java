/*
 * Holds a permission name constant inside a nested permission class.
 */
package com.calrizo.bradero.gardensinc2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.test.test.permission.C2D_MESSAGE";
    }
}
