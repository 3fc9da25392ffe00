/*
 * Four public strings: title, URL, image URL and summary.
 */
package com.vi.node;

public class TextBundle {

    public String title;
    public String url;
    public String imageUrl;
    public String summary;

}
