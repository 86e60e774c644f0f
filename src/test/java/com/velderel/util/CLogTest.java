/*
 * Checks CLog's file output under the shadow external storage: which levels are written and in
 * what order, that writing many lines leaves no file descriptors open, and that delLog removes the
 * log and its folder. The tests poll the file with awaitLogged for up to five seconds rather than
 * reading it right after the call.
 */
package com.velderel.util;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CLogTest {
    /**
     * The file the tests expect CLog to write to, under Environment's external storage directory.
     */
    final File log = new File(Environment.getExternalStorageDirectory(), "ReaderCtrl/ReaderCtrl");

    String awaitLogged(String text) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            // A missing file counts as empty, so the wait goes on until the first line appears.
            String logged = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
            if (logged.contains(text)) {
                return logged;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(text + " not logged");
    }

    @Test
    public void debugAndErrorLinesReachTheFileInOrderInfoAndWarningDoNot() throws Exception {
        // A fresh mark keeps lines left in the same file by other tests or earlier runs from
        // matching.
        String mark = "mark" + System.nanoTime();
        CLog.d("Tag", mark + " one");
        CLog.i("Tag", mark + " info");
        CLog.w("Tag", mark + " warning");
        CLog.e("Tag", mark + " two", new IllegalStateException("broken"));
        CLog.e("Tag", mark + " three");
        String logged = awaitLogged(mark + " three");
        int one = logged.indexOf("Tag " + mark + " one");
        // The exception is expected right after its message, following CR LF, as class name and
        // message.
        int two = logged.indexOf("Tag " + mark + " two\r\njava.lang.IllegalStateException: broken");
        assertTrue(logged, 0 <= one && one < two && two < logged.indexOf(mark + " three"));
        assertFalse(logged.contains(mark + " info") || logged.contains(mark + " warning"));
    }

    @Test
    public void writingRecordsLeavesNoFileOpen() throws Exception {
        CLog.d("Tag", "before records");
        awaitLogged("before records");
        // Counts this process's open descriptors through /proc; after 100 records at most 49 new
        // ones are allowed, so a file opened per record and never closed would fail.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            CLog.d("Tag", "record " + i);
        }
        awaitLogged("record 99");
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }

    @Test
    public void delLogRemovesTheFileAndItsFolder() throws Exception {
        CLog.d("Tag", "before delLog");
        awaitLogged("before delLog");
        CLog.delLog();
        assertFalse(log.exists() || log.getParentFile().exists());
    }
}
