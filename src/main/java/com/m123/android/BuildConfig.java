package com.m123.android;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.m123.cybermen.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cybermen";
  public static final int VERSION_CODE = 5297;
  public static final String VERSION_NAME = "20.69";
}
