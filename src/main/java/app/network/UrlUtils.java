/*
 * Splits a URL string into its path and its scheme-plus-host part by plain string searching. Both
 * methods first reject null input with IllegalArgumentException and strings refused by
 * URLUtil.isValidUrl with MalformedURLException.
 */
package app.network;

import android.webkit.URLUtil;

import java.net.MalformedURLException;

public class UrlUtils {
    public static String getUrlPath(String link) throws MalformedURLException, IllegalArgumentException {
        if (link == null) {
            throw new IllegalArgumentException("Argument passed is null");
        }
        if (URLUtil.isValidUrl(link) == false) {
            throw new MalformedURLException("Invalid url passed");
        }
        String temp = new String(link);
        int index = temp.indexOf("://");
        if (index != -1) {
            temp = temp.substring(index + 3);
        }
        index = temp.indexOf('/');
        if (index != -1) {
            temp = temp.substring(index);
            //remove any leading '/' characters.
            temp = temp.replaceAll("^[/]+", "");
        } else {
            temp = "";
        }
        temp = temp.replaceAll("\\s", "");
        return temp;
    }

    public static String getUrlHost(String link) throws MalformedURLException, IllegalArgumentException {
        if (link == null) {
            throw new IllegalArgumentException("Argument passed is null");
        }
        if (URLUtil.isValidUrl(link) == false) {
            throw new MalformedURLException("Invalid url passed");
        }
        String temp = new String(link);
        String protocol = "";
        int index = temp.indexOf("://");
        if (index != -1) {
            protocol = temp.substring(0, index + 3);
            temp = temp.substring(index + 3);
            index = temp.indexOf('/');
            if (index != -1) {
                temp = temp.substring(0, index);
            }
        }
        return protocol + temp;
    }
}
