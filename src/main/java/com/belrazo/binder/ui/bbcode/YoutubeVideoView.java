/*
 * Shows a YouTube video as an inflated card: a thumbnail loaded by Glide, a play button that opens
 * YoutubePlayActivity, and a title that is filled in later. The constructor stores the video id
 * before calling initViews, because initViews builds the thumbnail address, the click handler and
 * the title request from that id. TitleFetchTask asks the YouTube Data API for the video's snippet
 * on a background thread. Back on the UI thread, it shows the title only if one was parsed, and
 * any failure leaves the title view as the layout defined it.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.sdk.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Youtube video view
 */
public class YoutubeVideoView extends LinearLayout {

    private String videoId;
    private ImageView thumbnailView;
    private ImageView playButton;
    private TextView titleView;

    /**
     * Constructor
     * @param context view context
     * @param videoId video id
     */
    public YoutubeVideoView(Context context, String videoId) {
        super(context);
        this.videoId = videoId;
        initViews(this);
    }

    private void initViews(ViewGroup view) {
        final Context context = view.getContext();
        // Inflated with attachToRoot set to false so that the explicit addView below attaches it,
        // while passing the parent still lets the layout params from the XML apply.
        View viewItem = LayoutInflater.from(context).inflate(R.layout.default_youtube_view, view, false);
        thumbnailView = (ImageView) viewItem.findViewById(R.id.iv_video_src);
        playButton = (ImageView) viewItem.findViewById(R.id.iv_video_play_btn);
        // The id is inserted into the image address unescaped, and a null id becomes the text
        // "null".
        String thumbnailUrl = String.format("https://img.youtube.com/vi/%s/sddefault.jpg", videoId);
        Glide.with(view.getContext())
                .load(thumbnailUrl)
                .into(thumbnailView);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                YoutubePlayActivity.start(context, videoId);
            }
        });
        titleView = (TextView) viewItem.findViewById(R.id.tv_video_title);
        addView(viewItem);

        TitleFetchTask fetchTask = new TitleFetchTask();
        // Started once for each constructed view; the title appears only when the request
        // completes.
        fetchTask.execute();
    }

    /**
     * Declared with raw types, so parameters and result are Object, and onPostExecute casts the
     * result back to String.
     */
    class TitleFetchTask extends AsyncTask {

        /**
         * Fetches the video title on a background thread.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            String title = fetchTitle();
            return title;
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result means the request, the status check or the parsing failed, and the
            // title view is then left unchanged.
            if (result != null) {
                titleView.setText((String) result);
                titleView.setVisibility(VISIBLE);
            }
            super.onPostExecute(result);
        }

        public String fetchTitle() {
            HttpURLConnection con = null;
            String result = null;
            InputStream in = null;

            try {
                // Requests only the id and snippet of the items, and the video id is appended
                // without URL encoding.
                String urlString = "https://www.googleapis.com/youtube/v3/videos?" +
                        "part=snippet&id=" + videoId + "&fields=items(id,snippet)&" +
                        "key=YOUR_API_KEY";
                URL url = new URL(urlString);
                con = (HttpURLConnection) url.openConnection();

                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                con.setRequestProperty("Accept", "application/json");
                con.setRequestMethod("GET");
                // For any status other than 200 the body is not read, but the finally block still
                // releases the connection.
                if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                in = new BufferedInputStream(con.getInputStream());
                String resultAsString = AppUtils.readStreamToString(in);
                JSONObject object = new JSONObject(resultAsString);
                // items is parsed again from its string form. If the array is empty, get(0) throws
                // a JSONException that is caught below, so result stays null.
                JSONArray itemArray = new JSONArray(String.valueOf(object.get("items")));
                JSONObject item = (JSONObject) itemArray.get(0);
                JSONObject snippet = (JSONObject) item.get("snippet");
                result = (String) snippet.get("title");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream and the connection are released on every path, including the early
                // return for a non-200 status.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (null != con) {
                    con.disconnect();
                }
            }

            return result;
        }
    }
}
