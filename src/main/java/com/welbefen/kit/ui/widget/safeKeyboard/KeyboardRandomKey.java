/*
 * Keeps one random order for each of three key sets: digits, letters and symbols. All three are
 * shuffled with one shared SecureRandom. The constructor draws the first orders, and shuffle()
 * replaces all three lists at once, so a caller that reads the getters afterwards sees the new
 * orders.
 */
package com.welbefen.kit.ui.widget.safeKeyboard;

import android.content.Context;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One shuffled order of the safe keyboard's keys. Giving the same instance to several
 * fields makes their keyboards show the same order; {@link #shuffle()} makes a new one.
 */
public class KeyboardRandomKey {

    static final String DIGITS = "1234567890";
    static final String LETTERS = "qwertyuiopasdfghjklzxcvbnm";
    static final String SYMBOLS = "!@#$%^&*()-_=+[]{};:'\",.<>/?\\|`~";

    private final SecureRandom random = new SecureRandom();
    private List<Character> digits;
    private List<Character> letters;
    private List<Character> symbols;

    public KeyboardRandomKey(Context context) {
        shuffle();
    }

    /**
     * Final because the constructor calls it. Each call builds new lists instead of reordering the
     * old ones, so a list a caller already holds keeps its previous order.
     */
    public final void shuffle() {
        digits = shuffled(DIGITS);
        letters = shuffled(LETTERS);
        symbols = shuffled(SYMBOLS);
    }

    /**
     * Copies each character of the string into a new list and shuffles it, so every character of
     * keys appears exactly once in the result.
     */
    private List<Character> shuffled(String keys) {
        List<Character> list = new ArrayList<>();
        for (char c : keys.toCharArray()) {
            list.add(c);
        }
        Collections.shuffle(list, random);
        return list;
    }

    /**
     * Returns the live list, not a copy, so a change made through it is seen by every holder of
     * this instance.
     */
    public List<Character> getDigits() {
        return digits;
    }

    public List<Character> getLetters() {
        return letters;
    }

    public List<Character> getSymbols() {
        return symbols;
    }
}
