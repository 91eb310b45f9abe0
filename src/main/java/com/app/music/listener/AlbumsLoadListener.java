/*
 * Both methods run on the main thread: onStart before the request, onEnd after it.
 */
package com.app.music.listener;

import java.util.ArrayList;

import app.item.EqualizerChangeEvent;

/**
 * Reports a page request of AlbumsTask; status "1" is success.
 */
public interface AlbumsLoadListener {
    void onStart();

    void onEnd(String status, ArrayList<EqualizerChangeEvent> albums);
}
