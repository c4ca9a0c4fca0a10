/*
 * Checks the text of SystemUtil.getMemoryInfo, and runs a small shell script through execCommand
 * to check the exit value and how standard output and error are split into lists.
 */
package com.obdenix.sirm.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void memoryInfoNamesTheThreeFigures() {
        assertTrue(SystemUtil.getMemoryInfo(), SystemUtil.getMemoryInfo().matches("HeapSize:[\\d,.]+\tMaxSize:[\\d,.]+\tFree:[\\d,.]+"));
    }

    @Test
    public void execCommandWaitsAndHandsBackTheExitValueAndOutput() throws Exception {
        // Skipped rather than failed where /bin/sh does not exist.
        assumeTrue(new File("/bin/sh").exists());
        File script = tmp.newFile("run.sh");
        try (FileOutputStream out = new FileOutputStream(script)) {
            // Two lines to standard output, one to standard error, exit value 3.
            out.write("echo one\necho two\necho oops >&2\nexit 3\n".getBytes(StandardCharsets.UTF_8));
        }
        List<String> output = new ArrayList<String>();
        List<String> errors = new ArrayList<String>();
        // With waiting on, the call returns the script's exit value and fills the two lists line
        // by line.
        assertEquals(3, SystemUtil.execCommand("/bin/sh " + script.getAbsolutePath(), true, output, errors));
        assertEquals("[one, two]", output.toString());
        assertEquals("[oops]", errors.toString());
        // without waiting there is no exit value
        assertEquals(-1, SystemUtil.execCommand("/bin/sh " + script.getAbsolutePath(), false));
    }
}
