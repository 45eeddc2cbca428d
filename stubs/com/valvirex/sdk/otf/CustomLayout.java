// Stand-in for the video SDK's com.valvirex.sdk.otf.CustomLayout (its binary is not served): a custom video layout.
package com.valvirex.sdk.otf;

public class CustomLayout {
}
