/*
 * Reads headlines aloud. It builds one fetcher per command-line URL, or one for a fallback feed,
 * then loops forever, gathering new titles from every fetcher and handing them one at a time to
 * the system "say" command. Cycles are separated by a sleep that a system property can override.
 */
package ua.od.berezovka;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsReader {

    private static final String FALLBACK_FEED_URL = "http://k.img.com.ua/rss/ru/all_news2.0.xml";


    private static final Logger LOG = LoggerFactory.getLogger(NewsReader.class);
    /**
     * Sleep between cycles in milliseconds, one minute.
     */
    private static final long DEFAULT_FETCH_INTERVAL = 60000;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {


        List<NewsFetcher> fetchers = new ArrayList<>();

        // Each argument becomes its own feed, so titles are gathered in argument order.
        if (args.length > 0) {
            for (String arg : args) {
                fetchers.add(new NewsFetcher(arg));
            }
        } else {
            fetchers.add(new NewsFetcher(FALLBACK_FEED_URL));
        }

        boolean firstCycle = true;

        while (true) {

            List<String> newNews = new ArrayList<>();

            for (NewsFetcher fetcher : fetchers) {
                newNews.addAll(fetcher.getNewNewsTitles());
            }


            // The first fetch only sets the baseline; its titles are not spoken
            if (!firstCycle) {
                for (String newsTitle : newNews) {

                    sayText(newsTitle);
                }
            } else {
                firstCycle = false;
            }

            String fetchIntervalOverride = System.getProperty("fetchInterval");

            // The property is parsed with Integer.valueOf, so a non-numeric value throws and ends
            // the program; -DfetchInterval=5000 gives a five-second cycle.
            Thread.sleep(fetchIntervalOverride!=null ? Integer.valueOf(fetchIntervalOverride) : DEFAULT_FETCH_INTERVAL);
        }
    }


    /**
     * Runs "say" with the title as a single argument, with no shell involved. Waiting for it to
     * exit makes titles play one after another; the exit status is ignored.
     */
    private static void sayText(String text) throws Exception {

        LOG.info("Saying : " + text);
        String[] cmd = {
                "say",
                text
        };

        ProcessBuilder pb = new ProcessBuilder(cmd);
        Process p = pb.start();
        p.waitFor();
    }

}
