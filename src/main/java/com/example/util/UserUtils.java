package com.example.util;

/**
 * Stand-in: sign-in is not part of this app, so nobody is ever signed in and the user id is empty.
 */
public class UserUtils {

    public static String getUserId() {
        return "";
    }
}
