/*
 * Exposes one permission tag string as a constant through the nested permission class.
 */
package com.rentatix.blackbox;

public final class Manifest {
    /** Permission tag declarations */
    public static final class permission {
        public static final String INTERNAL = "com.rentatix.blackbox.permission.INTERNAL";
    }
}
