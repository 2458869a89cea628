/*
 * Holds one browser tab's id, title, URL, favicon, loading flag and navigation history, kept as a
 * back stack, a current entry and a forward stack of UrlEntry values. loadHistory rebuilds all
 * three from a WebView back/forward list. saveHistorySnapshot copies that list into a plain array
 * with its current index. restoreHistorySnapshot later pushes that copy onto the existing stacks
 * and drops it, so a save must come before a restore. Tabs are written out by
 * MyApplication.saveTabs, which notifyChanged calls.
 */
package com.altevo.lowmbsmallmb.Tabs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.altevo.lowmbsmallmb.Utils.MyApplication;

import java.util.ArrayList;
import java.util.Stack;
import java.util.UUID;

import org.altevo.lowmbsmallmb.R;

public class Tab {

    /**
     * Random UUID string set once in the constructor; TabsActivity matches it against session tab
     * ids and pushes it onto the closed-tab stack when the tab is closed.
     */
    private String id;
    private Stack<UrlEntry> backStack;
    private Stack<UrlEntry> forwardStack;
    private UrlEntry currentEntry;
    private String title;
    private String url;
    // Not saved: a tab read back gets the default favicon from its constructor.
    private transient Bitmap favicon;
    /**
     * True only while favicon is the bundled app icon; TabAdapter tints the icon in that case.
     */
    private transient boolean usingDefaultFavicon;
    private boolean loading;

    // Saved history snapshot and its current index
    private ArrayList<UrlEntry> historySnapshot;
    /**
     * Position of the current page within historySnapshot; clearHistorySnapshot sets it to -1.
     */
    private int snapshotIndex;

    private void generateId(){
        id = UUID.randomUUID().toString();
    }

    public void clearHistorySnapshot(){
        historySnapshot = null;
        snapshotIndex = -1;
    }

    public Stack<UrlEntry> getBackStack() {
        return backStack;
    }

    public UrlEntry getCurrentEntry() {
        return currentEntry;
    }

    public Bitmap getFavicon() {
        return favicon;
    }

    public Stack<UrlEntry> getForwardStack() {
        return forwardStack;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl(){
        return url;
    }


    public String getId() {
        return id;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isUsingDefaultFavicon() {
        return usingDefaultFavicon;
    }

    /**
     * Entries before snapshotIndex go onto the back stack oldest first, so the newest lands on
     * top. Entries after it are pushed newest first, so the nearest forward page lands on top.
     * With 4 entries and index 1, back holds [0], current is 1, and forward gets 3 then 2, with 2
     * on top. Both stacks must already exist, because they are added to rather than replaced.
     */
    public void restoreHistorySnapshot(){
        if (historySnapshot == null)
            return;
        currentEntry = historySnapshot.get(snapshotIndex);
        // Geri yığınını güncelle
        for (int i = 0; i < snapshotIndex; i++){
            backStack.push(historySnapshot.get(i));
        }
        // İleri yığınını güncelle
        for (int i = historySnapshot.size() - 1; i > snapshotIndex; i--){
            forwardStack.push(historySnapshot.get(i));
        }

        // Dropping the snapshot makes a second call do nothing until saveHistorySnapshot runs
        // again.
        clearHistorySnapshot();
    }

    /**
     * Pushes every WebView history item from last to first, so the list's first item ends on top
     * of the forward stack; nothing is cleared beforehand.
     */
    public void loadForwardHistory(WebBackForwardList navigationHistory){
        // Webview'de okuyabildiğimiz kadar geçmişi ekle.
        WebHistoryItem historyItem;
        for (int i = navigationHistory.getSize() - 1; i >= 0; i--){
            historyItem = navigationHistory.getItemAtIndex(i);
            forwardStack.push(new UrlEntry(historyItem.getUrl()));
        }
    }

    public void setLoading(boolean loading){
        this.loading = loading;
    }

    public void saveHistorySnapshot(WebBackForwardList historyList){
        // Geçmişin kopyasını oluştur.
        historySnapshot = new ArrayList<>();
        // The index is read from the same list as the copied items, so it points into the copy
        // built below.
        snapshotIndex = historyList.getCurrentIndex();
        for (int i=0; i < historyList.getSize(); i++){
            historySnapshot.add(new UrlEntry(historyList.getItemAtIndex(i).getUrl()));
        }
    }

    public void setCurrentEntry(UrlEntry currentEntry) {
        this.currentEntry = currentEntry;
    }

    /**
     * Decodes the app icon from resources on every call; this is also what a null favicon falls
     * back to.
     */
    public void setDefaultFavicon(){
        Resources resources = MyApplication.getInstance().getResources();
        favicon = BitmapFactory.decodeResource(resources, R.drawable.icon_app);
        usingDefaultFavicon = true;
    }

    /**
     * A null icon is replaced by the default one rather than stored, so favicon is not set to null
     * here.
     */
    public void setFavicon(Bitmap favicon){
        if (favicon == null){
            setDefaultFavicon();
            return;
        }
        this.favicon = favicon;
        usingDefaultFavicon = false;
    }

    /**
     * Replaces both stacks and fills them around the WebView list's current index. For 5 items at
     * index 2, items 0 and 1 go on the back stack with 1 on top. Item 2 becomes currentEntry.
     * Items 4 then 3 are pushed forward, so 3 is on top. Popping either stack thus gives the
     * adjacent page.
     */
    public void loadHistory(WebBackForwardList navigationHistory){
        backStack = new Stack<UrlEntry>();
        forwardStack = new Stack<UrlEntry>();
        int activeIndex = navigationHistory.getCurrentIndex();
        WebHistoryItem historyItem = null;

        for (int i = 0; i < activeIndex; i++){
            historyItem = navigationHistory.getItemAtIndex(i);
            backStack.push(new UrlEntry(historyItem.getUrl()));
        }
        // Mevcut geçmişi oluştur.
        currentEntry = new UrlEntry(navigationHistory.getItemAtIndex(activeIndex).getUrl());
        // İleri yığınını yükle
        for (int i = navigationHistory.getSize() - 1; i > activeIndex; i--){
            historyItem = navigationHistory.getItemAtIndex(i);
            forwardStack.push(new UrlEntry(historyItem.getUrl()));
        }
    }

    /**
     * Saves the tabs, so that the change outlives a restart.
     */
    public void notifyChanged(){
        MyApplication.getInstance().saveTabs();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gson also calls this no-argument constructor when reading saved tabs and then overwrites the
     * saved fields; a new tab starts with the empty-page title, the new-tab URL and the default
     * icon.
     */
    public Tab(){
        generateId();
        Resources res = MyApplication.getInstance().getResources();
        title = res.getString(R.string.empty_page);
        url = res.getString(R.string.new_tab_url);
        setDefaultFavicon();
    }
}
