package com.belrazo.binder.ui.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.ui.list.KeyedAdapter;
import com.belrazo.sdk.R;

/**
 * The rows of a cloud folder: an icon or the file's thumbnail, its name, and its size and date.
 */
public class FileListAdapter extends KeyedAdapter<FileItem> {
    private final Activity activity;
    private final FileProvider provider;
    private final String cacheDir;
    private final CloudFileBrowserFragment browser;

    public static class ViewHolder {
        public ImageView thumbnail;
        public TextView name;
        public TextView info;
    }

    public FileListAdapter(Activity activity, FileProvider provider, String cacheDir, CloudFileBrowserFragment browser) {
        super(activity);
        this.activity = activity;
        this.provider = provider;
        this.cacheDir = !TextUtils.isEmpty(cacheDir) ? cacheDir : activity.getCacheDir().getAbsolutePath();
        this.browser = browser;
    }

    /**
     * Empties the list before a folder is loaded.
     */
    public void reset() {
        clear();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup viewGroup, int textResourceId) {
        View view = inflater.inflate(R.layout.item_cloud_file, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.thumbnail = (ImageView) view.findViewById(R.id.iv_file_thumbnail);
        holder.name = (TextView) view.findViewById(R.id.tv_file_name);
        holder.info = (TextView) view.findViewById(R.id.tv_file_info);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final FileItem item = getItem(position);
        holder.name.setText(item.name);
        if (item.isFile()) {
            String size = Formatter.formatShortFileSize(context, item.size);
            holder.info.setText(TextUtils.isEmpty(item.modifiedTime) ? size : size + ", " + item.modifiedTime);
            holder.info.setVisibility(View.VISIBLE);
            holder.thumbnail.setImageResource(R.drawable.ic_cloud_file);
            if (item.hasThumbnail || !TextUtils.isEmpty(item.thumbnailPath)) {
                loadThumbnail(holder, item);
            }
        } else {
            holder.info.setVisibility(View.GONE);
            Glide.with(activity).clear(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.ic_cloud_folder);
        }
        holder.thumbnail.setTag(item);
    }

    private void loadThumbnail(final ViewHolder holder, final FileItem item) {
        if (!TextUtils.isEmpty(item.thumbnailPath)) {
            Glide.with(activity).load(item.thumbnailPath).into(holder.thumbnail);
            return;
        }
        new ThumbnailLoader(provider, item, cacheDir).load(new ThumbnailLoader.FileListener() {
            @Override
            public void onSuccess(final String localPath) {
                if (TextUtils.isEmpty(localPath)) {
                    return;
                }
                item.thumbnailPath = localPath;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.thumbnail.getTag() == item && !activity.isFinishing()) {
                            Glide.with(activity).load(localPath).into(holder.thumbnail);
                        }
                    }
                });
            }

            @Override
            public void onError(String localPath, int statusCode, String errString) {
                item.hasThumbnail = false;
            }
        });
    }
}
