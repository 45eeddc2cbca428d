package com.welbefen.kit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Shell commands run through execShellCommand. */
public class DeviceSecurityUtilsTest {

    /** A command with more output than a pipe holds (here about 600 KB) ends, with its output or without. */
    @Test(timeout = 30000)
    public void aCommandWithLongOutputEnds() {
        DeviceSecurityUtils.CommandResult kept = DeviceSecurityUtils.execShellCommand(new String[]{"seq 1 100000"}, false, true);
        assertEquals(0, kept.resultCode);
        assertTrue(kept.successMessage.startsWith("1\n2\n"));
        assertTrue(kept.successMessage.endsWith("\n100000"));

        DeviceSecurityUtils.CommandResult dropped = DeviceSecurityUtils.execShellCommand(new String[]{"seq 1 100000"}, false, false);
        assertEquals(0, dropped.resultCode);
        assertNull(dropped.successMessage);
    }
}
