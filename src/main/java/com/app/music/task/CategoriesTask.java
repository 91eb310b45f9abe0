/*
 * Fetches one category page on AsyncTask's worker thread, builds a Category for each element of
 * the "categories" array, and reports a status with the list to the listener on the main thread.
 * onStart runs before the request, and onEnd runs after it.
 */
package com.app.music.task;

import android.os.AsyncTask;

import com.app.music.item.Category;
import com.app.music.listener.CategoriesLoadListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.asynctask.ServerApi;

/**
 * Loads one page of the music server's categories: execute(AppState.URL_CATEGORIES + page).
 * Reports onEnd("1", categories), or onEnd("0", empty list) when the request fails.
 */
public class CategoriesTask extends AsyncTask<String, String, String> {

    private final CategoriesLoadListener listener;
    private final ArrayList<Category> categories = new ArrayList<>();

    public CategoriesTask(CategoriesLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // A missing "categories" key or an unreachable server throws, and the catch below
            // handles it.
            JSONArray array = ServerApi.fetch(urls[0]).getJSONArray("categories");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // optString gives "" for a missing key, so a row without an image still becomes a
                // Category and does not fail the page.
                categories.add(new Category(o.optString("id"), o.optString("name"), o.optString("image")));
            }
            return "1";
        } catch (Exception e) {
            // Rows parsed before a bad element are dropped, because getJSONObject throws on a
            // non-object, so a failure never reports a partial list.
            categories.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, categories);
    }
}
