/*
 * Builds its list view in code rather than from a layout, fills it from the string array and turns
 * a tap into an intent for Player_mantra carrying three extras, all derived from the tapped
 * position.
 */
package com.solralor.mantrameditations;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: lists the titles of R.array.mantras; a tap on row n, counting from 1, opens
 * Player_mantra on mantra n.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Left package-visible; the tests tap its rows directly through Robolectric's shadow.
     */
    ListView lvMantras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lvMantras = new ListView(this);
        setContentView(lvMantras);
        final String[] mantras = getResources().getStringArray(R.array.mantras);
        lvMantras.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mantras));
        lvMantras.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, Player_mantra.class);
                intent.putExtra("title", mantras[position]);
                // Position is zero-based, so the third row (position 2) sends mantrais_3 as the
                // file name and "3" as rnumber.
                intent.putExtra("filename", "mantrais_" + (position + 1));
                intent.putExtra("rnumber", "" + (position + 1));
                startActivity(intent);
            }
        });
    }
}
