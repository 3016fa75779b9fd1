/*
 * Binds a list of AppData to grid cells, setting each name at once and filling each icon from a
 * background download. RecyclerTouchListener does not depend on the adapter. It finds the child
 * view under a touch, asks the RecyclerView for that child's adapter position, and passes both to
 * a ClickListener, which maps the position back to the list.
 */
package obmevio.looprang.effectphoto.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import obmevio.looprang.effectphoto.R;

/**
 * The apps grid on the landing screen: each cell shows the app's icon, loaded from appIcon, and
 * its name.
 */
public class AdDataAdapter extends RecyclerView.Adapter<AdDataAdapter.MyViewHolder> {

    private static final String TAG = "AdDataAdapter";
    private Context context;
    /**
     * The caller's list itself, not a copy; getItemCount and onBindViewHolder read it afresh on
     * each call.
     */
    private ArrayList<AppData> appLists;

    public AdDataAdapter(Context context, ArrayList<AppData> appLists) {
        this.context = context;
        this.appLists = appLists;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.ad_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AppData appData = appLists.get(position);
        holder.txtAppName.setText(appData.getAppName());
        // A new download starts on every bind, a recycled holder included, and the ImageView keeps
        // the bitmap it last showed until this download ends.
        new LoadIcon(holder.imgAppIcon).execute(appData.getAppIcon());
    }

    @Override
    public int getItemCount() {
        return appLists.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAppIcon;
        TextView txtAppName;

        MyViewHolder(View view) {
            super(view);
            imgAppIcon = view.findViewById(R.id.imgAppIcon);
            txtAppName = view.findViewById(R.id.txtAppName);
        }
    }

    /**
     * Downloads one icon. A failed download leaves the cell's placeholder in place.
     */
    private static class LoadIcon extends AsyncTask<String, Void, Bitmap> {
        /**
         * The cell's view, written only in onPostExecute, which runs on the main thread.
         */
        ImageView imageView;

        LoadIcon(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Only urls[0] is read. decodeStream gives null for data it cannot decode as an image,
         * which onPostExecute treats like a failed download.
         */
        protected Bitmap doInBackground(String... urls) {
            try {
                InputStream in = new URL(urls[0]).openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (Exception e) {
                Log.e(TAG, "LoadIcon: " + e);
                return null;
            }
        }

        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns a tap on a grid cell into onClick, and a long press into onLongClick, with the cell's
     * adapter position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report the tap, and
                    // onInterceptTouchEvent turns that report into onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press arrives through this callback after a delay, not as the return
                    // value of onTouchEvent, so it is turned into onLongClick here.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        // The position can be RecyclerView.NO_POSITION (-1) for a child being
                        // removed; it is passed on unchanged.
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false leaves every event to the RecyclerView, so scrolling keeps working,
            // and onTouchEvent below is never called for these touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
