/*
 * Shows a searchable, paged grid of actors loaded from a server and opens a detail screen when one
 * is tapped. onCreateView sets up the grid, the endless-scroll listener and the search controls,
 * then requests page 1. Each getCelebrity call posts the user id and current search text, passed
 * through API.toBase64 as "data", plus the page number. Responses append to mListItem, and
 * displayData either builds the adapter or notifies it of the new range. The fields pageIndex,
 * isLoadMore, isFirst and totalCount carry paging state between calls, and a search resets them
 * through clearList before fetching again.
 */
package com.example.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.adapter.CelebrityAdapter;
import com.example.item.ItemActor;
import com.example.util.API;
import com.example.util.Constant;
import com.example.util.EndlessRecyclerViewScrollListener;
import com.example.util.NetworkUtils;
import com.example.util.PinnedCertSSLSocketFactory;
import com.example.util.UserUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import sollalia.com.ActorDirectorDetailActivity;
import sollalia.com.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CelebrityFragment extends Fragment {

    /**
     * Backing list shared with the adapter. Each page appends to it and a new search clears it.
     */
    private ArrayList<ItemActor> mListItem;
    private CelebrityAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout lyt_not_found;
    private RecyclerView recyclerView;
    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    /**
     * True until the first non-empty batch is shown. While true, requests show the full-screen
     * spinner and displayData creates a new adapter.
     */
    private boolean isFirst = true;
    /**
     * The load_more flag from the latest response. It gates onLoadMore and the adapter's trailing
     * loading row.
     */
    private boolean isLoadMore = false;
    /**
     * 1-based page number sent with each request.
     */
    private int pageIndex = 1;
    private int totalCount = 0;
    /**
     * Null until the first search, so the opening request carries no typed text.
     */
    String search;

    EditText edSearch;
    ImageView ivSearch;

    @SuppressLint("WrongConstant")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_celebrity, container, false);
        mListItem = new ArrayList<>();

        lyt_not_found = rootView.findViewById(R.id.lyt_not_found);
        progressBar = rootView.findViewById(R.id.progressBar);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        edSearch = rootView.findViewById(R.id.etSearch);
        ivSearch = rootView.findViewById(R.id.ivSearch);

        recyclerView.setHasFixedSize(true);

        int spanCount = getResources().getInteger(R.integer.movieColumn);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // View type 0 spans the full row
                switch (adapter.getItemViewType(i)) {
                    case 0:
                        return spanCount;
                    default:
                        return 1;
                }
            }
        });

        // Only the first page is requested here. When offline, a toast shows and the list stays
        // empty until a search is made with a connection.
        if (NetworkUtils.isConnected(getActivity())) {
            getCelebrity();
        } else {
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // Only loads the next page when the last response reported load_more. totalCount
                // holds the item count before the new page, the loading row included.
                if (isLoadMore) {
                    totalCount = totalItemsCount;
                    pageIndex = pageIndex + 1;
                    getCelebrity();
                }
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);

        ivSearch.setOnClickListener(view -> {
            hide();
            doSearch();
        });

        // The keyboard's Done and Search actions run the same path as the search icon.
        edSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Masking drops IME flag bits so that only the action code is compared.
            switch (actionId & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_SEARCH:
                    hide();
                    doSearch();
                    break;
                default:
                    // Do nothing
                    break;
            }
            // Returning false leaves the event unconsumed, so default editor handling still runs.
            return false;
        });

        return rootView;
    }

    private void doSearch() {
        // Read when the search is triggered. An empty field is sent as an empty search_text.
        search = edSearch.getText().toString();
        if (NetworkUtils.isConnected(requireActivity())) {
            // clearList calls into the adapter, which exists once any item has been shown. The
            // guard keeps an empty list from reaching it.
            if (!mListItem.isEmpty()) {
                clearList();
            }
            getCelebrity();
        } else {
            Toast.makeText(requireActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }
    }

    private void getCelebrity() {
        // A new client is created per request, and the pinned socket factory is applied to each
        // one.
        AsyncHttpClient client = new AsyncHttpClient();
        PinnedCertSSLSocketFactory.setSSLSocketFactory(client);
        RequestParams params = new RequestParams();
        API api = new API();
        // The serialized API object forms the base of the payload, and user_id and search_text are
        // added to it.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(api);
        jsObj.addProperty("user_id", UserUtils.getUserId());
        jsObj.addProperty("search_text", search);
        // The whole JSON payload goes through API.toBase64 under "data", while the page number is
        // sent as a separate plain parameter.
        params.put("data", API.toBase64(jsObj.toString()));
        params.put("page", pageIndex);
        client.post(Constant.CELEBRITY_LIST_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The spinner is shown only for the first batch. Later pages add to the visible
                // grid.
                if (isFirst)
                    showProgress(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (isFirst)
                    showProgress(false);
                String res = new String(response);
                try {
                    JSONObject mainJson = new JSONObject(res);
                    // Read before the array. If it is missing, a JSONException skips the remaining
                    // parsing, but displayData still runs on whatever the list already holds.
                    isLoadMore = mainJson.getBoolean("load_more");
                    JSONArray jsonArray = mainJson.getJSONArray("VIDEO_STREAMING_APP");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson = jsonArray.getJSONObject(i);

                            // An entry with a "status" key marks "nothing found". It shows the
                            // empty view, but the loop goes on with the remaining entries.
                            if (objJson.has("status")) {
                                lyt_not_found.setVisibility(View.VISIBLE);
                            } else {
                                ItemActor objItem = new ItemActor();

                                objItem.setActorId(objJson.getString("actor_id"));
                                objItem.setActorName(objJson.getString("actor_name"));
                                objItem.setActorImage(objJson.getString("actor_image"));
                                objItem.setActorMovies(objJson.getInt("actor_movies"));
                                objItem.setActorSeries(objJson.getInt("actor_series"));

                                mListItem.add(objItem);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even after a parse failure, so the empty view appears when the list is
                // still empty.
                displayData();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a network failure the spinner is hidden regardless of isFirst, and the
                // not-found view shows even when earlier pages are listed.
                showProgress(false);
                lyt_not_found.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The first batch creates the adapter. Later batches reuse it and notify an insertion where the
     * loading row stood (totalCount - 1); the loading row follows them again only while load_more
     * holds. The click listener indexes mListItem directly, so adapter positions must equal list
     * indices.
     */
    private void displayData() {
        if (mListItem.size() == 0) {
            lyt_not_found.setVisibility(View.VISIBLE);
        } else {
            lyt_not_found.setVisibility(View.GONE);
            if (isFirst) {
                isFirst = false;
                adapter = new CelebrityAdapter(getActivity(), mListItem);
                adapter.setShouldLoadMore(isLoadMore);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setShouldLoadMore(isLoadMore);
                // Example: page 1 gives 10 items plus the loading row, so totalCount is 11. Page 2
                // brings mListItem to 20, and 10 items are inserted from position 10, where the
                // loading row stood. If load_more is now false, notifyItemRemoved(20) drops the
                // loading row that followed them.
                adapter.notifyItemRangeInserted(totalCount - 1, mListItem.size() - (totalCount - 1));
                if (!isLoadMore) adapter.notifyItemRemoved(mListItem.size());
            }

            // Set again after each batch. The lambda reads mListItem when tapped, so it always
            // indexes the current list.
            adapter.setOnItemClickListener(position -> {
                ItemActor itemActor = mListItem.get(position);
                String adId = itemActor.getActorId();
                String adName = itemActor.getActorName();
                Intent intent = new Intent(getActivity(), ActorDirectorDetailActivity.class);
                intent.putExtra("adId", adId);
                intent.putExtra("adName", adName);
                // Marks the detail screen as showing an actor.
                intent.putExtra("isActor", true);
                startActivity(intent);
            });
        }
    }

    /**
     * Showing progress hides both the grid and the empty view. Hiding progress reveals the grid
     * but leaves the empty view's state unchanged.
     */
    private void showProgress(boolean isShow) {
        if (isShow) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resetting the scroll listener lets it fire onLoadMore again from page 1. Setting isFirst to
     * true makes the next response show progress and build a new adapter. The attached adapter
     * shares mListItem, so it is told of the clear.
     */
    private void clearList() {
        endlessRecyclerViewScrollListener.resetState();
        mListItem.clear();
        isFirst = true;
        isLoadMore = false;
        adapter.setShouldLoadMore(false);
        adapter.notifyDataSetChanged();
        pageIndex = 1;
    }

    private void hide() {
        InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides a keyboard that was not forced open by the user.
        inputManager.hideSoftInputFromWindow(edSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
