/*
 * Holds a title and a URL with a visit time in milliseconds. The time is set when the entry is
 * made and renewed by updateTimestamp.
 */
package com.altevo.lowmbsmallmb.History;

/**
 * One visited page: its title, its URL and the time of its last visit.
 */
public class HistoryEntry {
    private String title;
    private String url;
    private long timestamp;

    public HistoryEntry(String title, String url){
        this.title = title;
        this.url = url;
        updateTimestamp();
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void updateTimestamp(){
        // Wall-clock milliseconds; a later visit overwrites the earlier time.
        timestamp = System.currentTimeMillis();
    }
}
