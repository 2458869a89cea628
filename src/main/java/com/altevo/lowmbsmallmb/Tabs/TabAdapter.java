/*
 * Binds the shared tab list to RecyclerView rows that show the favicon, title and URL. Row taps
 * and close-button taps reach a TabActionListener as list positions. Each view holder captures the
 * listener it is given when it is created, so the listener should be set before rows are built.
 */
package com.altevo.lowmbsmallmb.Tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.altevo.lowmbsmallmb.R;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {
    private ArrayList<Tab> tabs;
    private TabActionListener listener;

    // TabsView
    private Context context;

    public static class TabViewHolder extends RecyclerView.ViewHolder {
        public ImageView favicon;
        public TextView titleView;
        public TextView urlView;
        public ImageView closeButton;

        /**
         * Reads the holder's adapter position at click time and ignores the click while the holder
         * has no position, such as during a removal animation.
         */
        private void handleTabClick(TabActionListener listener, View v){
            if (listener == null)
                return;
            int tabIndex = getAdapterPosition();
            if (tabIndex != RecyclerView.NO_POSITION)
                listener.onTabSelected(tabIndex);
        }

        /**
         * Same position check as a row tap, but reported to onTabClosed.
         */
        private void handleCloseClick(TabActionListener listener, View v){
            if (listener == null)
                return;
            int tabIndex = getAdapterPosition();
            if (tabIndex != RecyclerView.NO_POSITION)
                listener.onTabClosed(tabIndex);
        }

        /**
         * Both click handlers hold the listener passed here; with a null listener, taps do
         * nothing.
         */
        public TabViewHolder(View itemView, final TabActionListener listener) {
            super(itemView);
            favicon = itemView.findViewById(R.id.tabFavicon);
            titleView = itemView.findViewById(R.id.tabTitle);
            urlView = itemView.findViewById(R.id.tabUrl);
            closeButton = itemView.findViewById(R.id.btTabClose);

            itemView.setOnClickListener(item -> {
                handleTabClick(listener, item);
            });

            closeButton.setOnClickListener(btn -> {
               handleCloseClick(listener, btn);
            });
        }
    }

    @Override
    public TabAdapter.TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tab_item, parent, false);

        return new TabViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        Tab tab = tabs.get(position);

        holder.favicon.setImageBitmap(tab.getFavicon());

        // The default icon is tinted with colorFg and any tint is cleared otherwise, because a
        // recycled holder keeps the filter of the tab it showed before.
        if (tab.isUsingDefaultFavicon()){
            // Varsayılan favicon'u renklendir.
            holder.favicon.setColorFilter(ContextCompat.getColor(context, R.color.colorFg));
        }
        else {
            // Renk filtresini kaldır.
            holder.favicon.clearColorFilter();
        }


        String url = tab.getUrl();
        String shown_title = tab.getTitle();

        // A null or empty title falls back to the URL as the shown text.
        if (shown_title == null || shown_title.equals("")){
            shown_title = url;
        }

        // Blank and new-tab URLs always show the empty-page label, whatever title the tab has; the
        // URL line still shows the raw URL.
        switch (url){
            case "about:blank":
            case "browser://newtab":
                holder.titleView.setText(context.getString(R.string.empty_page));
                break;
            default:
                holder.titleView.setText(shown_title);
                break;
        }
        holder.urlView.setText(url);
    }

    /**
     * The list is held by reference, so removals made on MyApplication.tabs show up here and must
     * be followed by a notify call.
     */
    public TabAdapter(ArrayList<Tab> tabs, TabsActivity tabsActivity){
        this.tabs = tabs;
        this.context = tabsActivity;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public interface TabActionListener {
        public void onTabClosed(int position);
        public void onTabSelected(int position);
    }

    public void setOnTabActionListener(TabActionListener listener) {
        this.listener = listener;
    }
}
