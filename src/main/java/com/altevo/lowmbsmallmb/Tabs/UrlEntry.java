/*
 * Holds one history URL, the element of a tab's navigation stacks.
 */
package com.altevo.lowmbsmallmb.Tabs;

public class UrlEntry {
    private String url;
    public UrlEntry(String url){
        this.url = url;
    }
    public String getUrl() {
        return url;
    }
}
