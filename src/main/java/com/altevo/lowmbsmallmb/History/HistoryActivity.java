/*
 * Lists MyApplication.history two lines per row, title over URL. A tap stores the chosen URL in
 * BrowserActivity's static request fields and finishes, and BrowserActivity loads it in its front
 * tab on its next resume.
 */
package com.altevo.lowmbsmallmb.History;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.altevo.lowmbsmallmb.BrowserActivity;
import com.altevo.lowmbsmallmb.Utils.MyApplication;

/**
 * Lists the visited pages, newest first. A chosen page is handed to BrowserActivity, which loads
 * it in the current tab.
 */
public class HistoryActivity extends AppCompatActivity {

    private void onEntryClicked(AdapterView<?> parent, View view, int position, long id){
        // position indexes the same shared list the adapter shows, so the tapped row and the entry
        // read agree while that list is unchanged.
        BrowserActivity.pendingUrl = MyApplication.history.get(position).getUrl();
        BrowserActivity.urlRequested = true;
        BrowserActivity.welcomeClosed = true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView historyList = new ListView(this);
        // The adapter shows the shared list itself, not a copy.
        historyList.setAdapter(new ArrayAdapter<HistoryEntry>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, MyApplication.history) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates a row or reuses one; only its two texts are replaced,
                // because the stock adapter would put toString into text1 alone.
                View row = super.getView(position, convertView, parent);
                HistoryEntry entry = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(entry.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(entry.getUrl());
                return row;
            }
        });
        historyList.setOnItemClickListener(this::onEntryClicked);
        setContentView(historyList);
    }
}
