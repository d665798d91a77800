/*
 * Polls one RSS or Atom feed with the ROME library and returns only the titles of entries
 * published after the newest date seen on earlier calls. The instance keeps that newest date
 * between calls, so the same fetcher must be reused for each poll of a feed. The first call
 * returns every title and sets the baseline.
 */
package ua.od.berezovka;

import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsFetcher {

    private final String url;

    private static final Logger LOG = LoggerFactory.getLogger(NewsFetcher.class);

    /**
     * Newest published date seen so far; it stays null until a dated entry is read, and while null
     * the next call returns all titles.
     */
    private Date lastNewsDate;

    public NewsFetcher(String url) {
        this.url = url;
    }

    public List<String> getNewNewsTitles() {

        List<String> newNews = new ArrayList<>();

        try (XmlReader reader = new XmlReader(new URL(this.url))) {
            SyndFeedInput input = new SyndFeedInput();
            SyndFeed feed = input.build(reader);


            List<SyndEntry> entries = feed.getEntries();

            // Entries are judged against the newest date seen before this fetch
            Date previousNewsDate = lastNewsDate;

            if (entries != null) {
                for (SyndEntry syndEntry : entries) {

                    // Strictly later only, so an entry dated exactly at the previous newest is not
                    // returned again. The first call returns every title; later calls skip undated ones.
                    if (previousNewsDate == null || syndEntry.getPublishedDate() != null
                            && previousNewsDate.before(syndEntry.getPublishedDate())) {
                        newNews.add(syndEntry.getTitle());
                    }

                    // Tracks the maximum over the whole feed, not only over returned entries, so
                    // entry order does not matter: entries dated 10:05 and 10:00 leave 10:05 in
                    // either order.
                    if (syndEntry.getPublishedDate() != null
                            && (lastNewsDate == null || syndEntry.getPublishedDate().after(lastNewsDate))) {
                        lastNewsDate = syndEntry.getPublishedDate();
                    }
                }
            }

        } catch (Exception ex) {
            // Any URL, network or parse failure is logged and rethrown unchecked, which ends the
            // caller's polling loop.
            LOG.error(ex.getMessage());
            throw new RuntimeException(ex);
        }

        LOG.info(newNews.size() + " news fetched from " + this.url);

        return newNews;
    }
}
