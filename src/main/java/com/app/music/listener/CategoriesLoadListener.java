/*
 * Both methods run on the main thread: onStart before the request, onEnd after it.
 */
package com.app.music.listener;

import java.util.ArrayList;

import com.app.music.item.Category;

/**
 * Reports a page request of CategoriesTask; status "1" is success.
 */
public interface CategoriesLoadListener {
    void onStart();

    void onEnd(String status, ArrayList<Category> categories);
}
