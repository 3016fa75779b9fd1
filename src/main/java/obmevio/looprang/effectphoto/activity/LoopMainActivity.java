/*
 * Home screen that leads to recording (LoopRecorderActivity), to the saved-video list
 * (LoopVideoSaveVideo), or to picking a gallery video for trimming. All three actions first check
 * storage access through helpers inherited from BaseActivity. When access is missing, flag
 * remembers which button was pressed so that onRequestPermissionsResult can resume that action
 * after a grant. A picked video comes back through onActivityResult, which turns its Uri into a
 * file path and, when the file exists, hands it to VideoTrimmerActivity and closes this screen. A
 * native banner ad is loaded when Const.isShow is set and is destroyed along with the activity.
 */
package obmevio.looprang.effectphoto.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.lib.ui.LoopRecorderActivity;
import obmevio.looprang.effectphoto.utils.PrefUtils;

public class LoopMainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoopMainActivity";

    private LinearLayout rootView;
    private NativeBannerAd nativeBannerAd;
    private RelativeLayout nativeBannerAdContainer;
    private LinearLayout adView;
    private LinearLayout btnCamera, myvideo, gallery;
    /**
     * Path of the picked video, set in onActivityResult and passed on by subFragment.
     */
    private String selectedVideoPath;
    /**
     * Records which button asked for permission: 1 for camera, 2 for saved videos, 3 for gallery.
     * onRequestPermissionsResult uses it to resume that action.
     */
    private int flag = 0;
    private InterstitialAd mInterstitialAd;

    private PrefUtils prefUtils;

    ProgressDialog ipl_progressDialog;

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen window flag is set before super.onCreate and setContentView, so the first
        // layout already uses the full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loop_activity_main);

        ipl_progressDialog = new ProgressDialog(LoopMainActivity.this);
        ipl_progressDialog.setMessage("Please Wait Ads is Loading");

        // Stores 3 under operation only when it reads 0, whether the key is missing or was saved
        // as 0; any other saved value is kept.
        prefUtils = new PrefUtils(getApplicationContext());
        if (prefUtils.getInt("operation", 0) == 0)
            prefUtils.putInt("operation", 3);
        findViews();

        // Applies the inherited font setter, starting from the content root.
        setMyFontNormal(this.findViewById(android.R.id.content));
        gallery = findViewById(R.id.gallery);
        myvideo = findViewById(R.id.myvideo);
        myvideo.setOnClickListener(this);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the permission check so that a later grant knows to reopen the
                // picker.
                flag = 3;
                if (isReadStorageAllowed()) {
                    Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    // Request code 1 is the code onActivityResult checks for.
                    startActivityForResult(intent1, 1);
                } else {
                    requestStoragePermission();
                }
            }
        });


        if (Const.isShow) {
            ShowNativeBanner();
        }
    }

    private void findViews() {
        rootView = findViewById(0);
        btnCamera = findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the camera and saved-video buttons route here, because the gallery has its own
        // listener in onCreate; other view ids fall through with no action.
        switch (v.getId()) {
            case R.id.btnCamera:
                flag = 1;
                // The camera action waits on the same storage check as the other two buttons.
                if (isReadStorageAllowed()) {
                    startActivity(new Intent(this, LoopRecorderActivity.class));
                } else {
                    requestStoragePermission();
                }

                break;
            case R.id.myvideo:
                flag = 2;
                if (isReadStorageAllowed()) {
                    startActivity(new Intent(this, LoopVideoSaveVideo.class));
                } else {
                    requestStoragePermission();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // An empty grantResults (a cancelled request) counts as a denial. A grant resumes the
            // action of the button that asked, or nothing while flag is 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (flag == 1) {
                    startActivity(new Intent(this, LoopRecorderActivity.class));
                } else if (flag == 2) {
                    startActivity(new Intent(this, LoopVideoSaveVideo.class));
                } else if (flag == 3) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 1);
                }
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result, such as backing out of the picker, leaves this screen as it was.
        if (resultCode != RESULT_OK) {
            return;
        } else if (requestCode == 1) {
            // getPath is inherited and may yield null, which is only logged; a path to a file that
            // no longer exists is silently ignored.
            selectedVideoPath = getPath(data.getData());
            Log.e(TAG, "onActivityResult: " + selectedVideoPath);
            if (this.selectedVideoPath == null) {
                Log.e(TAG, "onActivityResult: ");
            } else if (new File(selectedVideoPath).exists()) {
                subFragment();
            }


        }
    }

    /**
     * Hands the picked path to the trimmer under the VideoPath extra and then finishes, so this
     * screen is removed from the back stack.
     */
    private void subFragment() {
        Intent intent = new Intent(LoopMainActivity.this, VideoTrimmerActivity.class);
        intent.putExtra("VideoPath", selectedVideoPath);
        startActivity(intent);
        finish();
    }

    /**
     * Requests a native banner ad; on load, native_banner_ad_unit is inflated into
     * native_banner_ad_container, filled with the ad's text, and its title and call-to-action
     * button are registered for clicks. Errors are only logged.
     */
    public void ShowNativeBanner() {

        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_native_banner));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("", "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Clears any earlier registration before the views are registered again at the end
                // of this callback.
                nativeBannerAd.unregisterView();

                // Add the Ad view into the ad container.
                nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
                LayoutInflater inflater = LayoutInflater.from(LoopMainActivity.this);
                // Inflate the Ad view.
                adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_unit, nativeBannerAdContainer, false);
                nativeBannerAdContainer.addView(adView);

                // Add the AdOptionsView
                RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                // The AdChoices view goes first (index 0) in the container that belongs to the
                // inflated banner view.
                AdChoicesView adChoicesView = new AdChoicesView(LoopMainActivity.this, nativeBannerAd, true);
                adChoicesContainer.addView(adChoicesView, 0);

                // Create native UI using the ad metadata.
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIcon = adView.findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text.
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // INVISIBLE keeps the button's space when there is no call to action.
                nativeAdCallToAction.setVisibility(
                        nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // The banner registers only an icon view, with no media view.
                nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);

                Log.d("c", "Native ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d("", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("d", "Native ad impression logged!");
            }
        });

        // Request an ad
        nativeBannerAd.loadAd();
    }

    /**
     * Releases the native banner, when one was requested, with the screen.
     */
    @Override
    protected void onDestroy() {
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }

}
