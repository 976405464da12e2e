package com.belrazo.core.subscription;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;

import java.util.UUID;

/**
 * One binder that the user can subscribe to, as the SDK core lists it: its title, cover,
 * latest activity, and whether the user subscribed to it (a favorite), pinned or hid it.
 */
public class SubscriptionItem {
    private final ResponseData data;
    private volatile boolean favorite;
    private volatile String cover;

    /**
     * Told how the download of a cover goes.
     */
    public interface CoverDownloadListener {
        void onProgress(long offset, long size);

        void onComplete();

        void onFailed(int code);
    }

    SubscriptionItem(ResponseData data) {
        this.data = data;
        this.favorite = data.getBoolean("is_favorite");
        this.cover = data.getString("cover");
    }

    public String getId() {
        return data.getString("id");
    }

    public String getName() {
        return data.getString("name");
    }

    public String getTitle() {
        return data.getString("title");
    }

    /**
     * @return the local path of the cover, or null until it is downloaded
     */
    public String getCover() {
        return cover;
    }

    public boolean isPinned() {
        return data.getBoolean("is_pinned");
    }

    public boolean isHidden() {
        return data.getBoolean("is_hidden");
    }

    public boolean isFavorite() {
        return favorite;
    }

    void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean hasUnread() {
        return data.getInt("unread_count") > 0;
    }

    /**
     * @return the time of the latest activity, in milliseconds
     */
    long getUpdatedTime() {
        return data.getLong("updated_time");
    }

    public BinderSummary getSummary() {
        ResponseData summary = data.getObject("summary");
        return summary != null ? new BinderSummary(summary) : null;
    }

    /**
     * Asks the SDK core for the cover's file; the listener hears of the progress, then of the
     * end, after which getCover gives the path.
     */
    public void downloadCover(final CoverDownloadListener listener) {
        Request request = new Request("GET_RESOURCE_PATH");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(getId());
        request.addParam("resource_name", "cover");
        BinderSdk.getSdk().sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResponseData result = response.getData();
                if (response.isPending()) {
                    if (result != null && listener != null) {
                        listener.onProgress(result.getLong("offset"), result.getLong("size"));
                    }
                    return;
                }
                ResponseData properties = result != null ? result.getObject("properties") : null;
                String path = properties != null ? properties.getString("resource_path") : null;
                if (response.isSuccess() && path != null) {
                    cover = path;
                    if (listener != null) {
                        listener.onComplete();
                    }
                } else if (listener != null) {
                    listener.onFailed(response.getErrorCode());
                }
            }
        });
    }
}
