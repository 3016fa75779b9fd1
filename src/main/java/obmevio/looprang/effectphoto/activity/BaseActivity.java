package obmevio.looprang.effectphoto.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obmevio.looprang.effectphoto.MyApplication;

/**
 * Shared by the app's screens: fonts, the storage permission, and file helpers for the temp
 * folder.
 */
public class BaseActivity extends AppCompatActivity {

    public static final int STORAGE_PERMISSION_CODE = 23;

    /**
     * Walks the whole tree below root and sets the regular font on every TextView, as the
     * fragments do.
     */
    public void setMyFontNormal(ViewGroup root) {
        Typeface normalFont = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Regular.ttf");
        setFont(root, normalFont);
    }

    private void setFont(ViewGroup root, Typeface font) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                setFont((ViewGroup) child, font);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(font);
            }
        }
    }

    public String getPath(Uri uri) {
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
        // Returns null when there is no cursor.
        Cursor cursor = managedQuery(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        // Only the first row is read.
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    public Typeface setBoldFont() {
        return Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
    }

    public boolean isReadStorageAllowed() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Storage comes first, so grantResults[0] answers for it. The camera and microphone, which
     * the recorder needs, are asked for in the same request.
     */
    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO}, STORAGE_PERMISSION_CODE);
    }

    public void copyFile(File source, File destination) throws IOException {
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(destination);
        try {
            copyFile(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * The streams are copied until read returns -1 and are not closed here, so the caller owns and
     * closes them.
     */
    protected void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Removes the previous clip's pristine temp_vid_*.mp4 copies. The trim pass that runs
     * meanwhile writes vid_normal.mp4 and reads muteAudio1.m4a, so those are left alone.
     */
    public void deleteTemp() {
        File[] files = MyApplication.getTempPath().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith("temp_vid_") && file.getName().endsWith(".mp4")) {
                file.delete();
            }
        }
    }
}
