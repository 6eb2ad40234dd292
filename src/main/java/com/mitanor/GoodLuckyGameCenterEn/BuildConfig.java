package com.mitanor.GoodLuckyGameCenterEn;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
