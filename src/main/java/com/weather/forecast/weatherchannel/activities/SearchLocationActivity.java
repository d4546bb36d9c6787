/*
 * Searches for places as the user types, first in a local store and then on a server, and lists
 * the matches. Each text change goes through a debounced PublishSubject into searchLocal. An empty
 * local result sends the query to searchOnServer. That request sets searchPending and
 * lastServerQuery and starts a 10-second timeout. The server reply reaches onSuccess, where Gson
 * parses it, saveSearchResult stores it through ApplicationModules, and a second local search
 * fills the list. Picking a result adds it to Preference unless its formatted address is already
 * saved, then returns RESULT_OK with the address.
 */
package com.weather.forecast.weatherchannel.activities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.FeatureFlags;
import com.weather.forecast.weatherchannel.adapter.SearchLocationAdapter;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.ResultSearch;
import com.weather.forecast.weatherchannel.models.search.SearchAddress;
import com.weather.forecast.weatherchannel.models.search.SearchAddressEntity;
import com.weather.forecast.weatherchannel.network.RequestType;
import com.weather.forecast.weatherchannel.network.ServerRequest;
import com.weather.forecast.weatherchannel.network.UrlBuilder;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.AdHelper;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;
import com.weather.forecast.weatherchannel.weather.listener.LocationSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationActivity extends BaseActivity implements LocationSelectListener {

    private EditText searchInput;
    /**
     * One list object is shared with each adapter built in refreshResults and is cleared and
     * refilled in place.
     */
    private ArrayList<Address> searchResults = new ArrayList<>();
    private ListView resultList;
    private SearchLocationAdapter resultAdapter;
    /**
     * Holds the raw text as typed. Results are compared against it trimmed so that replies for
     * older text are dropped.
     */
    private String currentQuery = "";
    /**
     * The text of the latest server request. It is cleared by a matching server reply or by an
     * empty local result for that same text.
     */
    private String lastServerQuery = "";
    private View progressBar;
    private TextView recentAddressLabel;
    private LinearLayout bannerBottom;
    private ImageView closeButton;
    private View searchContainer;
    private boolean keyboardVisible = false;
    /**
     * True from sending a server request until either the matching reply or the timeout clears it.
     */
    private boolean searchPending = false;
    private PublishSubject<String> searchSubject;
    /**
     * Created lazily by startSearchTimeout so that every timeout shares one queue and can be
     * cancelled.
     */
    private Handler handler;

    public void showBanner() {
        // The banner is attached only when FeatureFlags.featureB is on.
        if (FeatureFlags.featureB) {
            DebugLog.loge("");
            AdHelper.attachBannerAd(bannerBottom, WeatherConstants.secondBanner);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null instead of the saved state, so nothing saved is handed to the base class on
        // re-creation.
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        initViews();
    }

    private void initViews() {
        searchContainer = findViewById(R.id.container_search);
        progressBar = findViewById(R.id.progressBar);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        recentAddressLabel = (TextView) findViewById(R.id.tv_recent_address_searched);
        searchInput = (EditText) findViewById(R.id.et_search_location);
        resultList = (ListView) findViewById(R.id.lv_search_location);
        bannerBottom = (LinearLayout) findViewById(R.id.ll_banner_bottom);
        // The label stays hidden until a local search returns matches.
        recentAddressLabel.setVisibility(View.GONE);
        // The subject is created before the text watcher is attached, so onTextChanged never finds
        // it null.
        setupSearchSubject();
        setupKeyboardListener();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button acts in steps: it clears non-empty text first, then with empty
                // text it hides an open keyboard, and only then goes back.
                if (searchInput.getText().toString().isEmpty()) {
                    if (keyboardVisible) {
                        UtilsLib.hideKeyboard(getAppContext(), searchInput);
                    } else {
                        SearchLocationActivity.this.onBackPressed();
                    }

                } else {
                    searchInput.setText("");
                }

            }
        });

        recentAddressLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recentAddressLabel.setVisibility(View.GONE);
                UtilsLib.hideKeyboard(getAppContext(), searchInput);
                // Tapping the label skips the local search and asks the server for the trimmed
                // text.
                searchOnServer(searchInput.getText().toString().trim());
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Updated on every change, before the debounce, so late local or server replies
                // can be checked against the newest text.
                currentQuery = searchInput.getText().toString();

                // Clearing the text empties the list at once, bypassing the debounce.
                if (searchInput.getText().toString().isEmpty()) {
                    recentAddressLabel.setVisibility(View.GONE);
                    searchResults.clear();
                    refreshResults();
                } else {
                    // Only the last text within a 400 ms pause reaches searchLocal; typing "par"
                    // and then "pari" quickly delivers only "pari".
                    searchSubject.onNext(searchInput.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search key sends the text straight to the server without a local search
                // first.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    recentAddressLabel.setVisibility(View.GONE);
                    UtilsLib.hideKeyboard(getAppContext(), searchInput);
                    searchOnServer(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        showBanner();
    }

    // Typed text is delivered 400 ms after the last change and searched locally on the main thread
    private void setupSearchSubject() {
        searchSubject = PublishSubject.create();
        searchSubject.debounce(400, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String query) {
                        handleQuery(query);
                    }

                    public void handleQuery(String query) {
                        // Null or empty values are ignored.
                        if (query != null && !query.isEmpty()) {
                            searchLocal(query);
                        }
                    }

                });
    }

    private void setupKeyboardListener() {
        searchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // A large gap between root view and container means the soft keyboard is shown
                int heightDiff = searchContainer.getRootView().getHeight() - searchContainer.getHeight();
                // Heights are in pixels. For example, a root of 1920 and a container of 1100 give
                // a difference of 820, so the keyboard counts as shown and the banner is hidden.
                if (heightDiff > 200) {
                    keyboardVisible = true;
                    bannerBottom.setVisibility(View.GONE);
                } else {
                    keyboardVisible = false;
                    // The 250 ms delay and the recheck keep the banner hidden if the keyboard
                    // reopens within that time.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!keyboardVisible) {
                                bannerBottom.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 250);
                }
            }
        });
    }

    public void refreshResults() {
        // A new adapter is built on every refresh, over the same searchResults list.
        resultAdapter = new SearchLocationAdapter(this, searchResults, this);
        resultList.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();
        resultList.setVisibility(View.VISIBLE);
    }

    private void searchLocal(String query) {
        // Skips a local search for text already waiting on the server. For example, pressing
        // search on "paris" and then the debounced "paris" does not run both.
        if (searchPending && lastServerQuery.equals(query)) {
            return;
        }
        com.utility.DebugLog.loge("searchLocal");

        ApplicationModules.getInstants().searchLocal(this, query, new ApplicationModules.SearchLocalListener() {
            @Override
            public void onSuccess(String searchString, List<Address> addresses) {
                // Replies for outdated text are ignored; a reply for "par" arriving after the user
                // typed "pari" changes nothing.
                boolean valid = currentQuery.trim().equals(searchString.trim());
                try {
                    if (valid) {
                        searchResults.clear();
                        // Caps the list at 50. For example, 80 matches keep the first 50, and
                        // exactly 50 take the subList path and keep all of them.
                        if (addresses.size() >= 50) {
                            searchResults.addAll(addresses.subList(0, 50));
                        } else {
                            searchResults.addAll(addresses);
                        }
                        refreshResults();
                        // Only an empty local result sends the query on to the server, but not
                        // the text whose server search has just timed out; that fallback clears
                        // lastServerQuery so that later typing of the same text asks again.
                        if (searchResults.isEmpty()) {
                            recentAddressLabel.setVisibility(View.GONE);
                            if (!lastServerQuery.equals(query)) {
                                searchOnServer(query);
                            } else {
                                lastServerQuery = "";
                            }

                        } else {
                            recentAddressLabel.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        });
    }

    private void searchOnServer(String query) {
        // Without a network, only a toast is shown; no pending state or timeout is set.
        if (WeatherUtils.isNetworkAvailable(this)) {
            // Pending state is recorded before sending, so both onSuccess and the timeout can see
            // which request is outstanding.
            lastServerQuery = query;
            progressBar.setVisibility(View.VISIBLE);
            searchPending = true;
            DebugLog.loge("searchOnServer");
            new ServerRequest().sendRequest(UrlBuilder.buildSearchUrl(query),
                    "SEARCH_ADDRESS", true, this, RequestType
                            .LOCATION_REQUEST, query);

            startSearchTimeout();
        } else {
            String message = getString(R.string.network_not_found);
            Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    public void startSearchTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Cancelling first means only the newest request's 10-second window can fire.
        handler.removeCallbacks(searchTimeoutTask);
        handler.postDelayed(searchTimeoutTask, 10000);
    }

    // Falls back to a local search when the server has not answered in time
    Runnable searchTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Does nothing if the matching reply already cleared searchPending.
            if(searchPending){
                searchPending = false;
                DebugLog.loge("Time out search address");
                progressBar.setVisibility(View.GONE);
                // lastServerQuery still holds the timed-out text here, so an empty fallback
                // result does not ask the server again.
                searchLocal(searchInput.getText().toString().trim());
            }
        }
    };

    private void saveSearchResult(String searchString, ResultSearch search) {
        // Nothing is stored for an empty query or a reply without a results list.
        if (searchString != null && !searchString.isEmpty()) {
            if (search != null && search.getResults() != null) {
                SearchAddress searchAddress = new SearchAddress();
                // The stored key is the query with accents removed.
                searchAddress.key = WeatherUtils.removeAccents(searchString);
                List<SearchAddressEntity> entities = new ArrayList<>();
                for (int i = 0; i < search.getResults().size(); i++) {
                    // Each entry is wrapped on its own, so an address that throws, for example one
                    // with no geometry, is skipped while the others are kept.
                    try {
                        Address address = search.getResults().get(i);
                        SearchAddressEntity entity = new SearchAddressEntity();
                        entity.address_name = address.getFormatted_address();
                        entity.country_name = "";
                        entity.latitude = address.getGeometry().getLocation().getLat();
                        entity.longitude = address.getGeometry().getLocation().getLng();
                        entities.add(entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                searchAddress.results = entities;
                // onSuccess then runs a local search instead of showing the parsed list, so server
                // matches appear only after this save.
                ApplicationModules.getInstants().saveAddressSearched(this, searchAddress);
            }
        }
    }


    @Override
    public synchronized void finishOnce() {
        finishActivity();
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onSuccess(RequestType requestType, String body, String query) {
        super.onSuccess(requestType, body, query);
        DebugLog.logd("searchText: " + query);

        if (requestType.equals(RequestType.LOCATION_REQUEST)) {
            // A reply that fails to parse does nothing; searchPending stays true and the timeout
            // later falls back to a local search.
            ResultSearch search = parseResult(body);
            if (search != null) {
                // Every parsed reply is stored, even one for outdated text that is not shown.
                saveSearchResult(query, search);

                // Only a reply for the current text, while still pending, updates the screen;
                // other replies are only stored.
                if (query.trim().equals(currentQuery.trim()) && searchPending) {
                    searchPending = false;
                    ApplicationModules.getInstants().searchLocal(this, currentQuery,
                            new ApplicationModules.SearchLocalListener() {
                                @Override
                                public void onSuccess(String searchString, List<Address> addresses) {
                                    progressBar.setVisibility(View.GONE);
                                    recentAddressLabel.setVisibility(View.GONE);
                                    // Cleared so that a later empty local result for the same text
                                    // may ask the server again.
                                    lastServerQuery = "";
                                    // Compared exactly, without the trimming used elsewhere.
                                    if (searchInput.getText().toString().equals(searchString)) {
                                        try  {
                                            searchResults.clear();
                                            // Unlike searchLocal, this path keeps every match with
                                            // no 50 cap.
                                            searchResults.addAll(addresses);
                                            refreshResults();
                                        }catch (Exception e){
                                            DebugLog.loge(e);
                                        }

                                        // The toast appears only when the search after the server
                                        // reply still finds nothing.
                                        if (searchResults.isEmpty()) {
                                            UtilsLib.showToast(getAppContext(), getString(R.string.lbl_no_result_found));
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

    private ResultSearch parseResult(String result) {
        // Stays null if parsing throws, which onSuccess treats as no result.
        ResultSearch search = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(result, JsonObject.class);
            search = gson.fromJson(jsonObject, new TypeToken<ResultSearch>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return search;
    }

    @Override
    public void onItemClick(View view, int position, boolean isLongPress) {
        boolean existInMyLocationList = false;
        switch (view.getId()) {
            case R.id.ll_item_search:
                // Duplicates are detected by formatted address, ignoring case.
                if (Preference.getAddressList(this) != null) {
                    for (int i = 0; i < Preference.getAddressList(this).size(); i++) {
                        Address address = Preference.getAddressList(this).get(i);
                        boolean hasFormattedAddress = address.getFormatted_address() != null;
                        // The non-short-circuit & evaluates both sides; equalsIgnoreCase returns
                        // false for a null argument, so an entry with no address never matches.
                        if ((searchResults.get(position).getFormatted_address().equalsIgnoreCase(address.getFormatted_address()))
                                & hasFormattedAddress) {
                            existInMyLocationList = true;
                            break;
                        }
                    }
                }
                // For a duplicate, the activity finishes without a result, so the caller sees
                // RESULT_CANCELED.
                if (!existInMyLocationList) {

                    // The address is saved to Preference before returning; the caller reloads from
                    // Preference when it gets RESULT_OK for request 115.
                    Preference.addDataBase(this, searchResults.get(position));
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    intent.putExtra("KEY_ADD_ADDRESS_SEARCH",
                            searchResults.get(position));
                }
                finish();
                break;
        }

    }
}
