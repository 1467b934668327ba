package com.example.util;

/**
 * Server addresses. SERVER_URL is the one setting: the system property "server.url", or the backend
 * stand-in on this machine by default.
 */
public class Constant {

    public static final String SERVER_URL = System.getProperty("server.url", "https://localhost:8443/");

    public static final String SHORTS_URL = SERVER_URL + "api/shorts";
    public static final String CELEBRITY_LIST_URL = SERVER_URL + "api/celebrity_list";
}
