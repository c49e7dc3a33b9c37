package com.obledor.goat.test;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
