/*
 * End-to-end Robolectric tests of the celebrity grid that MainActivity shows, run against a
 * BackendStub that records each request body as JSON. Each test starts the stub and clears its
 * request log, then launches the activity and waits with Host.waitFor, because loading happens
 * asynchronously. The tests cover the first page, paging to the end, search, the no-network toast
 * and opening the detail screen.
 */
package sollalia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.stubs.BackendStub;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CelebrityTest {
    private BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        // A phone starts Picasso's provider before the app; here the host does.
        Robolectric.setupContentProvider(PicassoProvider.class);
        stub = BackendStub.start();
        // Cleared so that request counts and indices below cover only this test's requests.
        stub.requests.clear();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both a request and an adapter, since the grid gets its adapter only after the
        // first answer arrives.
        Host.waitFor(() -> !stub.requests.isEmpty() && grid(activity).getAdapter() != null);
        return activity;
    }

    private static RecyclerView grid(MainActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView grid, int position) {
        // Scrolling first lays the row out; the holder of an off-screen position would be null.
        grid.scrollToPosition(position);
        Host.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The names in the grid in order; a row without a name (the loading row) shows as "...". */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            String name = text(row(grid, i), R.id.text);
            // text returns null when the row has no R.id.text view, as with the loading row.
            names.add(name == null ? "..." : name);
        }
        return names;
    }

    @Test
    public void firstPageShowsCelebritiesWithTheirCounts() {
        RecyclerView grid = grid(launch());
        // A full page of celebrities plus the trailing loading row.
        assertEquals(BackendStub.CELEBRITY_PAGE_SIZE + 1, grid.getAdapter().getItemCount());
        View second = row(grid, 1);
        assertEquals("Ben Carter", text(second, R.id.text));
        assertEquals("8 movies", text(second, R.id.tvMovie));
        assertEquals("3 series", text(second, R.id.tvSeries));
        assertEquals(1, stub.requests.get(0).get("page").getAsInt());
    }

    @Test
    public void scrollingToTheEndLoadsEveryPageOnce() {
        RecyclerView grid = grid(launch());
        // What the fragment notifies must add up to what the adapter holds.
        int[] notified = {grid.getAdapter().getItemCount()};
        // The running total starts at the current count; if every change is notified, each insert
        // or remove keeps it equal to getItemCount.
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notified[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notified[0] -= itemCount;
            }
        });
        // Row 8 is the last row of the first load, so reaching it requests the next page; the new
        // count of 17 again ends with a loading row.
        row(grid, 8);
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 17);
        assertEquals(17, notified[0]);
        row(grid, 16);
        // Row 16 is again the last row; after this final page the count is 20, and 20 distinct
        // names mean no loading row remains and no page repeats.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 20);
        assertEquals(20, notified[0]);
        List<String> names = names(grid);
        assertEquals("Ava Stone", names.get(0));
        assertEquals("Isla Moore", names.get(8));
        assertEquals("Tom Becker", names.get(19));
        assertEquals(20, names.stream().distinct().count());
        // Three requests: the first page plus one for each scroll to the end.
        assertEquals(3, stub.requests.size());
    }

    @Test
    public void searchShowsOnlyTheMatches() {
        MainActivity activity = launch();
        RecyclerView grid = grid(activity);
        EditText search = activity.findViewById(R.id.etSearch);
        search.setText("zzz");
        // IME_ACTION_SEARCH, IME_ACTION_DONE and a tap on ivSearch each send one search request.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.waitFor(() -> stub.requests.size() == 2);
        // A query with no match shows lyt_not_found and leaves the grid with no rows.
        Host.waitFor(() -> activity.findViewById(R.id.lyt_not_found).getVisibility() == View.VISIBLE);
        Host.waitFor(() -> grid.getChildCount() == 0);

        search.setText("RA");
        activity.findViewById(R.id.ivSearch).performClick();
        Host.waitFor(() -> stub.requests.size() == 3 && grid.getAdapter().getItemCount() == 7);
        // The text is sent exactly as typed, "RA" in capitals, and each of the seven names
        // contains "ra" in some case, e.g. Dev Malhotra.
        assertEquals(List.of("Dev Malhotra", "Grace Liu", "Hugo Brandt", "Kira Tanaka", "Olivia Grant", "Ravi Menon", "Sara Novak"), names(grid));
        assertEquals("RA", stub.requests.get(2).get("search_text").getAsString());

        search.setText("noah");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.waitFor(() -> stub.requests.size() == 4 && grid.getAdapter().getItemCount() == 1);
        // A later search that matches hides the not-found layout again.
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_not_found).getVisibility());
        assertEquals(List.of("Noah Fischer"), names(grid));
    }

    @Test
    public void noNetworkShowsTheConnectionToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, launching shows the connection toast and sends no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(stub.requests.isEmpty());
    }

    @Test
    public void tapOpensTheDetailScreen() {
        RecyclerView grid = grid(launch());
        row(grid, 2).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Position 2 carries id "3" in the stub's data.
        assertEquals("3", next.getStringExtra("adId"));
        assertEquals("Chloe Park", next.getStringExtra("adName"));
        assertTrue(next.getBooleanExtra("isActor", false));
        // Building the detail screen from the captured intent checks that adName reaches tvName.
        ActorDirectorDetailActivity detail = Robolectric.buildActivity(ActorDirectorDetailActivity.class, next).setup().get();
        assertEquals("Chloe Park", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
    }
}
