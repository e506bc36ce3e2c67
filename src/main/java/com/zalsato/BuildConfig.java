package com.zalsato;

public final class BuildConfig
{
    public static final boolean DEBUG=false;
    public static final String APPLICATION_ID="com.zalsato.bospulsa";
    public static final String BUILD_TYPE="release";
    public static final String FLAVOR="bos_pulsa";
    public static final int VERSION_CODE=55;
    public static final String VERSION_NAME="3.2";
}
