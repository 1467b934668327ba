/*
 * Robolectric tests for the track-selection bottom sheet, the quality and section adapters, the
 * file downloader and the media item database. Views are hosted in an ActorDirectorDetailActivity,
 * and after each action idle drains the main looper so posted work, toasts and dismissals have run
 * before the assertions. Listener results go into plain lists (reported, downloadEvents), and the
 * assertions index them by arrival order. The downloader test serves bytes from an in-process
 * HttpServer to drive a complete download, a download of unknown length, a bad URL and an
 * interrupted download.
 */
package com.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.adapter.QualityAdapter;
import com.example.adapter.SecAdapter;
import com.example.fragment.TrackSelectionBottomSheet;
import com.example.item.ItemSec;
import com.example.item.QualitySubtitle;
import com.example.util.FileDownloader;
import com.example.util.MediaItemDatabase;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.common.collect.ImmutableList;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import sollalia.com.ActorDirectorDetailActivity;
import sollalia.com.R;

/** The reusable parts, each started by its own public calls from an activity of the app. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * JUnit makes a new test object for each test method, so each test gets its own activity and
     * fragment manager.
     */
    private final Activity activity = Robolectric.buildActivity(ActorDirectorDetailActivity.class).setup().get();

    private static void idle() {
        // Runs every task queued on the main looper, so toasts, dismissals and listener calls
        // posted there have happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    // TrackSelectionBottomSheet

    private final TrackGroup video = new TrackGroup(
            new Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setHeight(360).build(),
            new Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setHeight(720).build());
    private final TrackGroup english = new TrackGroup(new Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setLanguage("en").build());
    /**
     * A second group with the same language as english; the sheet is expected to list "English"
     * only once.
     */
    private final TrackGroup englishAgain = new TrackGroup(new Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setLanguage("en").build());
    private final TrackGroup french = new TrackGroup(new Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setLanguage("fr").build());
    /**
     * Listener output in order: a track change adds its parameters and then the auto flag, and a
     * speed change adds only its playback parameters.
     */
    private final List<Object> reported = new ArrayList<>();

    /** A player whose tracks hold two video qualities and two audio languages, as a caller hands in. */
    private ExoPlayer player() {
        // In the video group only the 360p track is selected, and among the audio groups only the
        // first English one is selected.
        Tracks tracks = new Tracks(ImmutableList.of(
                new Tracks.Group(video, true, new int[]{C.FORMAT_HANDLED, C.FORMAT_HANDLED}, new boolean[]{true, false}),
                new Tracks.Group(english, false, new int[]{C.FORMAT_HANDLED}, new boolean[]{true}),
                new Tracks.Group(englishAgain, false, new int[]{C.FORMAT_HANDLED}, new boolean[]{false}),
                new Tracks.Group(french, false, new int[]{C.FORMAT_HANDLED}, new boolean[]{false})));
        DefaultTrackSelector selector = new DefaultTrackSelector(activity);
        // A dynamic proxy implements ExoPlayer: only getCurrentTracks, getTrackSelector and
        // getPlaybackParameters answer with data, and every other call returns null.
        return (ExoPlayer) Proxy.newProxyInstance(ExoPlayer.class.getClassLoader(), new Class<?>[]{ExoPlayer.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCurrentTracks": return tracks;
                        case "getTrackSelector": return selector;
                        case "getPlaybackParameters": return PlaybackParameters.DEFAULT;
                        default: return null;
                    }
                });
    }

    private TrackSelectionBottomSheet showSheet(boolean isAuto, ExoPlayer player) {
        TrackSelectionBottomSheet sheet = TrackSelectionBottomSheet.newInstance(isAuto);
        sheet.setPlayer(player);
        sheet.setListener(new TrackSelectionBottomSheet.SelectionListener() {
            @Override
            public void onTrackParametersChanged(DefaultTrackSelector.Parameters parameters, boolean auto) {
                reported.add(parameters);
                reported.add(auto);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                reported.add(playbackParameters);
            }
        });
        // show only queues the fragment transaction; idle runs it, so the sheet's view exists when
        // this helper returns.
        sheet.show(((ActorDirectorDetailActivity) activity).getSupportFragmentManager(), "tracks");
        idle();
        return sheet;
    }

    private static List<String> labels(TrackSelectionBottomSheet sheet, int group) {
        RadioGroup radioGroup = sheet.requireView().findViewById(group);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            labels.add(((TextView) radioGroup.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    /** Picks entry i of the group, then checks that the sheet closed. */
    private void choose(boolean isAuto, int group, int i) {
        // Each call shows a new sheet with a new proxy player, so no choice sees state left by an
        // earlier sheet, while reported keeps growing across calls.
        TrackSelectionBottomSheet sheet = showSheet(isAuto, player());
        ((RadioGroup) sheet.requireView().findViewById(group)).getChildAt(i).performClick();
        idle();
        // After idle, isAdded being false proves that picking an entry dismissed the sheet.
        assertFalse(sheet.isAdded());
    }

    @Test
    public void trackSheetListsQualitiesLanguagesAndSpeeds() {
        TrackSelectionBottomSheet sheet = showSheet(true, player());
        // Auto comes first, so video entry i stands for quality i-1; for example, entry 2 is 720p.
        assertEquals(List.of("Auto", "360p", "720p"), labels(sheet, R.id.video_radio_group));
        assertEquals(List.of("English", "French"), labels(sheet, R.id.audio_radio_group));
        // Speeds run from slowest to fastest, with 1.0 labelled Normal; entry 3 is the 1.5x used
        // below.
        assertEquals(List.of("0.25x", "0.5x", "Normal", "1.5x", "2x"), labels(sheet, R.id.speed_radio_group));
    }

    @Test
    public void trackSheetReportsEachChoiceAndCloses() {
        choose(true, R.id.video_radio_group, 2);
        DefaultTrackSelector.Parameters quality = (DefaultTrackSelector.Parameters) reported.get(0);
        // Entry 2 (720p) becomes an override on the video group holding track index 1, the place
        // of the 720p format in that group, and auto is reported as false.
        assertEquals(ImmutableList.of(1), quality.overrides.get(video).trackIndices);
        assertEquals(false, reported.get(1));
        assertEquals("Video quality set to: 720p", ShadowToast.getTextOfLatestToast());

        // Entry 0 (Auto) clears every override and reports auto as true, even though this sheet
        // was opened with auto off.
        choose(false, R.id.video_radio_group, 0);
        assertTrue(((DefaultTrackSelector.Parameters) reported.get(2)).overrides.isEmpty());
        assertEquals(true, reported.get(3));

        choose(true, R.id.audio_radio_group, 1);
        // French is the fourth track group but entry 1 among the listed languages, and its single
        // track is index 0.
        assertEquals(ImmutableList.of(0), ((DefaultTrackSelector.Parameters) reported.get(4)).overrides.get(french).trackIndices);
        assertEquals("Audio set to: French", ShadowToast.getTextOfLatestToast());

        choose(true, R.id.speed_radio_group, 3);
        // Index 6 because the two video choices filled entries 0 to 3 and the audio choice filled
        // 4 and 5; a speed choice adds only one entry.
        assertEquals(1.5f, ((PlaybackParameters) reported.get(6)).speed, 0f);
        assertEquals("Speed set to: 1.5x", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackSheetWithoutPlayerDismissesItself() {
        // With a null player the sheet removes itself during show and never creates a view.
        TrackSelectionBottomSheet sheet = showSheet(true, null);
        assertFalse(sheet.isAdded());
        assertNull(sheet.getView());
    }

    // QualityAdapter and SecAdapter

    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        // Set as the content view and idled so that a layout pass creates the holders that
        // findViewHolderForAdapterPosition returns.
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        idle();
        return rv;
    }

    @Test
    public void qualityAdapterReportsClicksAndOutlinesTheSelection() {
        ArrayList<QualitySubtitle> qualities = new ArrayList<>(Arrays.asList(
                new QualitySubtitle("1", "360p", "a"), new QualitySubtitle("2", "720p", "b"), new QualitySubtitle("3", "1080p", "c")));
        QualityAdapter adapter = new QualityAdapter(activity, qualities);
        // A one-element array because the lambda can only capture effectively final locals; -1
        // means no click has been reported yet.
        int[] clicked = {-1};
        adapter.setOnItemClickListener(position -> clicked[0] = position);
        RecyclerView rv = list(adapter);
        MaterialButton second = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnQty);
        assertEquals("720p", second.getText().toString());
        second.performClick();
        assertEquals(1, clicked[0]);

        // select(2) moves the outline: after it, only row 2 uses colorPrimary and every other row
        // uses player_qty.
        adapter.select(2);
        idle();
        for (int i = 0; i < 3; i++) {
            MaterialButton button = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btnQty);
            assertEquals(color(i == 2 ? R.color.colorPrimary : R.color.player_qty), button.getStrokeColor().getDefaultColor());
        }
    }

    /** Text and card colours of each row: {text, card, text, card, ...}. */
    private static int[] rowColors(RecyclerView rv) {
        // Two entries per row, text colour at 2i and card colour at 2i+1.
        int[] colors = new int[rv.getAdapter().getItemCount() * 2];
        for (int i = 0; i < colors.length / 2; i++) {
            MaterialCardView card = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cardView);
            colors[2 * i] = ((TextView) card.findViewById(R.id.tvSecName)).getCurrentTextColor();
            colors[2 * i + 1] = card.getCardBackgroundColor().getDefaultColor();
        }
        return colors;
    }

    @Test
    public void secAdapterHighlightsTheSelectionInBothStyles() {
        assertEquals(List.of("Indian", "English", "Anime", "Shorts"), ItemSec.listOfSec().stream().map(ItemSec::getSecName).collect(Collectors.toList()));
        assertEquals(List.of(0, 1, 2, 3), ItemSec.listOfSecCategory().stream().map(ItemSec::getSecId).collect(Collectors.toList()));
        // The filter list is the section list without Shorts, and the category ids run from 0 to
        // 3.
        assertEquals(List.of("Indian", "English", "Anime"), ItemSec.listOfSecFilter().stream().map(ItemSec::getSecName).collect(Collectors.toList()));

        // The last argument chooses the colour style; with 1, the selected row gets highlight text
        // on a white card and the other rows get white text on a transparent card.
        SecAdapter sections = new SecAdapter(activity, ItemSec.listOfSecFilter(), 1);
        int[] clicked = {-1};
        sections.setOnItemClickListener(position -> clicked[0] = position);
        RecyclerView rv = list(sections);
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, clicked[0]);
        sections.select(1);
        idle();
        int white = color(R.color.white), highlight = color(R.color.highlight);
        int transparent = color(R.color.transparent), category = color(R.color.category);
        assertArrayEquals(new int[]{white, transparent, highlight, white, white, transparent}, rowColors(rv));

        // With 2, every row has white text, the selected row's card is highlight and the other
        // rows' cards use category.
        SecAdapter categories = new SecAdapter(activity, ItemSec.listOfSecCategory(), 2);
        rv = list(categories);
        categories.select(0);
        idle();
        assertArrayEquals(new int[]{white, highlight, white, category, white, category, white, category}, rowColors(rv));
    }

    // FileDownloader

    private final List<String> downloadEvents = new ArrayList<>();

    /**
     * Runs downloadFile on its own thread, which the caller can join or interrupt; listener events
     * go into downloadEvents, and the caller runs idle before reading them.
     */
    private Thread download(String url) {
        FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
            @Override
            public void onProgressUpdate(int progress) {
                downloadEvents.add("progress " + progress);
            }

            @Override
            public void onDownloadComplete(String filePath) {
                downloadEvents.add("complete " + filePath);
            }

            @Override
            public void onDownloadFailed(String error) {
                downloadEvents.add("failed " + error);
            }
        };
        Thread thread = new Thread(() -> new FileDownloader(activity).downloadFile(url, "update.apk", listener));
        thread.start();
        return thread;
    }

    @Test
    public void fileDownloaderSavesTheFileOrReportsWhyNot() throws Exception {
        byte[] bytes = new byte[5000];
        // 5000 bytes of a repeating 0 to 255 pattern (the cast wraps 256 to 0), so a shifted or
        // cut-short copy fails the byte comparison.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        CountDownLatch resume = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A thread pool keeps the paused /slow handler from holding up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // "/chunked" sends no length.
            exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().equals("/chunked") ? 0 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // The first 2048 bytes go out at once, so the /slow download has data to write
                // before the server pauses.
                out.write(bytes, 0, 2048);
                out.flush();
                // "/slow" holds the rest back until the test has interrupted the download.
                if (exchange.getRequestURI().getPath().equals("/slow")) resume.await(10, TimeUnit.SECONDS);
                out.write(bytes, 2048, bytes.length - 2048);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the caught exception cleared.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        File file = new File(activity.getFilesDir(), "app-update/update.apk");
        try {
            download(base + "/file").join();
            idle();
            assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
            // Only the last progress event is checked: 100 just before completion.
            assertEquals("progress 100", downloadEvents.get(downloadEvents.size() - 2));
            assertEquals("complete " + file.getAbsolutePath(), downloadEvents.get(downloadEvents.size() - 1));

            downloadEvents.clear();
            download(base + "/chunked").join();
            idle();
            // When the response has no length, only completion is reported and no progress.
            assertEquals(List.of("complete " + file.getAbsolutePath()), downloadEvents);

            downloadEvents.clear();
            download("not a url").join();
            idle();
            // The failure text carries the message java.net.URL gives for a string with no scheme.
            assertEquals(List.of("failed Download failed: no protocol: not a url"), downloadEvents);

            downloadEvents.clear();
            Thread slow = download(base + "/slow");
            // Waits, up to 10 seconds, until at least 1024 bytes are on disk, so the interrupt
            // lands mid-transfer.
            long end = System.currentTimeMillis() + 10000;
            while (file.length() < 1024 && System.currentTimeMillis() < end) Thread.sleep(10);
            // Interrupts before releasing the server, so the downloader sees the interrupt before
            // the rest of the body could finish the file.
            slow.interrupt();
            resume.countDown();
            slow.join();
            idle();
            assertEquals("failed Download cancelled.", downloadEvents.get(downloadEvents.size() - 1));
            // A cancelled download leaves no partial file behind.
            assertFalse(file.exists());
        } finally {
            server.stop(0);
        }
    }

    // MediaItemDatabase

    @Test
    public void mediaItemDatabaseWrapsTheIndexAndKeepsItAsId() {
        MediaItemDatabase database = new MediaItemDatabase();
        // Index 7 maps to short3 and index -3 to short4, while mediaId keeps the raw index;
        // negative indices are wrapped as well.
        MediaItem wrapped = database.get(7);
        assertTrue(wrapped.localConfiguration.uri.toString().endsWith("short3.mp4"));
        assertEquals("7", wrapped.mediaId);
        MediaItem negative = database.get(-3);
        assertTrue(negative.localConfiguration.uri.toString().endsWith("short4.mp4"));
        assertEquals("-3", negative.mediaId);
    }
}
