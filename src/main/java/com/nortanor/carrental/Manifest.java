/*
 * Exposes the app's custom message permission name as a compile-time string constant.
 */
package com.nortanor.carrental;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.nortanor.carrental.permission.JPUSH_MESSAGE" ;
    }
}
