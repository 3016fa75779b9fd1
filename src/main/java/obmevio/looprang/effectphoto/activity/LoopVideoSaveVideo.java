/*
 * Screen that lists saved loop videos. onCreate empties the shared static list, refills it through
 * listAllVideo from LoopVideo/Video on external storage, and shows it with LoopSaveVideoAdapter,
 * or shows a toast when nothing is found. It also loads a banner of height 90 and an interstitial
 * that is shown one second after it loads. That pending show is posted on handler, which onDestroy
 * clears before destroying both ads.
 */
package obmevio.looprang.effectphoto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.adapter.LoopSaveVideoAdapter;

public class LoopVideoSaveVideo extends Activity{
    /**
     * Static, so it outlives this activity and is shared with any caller of listAllVideo; onCreate
     * clears it before each scan.
     */
    public static ArrayList<String> listVieo = new ArrayList();

    private  AdView adView;
    ListView savelist;
    ImageView save,video_reverse_toolbar_btn_back;
    // Facebook interstitial ad
    private InterstitialAd interstitialAd1;
    private Handler handler = new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            setContentView(R.layout.savevideo_activity);
        video_reverse_toolbar_btn_back=findViewById(R.id.video_reverse_toolbar_btn_back);
        video_reverse_toolbar_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // listAllVideo appends without clearing, so without this line every video would be listed
        // again on each visit.
        listVieo.clear();

            listAllVideo("LoopVideo/Video");
        Log.e("data" ,listVieo.toString());
        savelist =  findViewById(R.id.savelist);
        RelativeLayout adViewContainer = findViewById(R.id.adViewContainer);

        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_90);
        adViewContainer.addView(adView);
        adView.loadAd();
        // The adapter is attached only when at least one video was found.
        if (listVieo.size()>0){
            LoopSaveVideoAdapter loopSaveVideoAdapter = new LoopSaveVideoAdapter(getApplicationContext(), listVieo ,this);
            savelist.setAdapter(loopSaveVideoAdapter);
        }else {
            Toast.makeText(getApplicationContext(),"No Video Available", Toast.LENGTH_LONG).show();
        }

        // Built with the application context rather than the activity.
        interstitialAd1 = new InterstitialAd(getApplicationContext(), getString(R.string.fb_inter));

        // Any exception thrown while setting up or loading the interstitial is swallowed, leaving
        // the screen without it.
        try {
            this.interstitialAd1.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // After the toast, the show is posted on handler with a 1000 ms delay;
                    // onDestroy removes it if the screen closes first.
                    if (interstitialAd1 != null && interstitialAd1.isAdLoaded()) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Please Wait Ads is Loading", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                interstitialAd1.show();
                            }
                        };

                        handler.postDelayed(runnable, 1000);
                    }

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            this.interstitialAd1.loadAd();
        } catch (Exception e) {
        }
    }

    /**
     * Appends to listVieo the path of each file in the given folder under external storage whose
     * name contains .mp4 and whose size exceeds 1024 bytes; subfolders are only logged, not
     * searched. If the folder is missing or unreadable, listFiles returns null and the resulting
     * NullPointerException is caught, so the list stays as it was.
     */
    public static ArrayList<String> listAllVideo(String dirPath) {
        File storageDir = Environment.getExternalStorageDirectory();
        File[] listFile;
        File file = new File(storageDir, "/" + dirPath);
        listFile = file.listFiles();
        try {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isFile()) {
                    System.out.println("File " + listFile[i].getName());

                    // contains matches .mp4 anywhere in the name, and the size test drops files of
                    // 1 KB or less.
                    if (listFile[i].getName().contains(".mp4") && listFile[i].length() > 1024) {
                        listVieo.add(listFile[i].getPath());

                    }
                } else if (listFile[i].isDirectory()) {
                    System.out.println("Directory " + listFile[i].getName());
                }
            }
            // Sorting and then reversing puts the whole list in descending string order of path;
            // for v10.mp4 and v2.mp4, v2 comes first because "v2" sorts after "v10".
            Collections.sort(listVieo);
            Collections.reverse(listVieo);

        } catch (NullPointerException e) {

        }
        return listVieo;
    }

    /**
     * Finishes directly, the same as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Drops an interstitial show still pending, and releases both ads with the screen.
     */
    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable, including a delayed interstitial show.
        handler.removeCallbacksAndMessages(null);
        adView.destroy();
        interstitialAd1.destroy();
        super.onDestroy();
    }
}
