/*
 * Fills a list view from file paths. Each row shows the file name and a thumbnail made from the
 * video itself, and a tap opens the share screen with the path as "finalvideo", the same extra the
 * editor sends for a new video.
 */
package obmevio.looprang.effectphoto.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.activity.LoopVideoShareVideoActivity;

/**
 * My videos: each saved video's thumbnail and file name. A tap opens the share screen for it.
 */
public class LoopSaveVideoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> videoList;
    private Activity activity;

    public LoopSaveVideoAdapter(Context context, ArrayList<String> videoList, Activity activity) {
        this.context = context;
        this.videoList = videoList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An inflated row is reused when one is offered, so each call resets the name, the
        // thumbnail and the click listener, and a recycled row shows nothing left over from its
        // last position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.savevideo_item, parent, false);
        }
        final String path = videoList.get(position);
        ((TextView) convertView.findViewById(R.id.txtVideoName)).setText(new File(path).getName());
        ((ImageView) convertView.findViewById(R.id.imgThumb)).setImageBitmap(
                ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
        // The listener is replaced on every bind, so a recycled row opens the path of its current
        // position, captured as the final local path.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LoopVideoShareVideoActivity.class);
                intent.putExtra("finalvideo", path);
                // The screen is started from the Activity passed in rather than the Context, which
                // avoids the new-task flag a non-activity context would need.
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
}
