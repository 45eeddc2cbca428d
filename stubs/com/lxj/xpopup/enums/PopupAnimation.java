// Stand-in for XPopup (not served by any registry): the ways a popup slides in.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    TranslateFromLeft,
    TranslateFromTop,
    TranslateFromRight,
    TranslateFromBottom
}
