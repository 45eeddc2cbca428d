package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShellUtilsTest {

    /** A command that prints more than a pipe holds still ends, whether its output is asked for or not. */
    @Test(timeout = 20000)
    public void aCommandPrintingMoreThanAPipeHoldsEnds() {
        ShellUtils.CommandResult printed = ShellUtils.execCommand("seq 1 100000", false);
        assertEquals(0, printed.exitCode);
        assertEquals(100000, printed.successOutput.split(System.lineSeparator()).length);
        assertEquals(0, ShellUtils.execCommand("seq 1 100000", false, false).exitCode);
    }
}
