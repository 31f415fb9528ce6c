package com.umeng.socialize;

/** Stand-in for Umeng share's settings. */
public class Config {
    public static boolean DEBUG = false;
}
