// Stand-in for the video SDK's com.valvirex.sdk.otf.GpuInfoResult (its binary is not served): the device GPU information the engine reads.
package com.valvirex.sdk.otf;

public class GpuInfoResult {
}
