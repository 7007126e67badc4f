/*
 * Clears the holder's pending flag, re-enabling select clicks after the one-second delay.
 */
package com.norrevik.fabikds.holder;

class TablePayDebounceResetRunnable implements Runnable {
    final OrderByTableHolder holder;
    TablePayDebounceResetRunnable(OrderByTableHolder holder) { this.holder = holder; }
    @Override public void run() { holder.pending = false; }
}
