/*
 * Reads the "favorites" preference, which is a JSON array stored as a string, and turns each
 * element into a list row. When no names are read, the list's empty view is shown instead.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import learn.ukulele.beginners.R;

/**
 * Lists the favourites saved under "favorites" as a JSON array of names, or a line saying that
 * there are none.
 */
public class FavoriteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        List<String> favorites = new ArrayList<>();
        try {
            String saved = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("favorites", "");
            // An unset or empty preference gives an empty array rather than a parse error. Text
            // that is not a JSON array throws, is printed, and leaves the list empty.
            JSONArray jsonArray = !saved.equals("") ? new JSONArray(saved) : new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                favorites.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListView favoritesList = findViewById(R.id.favoritesList);
        // With the empty view linked, the list swaps it in whenever the adapter has no rows, for
        // example for "[]".
        favoritesList.setEmptyView(findViewById(R.id.noFavorites));
        favoritesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, favorites));
    }
}
