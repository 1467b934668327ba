/*
 * Shows a vertically paged feed of short videos that is fetched page by page from a remote
 * endpoint and played through a pooled-player adapter. onCreate reads an optional tag filter and
 * calls loadMore, which posts an encoded request for currentPage; the response is parsed into
 * ItemReel objects and handed to displayData, which turns them into MediaItems. The first
 * successful batch creates the adapter and a page-change callback; selecting the last page calls
 * checkLoadMore, which advances currentPage and fetches again. The flags isLoading, hasMore and
 * isFirst are shared by these steps to stop overlapping requests, stop paging at the end of the
 * feed and separate the first load from later ones.
 */
package sollalia.com;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.viewpager2.widget.ViewPager2;

import com.example.adapter.ViewPagerMediaAdapter;
import com.example.item.ItemReel;
import com.example.util.API;
import com.example.util.Constant;
import com.example.util.NetworkUtils;
import com.example.util.PinnedCertSSLSocketFactory;
import com.example.util.StatusBarUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerActivity extends AppCompatActivity {

    private static final String TAG = "ViewPagerActivity";

    private ViewPager2 viewPagerView;
    /**
     * Passed to the adapter as the size of its player pool.
     */
    private int numberOfPlayers = 3;
    ViewPagerMediaAdapter adapter;
    private final List<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Server page index, starting at 1.
     */
    private int currentPage = 1;
    private boolean isLoading = false;
    private boolean hasMore = true;
    /**
     * Stays true until the first non-empty batch is shown; it picks between creating the adapter
     * and appending, and decides whether the progress bar is toggled.
     */
    private boolean isFirst = true;

    private ViewPager2.OnPageChangeCallback onPageChangeCallback;
    private ProgressBar initialLoadingProgress;

    /**
     * An empty tag means the request carries no tag property.
     */
    String tag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarBlack(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        Intent intent=getIntent();
        if(intent.hasExtra("tag"))
        {
            tag=intent.getStringExtra("tag");
        }
        Log.d(TAG, "Using a pool of " + numberOfPlayers + " players");

        viewPagerView = findViewById(R.id.viewPager);
        initialLoadingProgress = findViewById(R.id.initial_loading_progress);
        // Keeps one page on each side of the visible one alive.
        viewPagerView.setOffscreenPageLimit(1);
        loadMore();
    }

    private void loadMore() {
        // Skips the call while a request is in flight or after the server has reported there is
        // nothing more.
        if(isLoading || !hasMore)return;

        isLoading = true;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        PinnedCertSSLSocketFactory.setSSLSocketFactory(asyncHttpClient);
        RequestParams requestParams = new RequestParams();
        // Gson serializes an API instance into a JSON tree so the optional tag can be added before
        // encoding.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API());
        if(!tag.isEmpty())
            jsObj.addProperty("tag", tag);
        // The JSON text is sent Base64-encoded as the form field "data", with the page number as a
        // separate field.
        requestParams.put("data", API.toBase64(jsObj.toString()));
        requestParams.put("page", currentPage);
        asyncHttpClient.post(Constant.SHORTS_URL, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Initiated the request
                super.onStart();
                isLoading = true;
                // The spinner covers only the first load; later pages load behind the current
                // video.
                if(isFirst) showApiProgress(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                isLoading = false;
                if(isFirst) showApiProgress(false);
                String result = new String(responseBody);
                try {
                    ArrayList<ItemReel> mListItem = new ArrayList<>();
                    JSONObject mainJson = new JSONObject(result);
                    // Read before the item array, so the flag updates even when parsing fails
                    // later; once false, no further page is requested.
                    hasMore = (mainJson.getBoolean("load_more"));
                    JSONArray jsonArray = mainJson.getJSONArray("VIDEO_STREAMING_APP");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson = jsonArray.getJSONObject(i);

                            ItemReel objItem = new ItemReel();
                            objItem.setReelId(objJson.getString("shorts_id"));
                            objItem.setReelTitle(objJson.getString("shorts_title"));
                            objItem.setReelDesc(objJson.getString("shorts_description"));
                            objItem.setReelImage(objJson.getString("shorts_thumbnail"));
                            objItem.setReelType(objJson.getString("shorts_type"));
                            objItem.setReelUrl(objJson.getString("shorts_url"));

                            // The tags arrive as a string holding JSON array text, so they are
                            // parsed a second time.
                            JSONArray tagArray=new JSONArray(objJson.getString("shorts_tags"));
                            ArrayList<String> listTag=new ArrayList<>();
                            for(int j=0;j<tagArray.length();j++) {
                                listTag.add(tagArray.getString(j));
                            }
                            objItem.setReelTag(listTag);

                            mListItem.add(objItem);
                        }
                    }

                    // Items reach the pager only after the whole array parsed; one malformed entry
                    // throws and discards the entire page.
                    if(!mListItem.isEmpty()) {
                        displayData(mListItem);
                    } else {
                        Toast.makeText(ViewPagerActivity.this, getString(R.string.no_item_found),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // isLoading was already cleared above, so a failed parse does not block the
                    // next request.
                    e.printStackTrace();
                    Toast.makeText(ViewPagerActivity.this, getString(R.string.no_item_found),
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isLoading = false;
                // The failed page is asked for again at the next selection of the last item.
                currentPage--;
                // Hides the spinner even on the first load, leaving the pager visible but without
                // an adapter.
                showApiProgress(false);
            }



        });
    }

    private void displayData(ArrayList<ItemReel> mListItem) {
        // Media ids continue the running index, so with 10 items already loaded a page of 5 gets
        // ids "10" to "14".
        int startIndex = mediaItems.size();
        List<MediaItem> newItems = new ArrayList<>();
        for (ItemReel item : mListItem) {
            Bundle bundle=new Bundle();
            bundle.putStringArrayList("reelTag",item.getReelTag());
            MediaItem mi = new MediaItem.Builder()
                    .setUri(item.getReelUrl())
                    .setMediaId(String.valueOf(startIndex++))
                    .setMediaMetadata(new MediaMetadata.Builder().setTitle(item.getReelTitle())
                            .setDescription(NetworkUtils.html2text(item.getReelDesc())).setExtras(bundle).build())
                    .build();
            newItems.add(mi);
        }
        // The shared list grows first, so checkLoadMore sees the new size.
        mediaItems.addAll(newItems);

        if(isFirst){
            isFirst = false;
            // The adapter receives the activity's list and the player-pool size.
            adapter = new ViewPagerMediaAdapter(mediaItems, numberOfPlayers, getApplicationContext());
            viewPagerView.setAdapter(adapter);
            onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    // The adapter is told first, then paging is checked, on every selection.
                    adapter.onPageSelected(position);
                    checkLoadMore(position);
                }
            };
            viewPagerView.registerOnPageChangeCallback(onPageChangeCallback);
        } else {
            adapter.addItems(newItems);
        }
    }

    private void checkLoadMore(int currentPosition){
        if(isLoading || !hasMore) return;
        int totalItems = mediaItems.size();
        // Fires when the last item is selected; with 10 items, position 9 triggers page 2.
        if(currentPosition >= totalItems-1){
            // The page counter advances only here, right before the request that uses it, and
            // steps back when that request fails.
            currentPage++;
            loadMore();
        }
    }

    private void showApiProgress(boolean show) {
        // The progress bar and the pager are always shown one at a time.
        initialLoadingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        viewPagerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attaches again what onStop detached, unless a page arrived meanwhile and attached it.
        if (adapter != null && viewPagerView.getAdapter() == null) {
            viewPagerView.setAdapter(adapter);
            viewPagerView.registerOnPageChangeCallback(onPageChangeCallback);
        }
    }

    @Override
    protected void onStop() {
        // Detaching the callback and adapter here means page events stop while the activity is not
        // visible; onStart attaches them again.
        viewPagerView.unregisterOnPageChangeCallback(onPageChangeCallback);
        viewPagerView.setAdapter(null);
        super.onStop();
    }
}
