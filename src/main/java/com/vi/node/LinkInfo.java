/*
 * Three public strings for a link: icon, title and target URL.
 */
package com.vi.node;

public class LinkInfo {

    public String icon;
    public String title;
    public String linkUrl;

}
