/*
 * Lets an adapter report row taps and list changes back to the screen that owns it.
 */
package app.listener;

/**
 * Row actions of the adapters: a tap on a row, and a change of the adapter's list (a row removed).
 */
public interface ItemActionListener {
    void onClick(int position);

    void onDataChanged();
}
