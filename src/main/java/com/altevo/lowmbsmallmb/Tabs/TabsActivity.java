/*
 * Lists the open tabs and handles adding, closing and selecting one. Each action edits the shared
 * MyApplication.tabs list and static fields of BrowserActivity: newTabRequested, pendingUrl,
 * closedTabIds, sessions and newSessionAdded. Most actions then finish the activity, leaving their
 * request in those fields. A banner chosen by AdConfig is shown under the list.
 */
package com.altevo.lowmbsmallmb.Tabs;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.altevo.lowmbsmallmb.BrowserActivity;
import com.altevo.lowmbsmallmb.BrowserSession;
import com.altevo.lowmbsmallmb.Utils.AdConfig;
import com.altevo.lowmbsmallmb.Utils.AdManager;
import com.altevo.lowmbsmallmb.Utils.AppLovinAdManager;
import com.altevo.lowmbsmallmb.Utils.FacebookAdManager;
import com.altevo.lowmbsmallmb.Utils.MyApplication;

import org.altevo.lowmbsmallmb.R;

public class TabsActivity extends AppCompatActivity {

    private FloatingActionButton addTabButton;
    private RecyclerView tabsRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private TabAdapter adapter;

    /**
     * Adding a tab only records the request and the new-tab URL in static fields and closes this
     * screen; no Tab is created here.
     */
    private void onAddTabClicked(View view){
        BrowserActivity.newTabRequested = true;
        BrowserActivity.pendingUrl = getString(R.string.new_tab_url);
        finish();
    }

    /**
     * When adStatus is anything other than "on" (case-insensitive), the banner area is hidden.
     * Otherwise bannerType picks the network, and an unknown type leaves the area as it is.
     */
    public void showBanner(){
        if (!AdConfig.adStatus.equalsIgnoreCase("on"))
            findViewById(R.id.rlBanner).setVisibility(View.INVISIBLE);
        else if (AdConfig.bannerType.equalsIgnoreCase("admob"))
            AdManager.getInstance().loadBanner(this);
        else if (AdConfig.bannerType.equalsIgnoreCase("applovin"))
            AppLovinAdManager.getInstance().loadBanner(this);
        else if (AdConfig.bannerType.equalsIgnoreCase("facebook"))
            FacebookAdManager.getInstance().loadBanner(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);

        addTabButton = findViewById(R.id.btAddTab);
        tabsRecycler = findViewById(R.id.tabsView);

        addTabButton.setOnClickListener(this::onAddTabClicked);

        getSupportActionBar().setTitle(getResources().getString(R.string.tabs));

        layoutManager = new LinearLayoutManager(this);
        // The adapter gets MyApplication.tabs itself, so the callbacks below change the very list
        // the adapter shows.
        adapter = new TabAdapter(MyApplication.tabs, this);

        tabsRecycler.setLayoutManager(layoutManager);
        tabsRecycler.setAdapter(adapter);

        adapter.setOnTabActionListener(new TabAdapter.TabActionListener() {
            @Override
            public void onTabClosed(int tabIndex) {
                // Sekmeyi kapat ve kimliğini kapatılan sekmeler yığınına ekle.
                Tab removedTab = MyApplication.tabs.remove(tabIndex);
                // The removed tab's id is kept on BrowserActivity.closedTabIds, and the shortened
                // list is saved at once.
                BrowserActivity.closedTabIds.push(removedTab.getId());
                MyApplication.getInstance().saveTabs();


                // With tabs left, the row is removed in place. Closing the last tab instead
                // requests a fresh new-tab page and leaves, so the list is not shown empty.
                if (MyApplication.tabs.size() > 0){
                    // Eğer açık sekme kalmışsa recycler'da kaldır.
                    adapter.notifyItemRemoved(tabIndex);
                }
                else {
                    // Hiç açık sekme kalmamış.
                    // Yeni sekme iste ve bitir.
                    BrowserActivity.newTabRequested = true;
                    BrowserActivity.pendingUrl = getString(R.string.new_tab_url);
                    finish();
                }
            }

            @Override
            public void onTabSelected(int tabIndex) {
                // Seçilen sekmeyi öne al ve aktiviteyi bitir.
                Tab tab = MyApplication.tabs.get(tabIndex);
                // Moving the tab to index 0 makes it first; with 3 tabs, selecting index 2 gives
                // the order [2, 0, 1].
                MyApplication.tabs.remove(tabIndex);
                MyApplication.tabs.add(0, tab);

                boolean found = false;
                // The session whose tab id matches is moved to the front too, so the selected tab
                // and its session both sit at index 0; the loop stops at the first match.
                for (int i = 0; i < BrowserActivity.sessions.size(); i++) {
                    BrowserSession browserSession = BrowserActivity.sessions.get(i);
                    if (browserSession.getTabId().equals(tab.getId())){
                        BrowserActivity.sessions.remove(i);
                        BrowserActivity.sessions.add(0, browserSession);
                        found = true;
                        break;
                    }
                }
                if (!found){
                    // Sekmeye ait oturum yoksa yeni oturum oluştur.
                    BrowserActivity.newSessionAdded = true;
                    BrowserActivity.sessions.add(0, new BrowserSession());
                }

                TabsActivity.this.finish();
            }
        });

        showBanner();
    }
}
