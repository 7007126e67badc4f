/*
 * Runnable posted by OrderByNameHolder's debounced click; when it runs, it clears that holder's
 * pending flag so the next click is forwarded again.
 */
package com.norrevik.fabikds.holder;

class ResetFlagRunnable implements Runnable {
    final OrderByNameHolder orderByNameHolder;

    ResetFlagRunnable(OrderByNameHolder orderByNameHolder) {
        this.orderByNameHolder = orderByNameHolder;
    }

    @Override
    public void run() {
        this.orderByNameHolder.pending = false;
    }
}
