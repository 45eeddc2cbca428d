package com.welbefen.kit.ui.chat;

/**
 * Handed by the kit to the host's ChatStatesChangeListener.onInitHeaderView together with the
 * conversation whose header the host may fill.
 */
public interface ChatCallBack {
}
