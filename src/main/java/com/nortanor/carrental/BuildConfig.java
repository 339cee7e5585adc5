package com.nortanor.carrental;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
