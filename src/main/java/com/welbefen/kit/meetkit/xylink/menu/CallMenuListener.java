/*
 * Defines the integer action codes and the single callback that a call menu uses to report a
 * user's choice to its host. The caller picks one code and may attach a Bundle of extras or pass
 * null. In this document CallShareDialog sends ACTION_27 and ACTION_31 with a boolean flag in the
 * bundle, and sends ACTION_32, ACTION_41 and ACTION_54 with null.
 */
package com.welbefen.kit.meetkit.xylink.menu;

import android.os.Bundle;

/**
 * Interface fields are implicitly public static final int, so senders and receivers compare raw
 * ints. Nothing ties a code to a bundle layout except what the sender puts in it.
 */
public interface CallMenuListener {
    int ACTION_12 = 12;
    int ACTION_57 = 57;
    int ACTION_13 = 13;
    int ACTION_61 = 61;
    int ACTION_14 = 14;
    int ACTION_15 = 15;
    int ACTION_101 = 101;
    int ACTION_16 = 16;
    int ACTION_102 = 102;
    int ACTION_17 = 17;
    int ACTION_103 = 103;
    int ACTION_18 = 18;
    int ACTION_104 = 104;
    int ACTION_19 = 19;
    int ACTION_105 = 105;
    int ACTION_20 = 20;
    int ACTION_106 = 106;
    int ACTION_21 = 21;
    int ACTION_107 = 107;
    int ACTION_22 = 22;
    int ACTION_200 = 200;
    int ACTION_23 = 23;
    int ACTION_201 = 201;
    int ACTION_24 = 24;
    int ACTION_202 = 202;
    int ACTION_25 = 25;
    int ACTION_203 = 203;
    int ACTION_26 = 26;
    int ACTION_204 = 204;
    int ACTION_27 = 27;
    int ACTION_205 = 205;
    int ACTION_28 = 28;
    int ACTION_206 = 206;
    int ACTION_29 = 29;
    int ACTION_207 = 207;
    int ACTION_30 = 30;
    int ACTION_208 = 208;
    int ACTION_31 = 31;
    int ACTION_209 = 209;
    int ACTION_32 = 32;
    int ACTION_210 = 210;
    int ACTION_33 = 33;
    int ACTION_211 = 211;
    int ACTION_34 = 34;
    int ACTION_212 = 212;
    int ACTION_35 = 35;
    int ACTION_213 = 213;
    int ACTION_36 = 36;
    int ACTION_214 = 214;
    int ACTION_37 = 37;
    int ACTION_215 = 215;
    int ACTION_38 = 38;
    int ACTION_216 = 216;
    int ACTION_39 = 39;
    int ACTION_217 = 217;
    int ACTION_40 = 40;
    int ACTION_218 = 218;
    int ACTION_41 = 41;
    int ACTION_219 = 219;
    int ACTION_42 = 42;
    int ACTION_220 = 220;
    int ACTION_43 = 43;
    int ACTION_221 = 221;
    int ACTION_44 = 44;
    int ACTION_222 = 222;
    int ACTION_47 = 47;
    int ACTION_223 = 223;
    int ACTION_50 = 50;
    int ACTION_224 = 224;
    int ACTION_45 = 45;
    int ACTION_225 = 225;
    int ACTION_226 = 226;
    int ACTION_46 = 46;
    int ACTION_227 = 227;
    /**
     * Holds 57, the same value as ACTION_57, so a receiver cannot tell the two apart. A switch
     * that lists both as cases would not compile.
     */
    int ACTION_57_ALT = 57;
    int ACTION_228 = 228;
    int ACTION_58 = 58;
    int ACTION_229 = 229;
    int ACTION_0 = 0;
    int ACTION_59 = 59;
    int ACTION_230 = 230;
    int ACTION_1 = 1;
    int ACTION_62 = 62;
    int ACTION_231 = 231;
    int ACTION_2 = 2;
    int ACTION_48 = 48;
    int ACTION_232 = 232;
    int ACTION_3 = 3;
    int ACTION_49 = 49;
    int ACTION_233 = 233;
    int ACTION_4 = 4;
    /**
     * Holds 50, the same value as ACTION_50, so the same limit applies as for ACTION_57_ALT.
     */
    int ACTION_50_ALT = 50;
    int ACTION_234 = 234;
    int ACTION_5 = 5;
    int ACTION_51 = 51;
    int ACTION_235 = 235;
    int ACTION_6 = 6;
    int ACTION_52 = 52;
    int ACTION_237 = 237;
    int ACTION_7 = 7;
    int ACTION_8 = 8;
    int ACTION_53 = 53;
    int ACTION_9 = 9;
    int ACTION_54 = 54;
    int ACTION_10 = 10;
    int ACTION_55 = 55;
    int ACTION_11 = 11;
    int ACTION_56 = 56;

    /**
     * 菜单点击事件
     *
     * @param action 事件类型
     * @param data   附加数据
     */
    void onUserAction(int action, Bundle data);
}
