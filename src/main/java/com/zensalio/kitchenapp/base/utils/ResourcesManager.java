package com.zensalio.kitchenapp.base.utils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Utility checks on resource addresses.
 */
public class ResourcesManager {

    /**
     * Syntactic check only, no connection is made: a well-formed URL with a protocol and a host.
     */
    public static boolean isValidURL(String url) {
        if (url == null) {
            return false;
        }
        try {
            URL u = new URL(url);
            u.toURI();
            return u.getHost() != null && !u.getHost().isEmpty();
        } catch (MalformedURLException | URISyntaxException e) {
            return false;
        }
    }
}
