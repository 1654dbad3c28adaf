package cn.jalvetix.trainfinder;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
