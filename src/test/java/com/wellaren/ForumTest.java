/*
 * Base class for Robolectric tests that run the app against a local HTTP forum server. Before each
 * test it takes the app object Robolectric created and looks up the forum module whose id is in
 * the forum_module_id integer resource. It then starts a server on a free port with the default
 * data and writes that server's URL into the module; after each test the server is stopped. A test
 * can call serve again with data built by data(). finishTasks runs queued background work and
 * main-thread callbacks before a test asserts. texts, labels, title and tap read and click card
 * rows by their position among the card's children.
 */
package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.delivery.manaus.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumModule;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the app against the forum server stand-in, serving stubs/forum-server/forum.txt unless a test serves other data. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTest
{
    /**
     * This path is relative, so it is read from the directory the tests run in; from anywhere
     * else, reading it in startServer fails with an IOException.
     */
    protected static final Path FORUM = Path.of("stubs/forum-server/forum.txt");

    protected ApplicationContext app;
    protected ForumModule module;
    /**
     * Null until the first serve, which uses that to tell whether an earlier server must be
     * stopped first.
     */
    protected HttpServer server;

    @Before
    public void startServer() throws IOException
    {
        // The cast holds only when Robolectric builds the app as ApplicationContext or a subclass
        // such as ForumTestApplication.
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        module = app.forumManager.getModule(app.getResources().getInteger(R.integer.forum_module_id));
        serve(FORUM);
    }

    @After
    public void stopServer()
    {
        // A delay of 0 stops at once without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Serves the data on a free port and points the module at it. */
    protected void serve(Path data) throws IOException
    {
        if (server != null)
        {
            // The previous server is stopped so that only the newest data is being served, but the
            // module would still point at it until the line below runs.
            server.stop(0);
        }
        // Port 0 lets the system choose a free port, which is read back from the server's address
        // rather than assumed.
        server = ForumServer.start(0, data);
        module.serverUrl = "http://localhost:" + server.getAddress().getPort();
    }

    protected static Path data(List<String> lines) throws IOException
    {
        // The file is removed only when the JVM exits, not after each test, so a run leaves one
        // file per call until it ends.
        Path file = Files.createTempFile("forum", ".txt");
        file.toFile().deleteOnExit();
        // The lines are written in UTF-8 with a line separator after each, the encoding the server
        // reads them in.
        Files.write(file, lines);
        return file;
    }

    /** Lets the started tasks, and those that they start, finish and deliver their results. */
    protected static void finishTasks() throws InterruptedException
    {
        // Each round queues a marker on the serial executor, which runs tasks one at a time in
        // order, so the marker runs only after every task queued before it. Idling the main looper
        // then delivers those tasks' results. Tasks started from those results are caught by the
        // next round, so chains up to three steps deep finish. Tasks run on other executors are
        // not waited for.
        for (int round = 0; round < 3; round++)
        {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            // The 20-second limit fails the test instead of hanging when a task blocks.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static List<String> texts(Activity activity, int cardId, int textId)
    {
        ViewGroup card = activity.findViewById(cardId);
        List<String> texts = new ArrayList<String>();
        // The card's visibility is checked on every pass, so a card that is not VISIBLE gives an
        // empty list rather than its hidden rows.
        for (int i = 0; card.getVisibility() == View.VISIBLE && i < card.getChildCount(); i++)
        {
            // Children without a view of this id, such as a header when reading row labels, are
            // skipped rather than added as null.
            TextView text = card.getChildAt(i).findViewById(textId);
            if (text != null)
            {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    protected static List<String> labels(Activity activity, int cardId)
    {
        return texts(activity, cardId, R.id.row_label);
    }

    protected static String title(Activity activity, int cardId)
    {
        // Throws IndexOutOfBoundsException when the card is hidden or has no view with the title
        // id.
        return texts(activity, cardId, R.id.card_header_title).get(0);
    }

    protected static void tap(Activity activity, int cardId, String label)
    {
        ViewGroup card = activity.findViewById(cardId);
        // The label's index matches the row's index only while every row has a row_label and the
        // header has none. For example, with labels ["Messages", "Profile"], tapping "Profile"
        // gives index 1, which clicks child 2.
        int row = labels(activity, cardId).indexOf(label);
        // The failure message lists the labels that were found, so a miss shows what the card
        // held.
        assertTrue(label + " in " + labels(activity, cardId), row >= 0);
        // The header is the card's first child.
        card.getChildAt(row + 1).performClick();
    }

    /**
     * Arrays.asList returns a fixed-size list; callers that add items copy it into an ArrayList
     * first.
     */
    protected static List<String> list(String... items)
    {
        return Arrays.asList(items);
    }
}
