// Stand-in for the video SDK's com.valvirex.module.call.data.NewStatisticsInfo (its binary is not served): call statistics.
package com.valvirex.module.call.data;

public class NewStatisticsInfo {
}
