package com.calnovan.emo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
