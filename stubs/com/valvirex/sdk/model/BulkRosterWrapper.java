// Stand-in for the video SDK's com.valvirex.sdk.model.BulkRosterWrapper (its binary is not served): a bulk roster update.
package com.valvirex.sdk.model;

public class BulkRosterWrapper {
}
