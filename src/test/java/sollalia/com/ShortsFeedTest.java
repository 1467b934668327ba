/*
 * Robolectric tests that drive ViewPagerActivity against the HTTPS backend from BackendStub and
 * check the feed's pages, playback, paging, retry, mute, tags and the empty case. Each test clears
 * the stub's recorded requests first, so indices into stub.requests count from that test's own
 * first request. open and select wrap Host.waitFor, which idles the main looper where the network
 * answers are delivered, and they wait until the wanted page has a bound view holder. Assertions
 * then read the page views, their players and the decoded requests the backend recorded, each
 * carrying its "page" number.
 */
package sollalia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.example.stubs.BackendStub;
import com.example.util.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortsFeedTest {
    /**
     * BackendStub.start returns the same running server on later calls, so this object and its
     * requests and failures persist across tests.
     */
    private BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start();
        stub.requests.clear();
    }

    private ViewPager2 open(Intent intent) {
        ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        // Both checks are needed: the adapter and the holder for position 0 exist only after the
        // first page's answer has been handled on the main looper.
        Host.waitFor(() -> pager.getAdapter() != null && page(pager, 0) != null);
        return pager;
    }

    private static View page(ViewPager2 pager, int position) {
        // ViewPager2's first child is its internal RecyclerView; findViewHolderForAdapterPosition
        // gives null for a position that is not laid out, so this returns null for pages that are
        // off screen.
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static View select(ViewPager2 pager, int position) {
        // Passing false skips the smooth-scroll animation, so the page switch needs no animation
        // frames.
        pager.setCurrentItem(position, false);
        Host.waitFor(() -> page(pager, position) != null);
        return page(pager, position);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Player player(View page) {
        return ((PlayerView) page.findViewById(R.id.player_view)).getPlayer();
    }

    @Test
    public void firstPageShowsReelsWithPlainDescriptionsAndTags() {
        ViewPager2 pager = open(new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class));
        // The backend answers page 1 with SHORTS_PAGE_SIZE (3) reels, so the adapter holds exactly
        // three items.
        assertEquals(BackendStub.SHORTS_PAGE_SIZE, pager.getAdapter().getItemCount());
        View page = page(pager, 0);
        assertEquals("Morning Run", text(page, R.id.text_title));
        assertEquals("A run along the river at dawn.", text(page, R.id.text_description));
        RecyclerView tags = page.findViewById(R.id.rvTag);
        assertEquals(2, tags.getAdapter().getItemCount());
        assertEquals("nature", ((TextView) tags.findViewHolderForAdapterPosition(1).itemView).getText().toString());
        // After the clear in startBackend, index 0 is the feed's first request, which must ask for
        // page 1.
        assertEquals(1, stub.requests.get(0).get("page").getAsInt());
    }

    @Test
    public void selectedPagePlaysItsReelAndThePageLeftPauses() {
        ViewPager2 pager = open(new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class));
        Player first = player(page(pager, 0));
        // Playback starts asynchronously, so poll until the player wants to play; the media id is
        // the adapter position as text, "0" here and "1" below.
        Host.waitFor(first::getPlayWhenReady);
        assertEquals("0", first.getCurrentMediaItem().mediaId);
        assertEquals(Player.REPEAT_MODE_ONE, first.getRepeatMode());

        View second = select(pager, 1);
        Player player = player(second);
        Host.waitFor(player::getPlayWhenReady);
        assertEquals("1", player.getCurrentMediaItem().mediaId);
        // The backend rewrites each "media/..." path into an address on Constant.SERVER_URL, so
        // only the path ending is compared.
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("media/reel2.mp4"));
        assertFalse(first.getPlayWhenReady());

        // A tap on the player view toggles playWhenReady: the first tap pauses and the second
        // resumes.
        second.findViewById(R.id.player_view).performClick();
        assertFalse(player.getPlayWhenReady());
        second.findViewById(R.id.player_view).performClick();
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void lastReelLoadsTheNextPageUntilLoadMoreIsFalse() {
        ViewPager2 pager = open(new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class));
        select(pager, 2);
        // With three reels per page, selecting position 2 (the last of 3) loads page 2 and gives 6
        // items; position 5 loads page 3, which holds the last 2 of 8 reels with load_more false
        // because 3 * 3 = 9 is not below 8.
        Host.waitFor(() -> pager.getAdapter().getItemCount() == 6);
        select(pager, 5);
        Host.waitFor(() -> pager.getAdapter().getItemCount() == 8);
        select(pager, 7);
        Host.waitFor(() -> stub.requests.size() == 3);
        String[] titles = {"Morning Run", "Street Food", "Mountain Lake", "Goal!", "Old Town", "Bread", "Forest Rain", "Skate Park"};
        for (int i = 0; i < titles.length; i++) {
            // Each position is selected first, because a page that is not laid out has no holder
            // to read.
            assertEquals(titles[i], text(select(pager, i), R.id.text_title));
        }
        assertEquals(8, pager.getAdapter().getItemCount());
        // Having reached position 7, the last reel, after load_more was false must not have sent a
        // fourth request.
        assertEquals(3, stub.requests.size());
        assertEquals(3, stub.requests.get(2).get("page").getAsInt());
    }

    @Test
    public void failedPageIsAskedForAgain() {
        ViewPager2 pager = open(new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class));
        // The next request gets an HTTP 500. Each round moves away from and back to position 2,
        // the last loaded reel, until three requests are recorded: page 1, the failed page 2 and
        // its retry.
        stub.failures = 1;
        Host.waitFor(() -> {
            pager.setCurrentItem(1, false);
            pager.setCurrentItem(2, false);
            return stub.requests.size() == 3;
        });
        Host.waitFor(() -> pager.getAdapter().getItemCount() == 6);
        // The third request must ask for page 2 again, not page 3.
        assertEquals(2, stub.requests.get(2).get("page").getAsInt());
    }

    @Test
    public void returningToTheFeedShowsItAgain() {
        ActivityController<ViewPagerActivity> controller = Robolectric.buildActivity(ViewPagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class)).setup();
        ViewPager2 pager = controller.get().findViewById(R.id.viewPager);
        Host.waitFor(() -> pager.getAdapter() != null);
        // Take the activity through pause, stop, restart and resume; the first page must again
        // have a playing player, and paging must still load page 2.
        controller.pause().stop().restart().resume();
        Host.waitFor(() -> page(pager, 0) != null && player(page(pager, 0)) != null);
        Host.waitFor(player(page(pager, 0))::getPlayWhenReady);
        select(pager, 2);
        Host.waitFor(() -> pager.getAdapter().getItemCount() == 6);
    }

    @Test
    public void muteTogglesEveryPageAndItsIcon() {
        ViewPager2 pager = open(new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class));
        View first = page(pager, 0);
        View second = select(pager, 1);
        Host.waitFor(() -> player(first) != null && player(second) != null);
        // One click on the first page's button must mute every page, with volume 0 and the
        // ic_volume_off icon on both pages.
        first.findViewById(R.id.btn_mute).performClick();
        try {
            for (View page : new View[]{first, second}) {
                assertEquals(0f, player(page).getVolume(), 0f);
                ImageButton mute = page.findViewById(R.id.btn_mute);
                assertEquals(R.drawable.ic_volume_off, shadowOf(mute.getDrawable()).getCreatedFromResId());
            }
        } finally {
            // The finally unmutes through the other page's button even when an assertion fails,
            // because the muted state is held by the shared AudioManager instance and would
            // otherwise carry into later tests.
            second.findViewById(R.id.btn_mute).performClick();
        }
        assertFalse(AudioManager.getInstance().isMuted());
        assertEquals(1f, player(first).getVolume(), 0f);
    }

    @Test
    public void tagOpensTheFeedForThatTag() {
        ViewPager2 pager = open(new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class));
        RecyclerView tags = page(pager, 0).findViewById(R.id.rvTag);
        // Tag 0 of the first reel is "sport"; the click starts an activity whose intent carries it
        // as the "tag" extra.
        tags.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("sport", next.getStringExtra("tag"));

        ViewPager2 tagged = open(next);
        // Request 1 is the tagged feed's first request, which must send the tag.
        assertEquals("sport", stub.requests.get(1).get("tag").getAsString());
        assertEquals("Goal!", text(page(tagged, 1), R.id.text_title));
    }

    @Test
    public void emptyPageShowsNoItemFound() {
        // No reel has the tag "none", so the first page comes back empty; poll until any toast
        // appears, then check its text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class).putExtra("tag", "none");
        Robolectric.buildActivity(ViewPagerActivity.class, intent).setup();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No item found", ShadowToast.getTextOfLatestToast());
    }
}
