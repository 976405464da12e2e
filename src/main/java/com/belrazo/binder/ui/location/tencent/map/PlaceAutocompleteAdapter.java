/*
 * Supplies place suggestions for a location search list from the Tencent suggestion service.
 * search starts an asynchronous keyword query and returns an empty list at once. When the response
 * arrives, the listener converts each result into a Suggestion, replaces the adapter's suggestions
 * field and posts a message to the handler. The handler calls notifyDataSetChanged so the list
 * redraws with the new data. Failures are only logged.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Filterable;

import com.belrazo.binder.ui.location.LocationSearchAdapter;
import com.belrazo.util.Log;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PlaceAutocompleteAdapter extends LocationSearchAdapter implements Filterable {
    private static final String TAG = LocationSearchAdapter.class.getSimpleName();

    private Context context;
    private final String apiKey = "YOUR_TENCENT_MAP_KEY";

    public PlaceAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    public ArrayList<Suggestion> search(CharSequence constraint) {

        // A new TencentSearch client is made on each call, so overlapping queries report back
        // independently and whichever succeeds last sets the list.
        TencentSearch tencentSearch = new TencentSearch(context);
        SuggestionParam suggestionParam = new SuggestionParam().keyword(constraint.toString());
        //执行搜索
        tencentSearch.suggestion(suggestionParam, new HttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseObject object) {
                // A null response leaves the current suggestions and the list untouched.
                if (object == null) {
                    return;
                }
                //获取搜索的结果
                SuggestionResultObject suggestionSearchResultObject = (SuggestionResultObject) object;
                //获取数据
                List<SuggestionResultObject.SuggestionData> suggestionList = suggestionSearchResultObject.data;
                ArrayList<Suggestion> suggestions = new ArrayList<>();
                // An entry is added for each result, in the service's order, taking its id, title
                // and location lat/lng.
                for (SuggestionResultObject.SuggestionData item : suggestionList) {
                    Suggestion suggestion = new Suggestion();
                    suggestion.title = item.id;
                    suggestion.description = item.title;
                    suggestion.latitude = item.location.lat;
                    suggestion.longitude = item.location.lng;
                    suggestions.add(suggestion);
                }
                // The whole list is swapped rather than merged, so results from an earlier keyword
                // are dropped.
                PlaceAutocompleteAdapter.this.suggestions = suggestions;
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "getAutocomplete onFailure");
            }
        });

        // Callers get this empty list immediately; the real results appear later through the
        // handler refresh, not through this return value.
        ArrayList<Suggestion> suggestions = new ArrayList<>();
        return suggestions;
    }

    /**
     * A Handler made this way runs handleMessage on the looper of the thread that created the
     * adapter; the message content is ignored and every message triggers notifyDataSetChanged.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            notifyDataSetChanged();
        }
    };

}
