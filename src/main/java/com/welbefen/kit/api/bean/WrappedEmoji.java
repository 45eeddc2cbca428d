/*
 * Bundles an emoji, its group, the group's emojis and store data in public fields. Any of them may
 * be null, since nothing here sets them.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An emoji together with its group, the group's emojis and, for a store pack, what the store
 * says about it (state and price in points).
 */
public class WrappedEmoji implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Read and written directly; nothing checks that mEmoji belongs to mGroup or appears in
     * mEmojiList.
     */
    public Emoji mEmoji;
    public EmojiGroup mGroup;
    public List<Emoji> mEmojiList;
    public Production mProduction;

    /** A sticker pack as the store offers it. */
    public static class Production implements Serializable {

        private static final long serialVersionUID = 1L;

        private int groupState;
        /**
         * Stays 0 when unset, so it reads the same as a price of 0.
         */
        private int integral;

        public int getGroupState() {
            return groupState;
        }

        public void setGroupState(int groupState) {
            this.groupState = groupState;
        }

        public int getIntegral() {
            return integral;
        }

        public void setIntegral(int integral) {
            this.integral = integral;
        }
    }
}
