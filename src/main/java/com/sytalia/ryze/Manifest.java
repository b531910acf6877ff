package com.sytalia.ryze;

/** Wrapper class that exposes the Manifest attributes. */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name string; code that checks or requests this permission must use exactly
         * this value.
         */
        public static final String C2D_MESSAGE = "com.sytalia.ryze.tokyo.permission.C2D_MESSAGE";
    }
}
