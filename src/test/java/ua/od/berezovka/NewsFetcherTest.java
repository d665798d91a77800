package ua.od.berezovka;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;

public class NewsFetcherTest {

    /**
     * Replaces the feed at once with an RSS feed of the given items, each a title and the minute
     * after 10:00 it was published at, or null for no date.
     */
    static void writeFeed(Path feed, Object... items) throws Exception {
        StringBuilder rss = new StringBuilder("<rss version=\"2.0\"><channel><title>t</title>");
        for (int i = 0; i < items.length; i += 2) {
            rss.append("<item><title>" + items[i] + "</title>" + (items[i + 1] == null ? ""
                    : String.format("<pubDate>Mon, 01 Jun 2026 10:%02d:00 GMT</pubDate>", items[i + 1])) + "</item>");
        }
        Path written = Files.writeString(Files.createTempFile(feed.getParent(), "feed", ".tmp"), rss + "</channel></rss>");
        Files.move(written, feed, StandardCopyOption.ATOMIC_MOVE);
    }

    @Test
    public void returnsOnlyTitlesAfterNewestSeen() throws Exception {
        Path feed = Files.createTempDirectory("news").resolve("feed.xml");
        NewsFetcher fetcher = new NewsFetcher(feed.toUri().toString());

        // The newest entry is neither first nor last
        writeFeed(feed, "A", 1, "B", 3, "E", 2);
        assertEquals(List.of("A", "B", "E"), fetcher.getNewNewsTitles());

        // D is dated exactly at the previous newest
        writeFeed(feed, "C", 4, "D", 3, "A", 1, "B", 3, "E", 2);
        assertEquals(List.of("C"), fetcher.getNewNewsTitles());

        // F has no published date
        writeFeed(feed, "F", null, "G", 5);
        assertEquals(List.of("G"), fetcher.getNewNewsTitles());
    }

    @Test(expected = RuntimeException.class)
    public void unreadableFeedThrows() {
        new NewsFetcher("file:/nonexistent/feed.xml").getNewNewsTitles();
    }
}
