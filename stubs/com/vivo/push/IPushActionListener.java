// Stand-in for the vivo push SDK (not served by any registry): told the outcome of a push-client call (state 0 is success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
