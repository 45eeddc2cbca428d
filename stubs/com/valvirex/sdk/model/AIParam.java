// Stand-in for the video SDK's com.valvirex.sdk.model.AIParam (its binary is not served): AI caption parameters.
package com.valvirex.sdk.model;

public class AIParam {
}
