package com.norrevik.fabikds.fragment.dialog;

import com.norrevik.fabikds.holder.ReturnDetailHolder;

/**
 * No-op listener implementation passed to the adapter in dialogs.
 */
public final class NoOpSelectionListener implements ReturnDetailHolder.ReturnDetailListener {
}
