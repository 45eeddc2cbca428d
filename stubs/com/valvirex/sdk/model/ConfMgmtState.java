// Stand-in for the video SDK's com.valvirex.sdk.model.ConfMgmtState (its binary is not served): the meeting management state.
package com.valvirex.sdk.model;

public class ConfMgmtState {
}
