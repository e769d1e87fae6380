package com.fenrera.cha3;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
