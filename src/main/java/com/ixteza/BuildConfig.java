package com.ixteza;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
