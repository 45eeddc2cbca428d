// Stand-in for the video SDK's com.valvirex.sdk.model.AnswerCallParams (its binary is not served): the answer to an incoming call.
package com.valvirex.sdk.model;

public class AnswerCallParams {
    public boolean accept;
    public boolean replace;
    public int index;
    public String callInfo;
}
