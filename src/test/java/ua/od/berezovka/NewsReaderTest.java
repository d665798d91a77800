/*
 * Checks that NewsReader.main, given two feed URIs, speaks only titles added after its first fetch
 * cycle and ends with a RuntimeException once a feed becomes unreadable. Main runs on its own
 * thread while the test watches captured stderr and the file named by SAY_FILE, and rewrites feeds
 * between cycles.
 */
package ua.od.berezovka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class NewsReaderTest {

    // Surefire puts stubs/ first on PATH and points the say stand-in at this file
    private final Path said = Path.of(System.getenv("SAY_FILE"));

    @Test
    public void speaksTitlesAddedAfterFirstCycleUntilAFeedFails() throws Exception {
        Files.deleteIfExists(said);
        Path dir = Files.createTempDirectory("news");
        Path first = dir.resolve("first.xml");
        Path second = dir.resolve("second.xml");
        NewsFetcherTest.writeFeed(first, "Old one", 1);
        NewsFetcherTest.writeFeed(second, "Old two", 1);

        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true));
        System.setProperty("fetchInterval", "100");
        AtomicReference<Throwable> ended = new AtomicReference<>();
        Thread reader = new Thread(() -> {
            try {
                NewsReader.main(new String[] {first.toUri().toString(), second.toUri().toString()});
            } catch (Throwable ex) {
                ended.set(ex);
            }
        });
        reader.start();
        try {
            // Seeing the second feed's fetch logged means both old titles are already seen, so
            // only the later additions count as new.
            waitFor(() -> log.toString().contains("news fetched from " + second.toUri()));
            NewsFetcherTest.writeFeed(first, "Old one", 1, "Storm \"Ida\" nears", 2);
            NewsFetcherTest.writeFeed(second, "Old two", 1, "Port reopens", 3);
            waitFor(() -> Files.exists(said) && Files.readAllLines(said).size() >= 2);
            // Expected order follows the argument order, and the quoted title checks that quotes
            // reach the output intact.
            assertEquals(List.of("Storm \"Ida\" nears", "Port reopens"), Files.readAllLines(said));

            Files.delete(first);
            // With a bounded join, a reader that never stops leaves ended null, failing the
            // assertion instead of hanging.
            reader.join(10000);
            assertTrue(ended.get() instanceof RuntimeException);
        } finally {
            System.setErr(err);
        }
    }

    /**
     * Polls every 100 ms, at most 100 times (about 10 s), and returns silently on timeout, leaving
     * the next assertion to fail.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
    }
}
