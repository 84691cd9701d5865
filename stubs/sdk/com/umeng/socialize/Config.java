package com.umeng.socialize;

/**
 * Stand-in for Umeng share's settings (not served by any registry).
 */
public class Config {

    public static String REDIRECT_URL = "";
}
