// Stand-in for the video SDK's com.valvirex.module.call.data.CallSession (its binary is not served): one call of the engine.
package com.valvirex.module.call.data;

public class CallSession {
}
