/*
 * Callback receiving the clicked position together with a type string chosen by the caller.
 */
package app.listener;

/**
 * Receives the clicks that PlaybackController.handleItemClick passes on.
 */
public interface ItemClickListener {
    void onClick(int position, String type);
}
