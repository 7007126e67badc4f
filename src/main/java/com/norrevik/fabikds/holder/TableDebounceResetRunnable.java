/*
 * Clears the holder's pending flag, re-enabling detail clicks, when run after the one-second
 * delay.
 */
package com.norrevik.fabikds.holder;

class TableDebounceResetRunnable implements Runnable {
    final OrderByTableHolder holder;
    TableDebounceResetRunnable(OrderByTableHolder holder) { this.holder = holder; }
    @Override public void run() { holder.pending = false; }
}
