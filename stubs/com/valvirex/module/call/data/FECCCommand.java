// Stand-in for the video SDK's com.valvirex.module.call.data.FECCCommand (its binary is not served): a far-end camera command.
package com.valvirex.module.call.data;

public class FECCCommand {
}
