/*
 * Lists every stored unlock record in a plain list, each row being the record's toString text,
 * queried once from the application database.
 */
package com.valtelix.intruderselfiealert.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.alert.UnlockRecord;

import com.valtelix.intruderselfiealert.ApplicationClass.MyApp;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * Lists the stored unlock records, newest first.
 */
public class UnlockLogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        // The query runs on the main thread during creation, sorted by the unlockTime column in
        // descending order, and the list is not updated afterwards.
        listView.setAdapter(new ArrayAdapter<UnlockRecord>(this, android.R.layout.simple_list_item_1,
                CupboardFactory.cupboard().withDatabase(MyApp.getInstance().database)
                        .query(UnlockRecord.class).orderBy("unlockTime desc").list()));
        setContentView(listView);
    }
}
