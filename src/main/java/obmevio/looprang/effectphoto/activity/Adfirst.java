/*
 * Launch screen that fetches a list of promoted apps from a remote grid service and shows it as a
 * four-column grid, loads a native ad when Const.isShow is set, and offers buttons to continue
 * into LoopMainActivity, open more apps, rate this app or read the privacy policy. Two AsyncTasks
 * make the network calls. getData fills appLists and builds the grid in its onPostExecute, while
 * AppDownloadCounter reports the install only on the first launch, as decided by checkNewInstall.
 * The grid tap handler reads appLists by position, so the list and the adapter come from the same
 * onPostExecute run.
 */
package obmevio.looprang.effectphoto.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.onesignal.OneSignal;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obmevio.looprang.effectphoto.R;

public class Adfirst extends AppCompatActivity {
    private LinearLayout adView;
    /**
     * Filled by getData.onPostExecute and read by the grid tap handler by position; null until
     * that task finishes.
     */
    private ArrayList<AppData> appLists;
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private ImageView startAct, moreact, Ratebtn;
    ListView lv_data;
    RecyclerView recyclerView;
    private TextView privacyPolicy;

    /**
     * Created in getData.onPostExecute over appLists; stays null until the grid data arrives.
     */
    private AdDataAdapter adapterStart = null;
    /**
     * Preferences key that is set to true once the first launch has been seen.
     */
    private static String INSTALL_PREF = "new_install";

    /**
     * Requests a native ad; once it loads, native_ad_unit is inflated into native_ad_container,
     * filled with the ad's text and registered for clicks. Nothing is shown when loading fails.
     */
    private void showFBNativeAd() {
        this.nativeAd = new NativeAd(this, getString(R.string.fb_native));
        this.nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad other than the current one; unregisterView clears
                // an earlier registration before the view is registered again below.
                if (nativeAd != null && nativeAd == ad) {
                    nativeAd.unregisterView();
                    nativeAdContainer = findViewById(R.id.native_ad_container);
                    // Inflated with attachToRoot false so the layout params come from the
                    // container, then attached explicitly by addView.
                    adView = (LinearLayout) LayoutInflater.from(Adfirst.this).inflate(R.layout.native_ad_unit, nativeAdContainer, false);
                    nativeAdContainer.addView(adView);
                    ((LinearLayout) findViewById(R.id.ad_choices_container)).addView(new AdChoicesView(Adfirst.this, nativeAd, true), 0);
                    AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    // INVISIBLE rather than GONE keeps the button's space in the layout when the
                    // ad has no call to action.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                    // Only the title and the call-to-action button are passed as clickable views.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        this.nativeAd.loadAd();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The StartApp SDK is initialised before the layout is set and before startAct can call
        // StartAppAd.showAd.
        StartAppSDK.init(this, getString(R.string.startapp_id), true);
        setContentView(R.layout.adfirst);
        OneSignal.startInit(this).init();
        // The task's onPostExecute runs on the main thread after onCreate returns, so
        // recyclerView, assigned just below, is already set when the grid is built.
        new getData().execute();
        recyclerView = findViewById(R.id.recycle_view_exit);
        // checkNewInstall returns false only on the first launch, so the install counter is sent
        // once unless the app's data is cleared.
        if (!checkNewInstall(this)) {
            new AppDownloadCounter().execute();
        }
        this.privacyPolicy = findViewById(R.id.txt_start_privacy);
        this.startAct = findViewById(R.id.getStrtedButton);
        this.moreact = findViewById(R.id.getMoreButton);
        this.Ratebtn = findViewById(R.id.getRateButton);
        // The native ad is requested only while Const.isShow is true.
        if (Const.isShow) {
            showFBNativeAd();
        }
        this.startAct.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent getStartedpage = new Intent(Adfirst.this, LoopMainActivity.class);
                // If LoopMainActivity is already in the task, CLEAR_TOP finishes the activities
                // above it rather than stacking another copy on top.
                getStartedpage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(getStartedpage);
                // The StartApp interstitial is requested right after the main screen is started.
                StartAppAd.showAd(Adfirst.this);
            }
        });
        this.moreact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Const.MoreApp)));
            }
        });
        this.Ratebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
        // Const.PRIVACY_POLICY is HTML, so fromHtml turns it into styled link text; the tap is
        // handled by the listener below, which opens the in-app policy screen.
        Spanned result = Html.fromHtml(Const.PRIVACY_POLICY);
        this.privacyPolicy.setText(result);
        this.privacyPolicy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent privacyPolicyPage = new Intent(getApplicationContext(), AdPrivacy_Policy_activity.class);
                privacyPolicyPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(privacyPolicyPage);
            }
        });
    }

    // Returns false on the first launch only, and marks the install as seen.
    public static boolean checkNewInstall(Context context) {
        // The preferences file is named after the package.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install or cleared data reads as not yet seen.
        boolean isAppInstalled = sp.getBoolean(INSTALL_PREF, false);
        if (!isAppInstalled) {
            // commit writes synchronously, so the flag is stored before this launch continues.
            sp.edit().putBoolean(INSTALL_PREF, true).commit();
        }

        return isAppInstalled;
    }

    /**
     * super.onBackPressed finishes this screen, and AdExitActivity is then started in its place.
     */
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, AdExitActivity.class));
    }

    /**
     * Releases the native ad, when one was requested, with the screen.
     */
    protected void onDestroy() {
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Fetches the promoted app list off the main thread and builds the grid from it.
     * doInBackground stores the raw reply in responsestr and returns null, so onPostExecute reads
     * that field and not its argument.
     */
    private class getData extends AsyncTask<String, String, String> {
        String responsestr;

        private getData() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... strings) {
            String packageName = getApplicationContext().getPackageName();
            responsestr = API.callAPI(Adfirst.this, "http://apps.example/grid/GetAppGrid.php", packageName);
            Log.i("response_login", "response_login:" + responsestr);
            return null;
        }

        protected void onPostExecute(String s) {
            Log.i("res_que", "res_que : " + responsestr);
            // A fresh list on each run; when the reply is null, the grid is built empty.
            appLists = new ArrayList<>();
            if (responsestr != null) {
                // A missing data array or a missing field raises JSONException, which is caught;
                // entries parsed before the failure stay in the list. A data array of two complete
                // objects adds two AppData entries in order.
                try {
                    JSONObject jobj = new JSONObject(responsestr);
                    if (jobj.getJSONArray("data") != null) {
                        JSONArray array = jobj.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject appObject = (JSONObject) array.get(i);
                            String appName = appObject.getString("appName");
                            String appIcon = appObject.getString("appIcon");
                            String appPackageName = appObject.getString("appPackageName");
                            // AppData takes the name, then the package, then the icon, which is
                            // not the order the fields are read in.
                            appLists.add(new AppData(appName, appPackageName, appIcon));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adapterStart = new AdDataAdapter(getApplicationContext(), appLists);
            // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size,
            // so it can skip a full relayout.
            recyclerView.setHasFixedSize(true);
            // 4 columns, vertical, not reversed.
            GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapterStart);
            recyclerView.addOnItemTouchListener(new AdDataAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView, new AdDataAdapter.ClickListener() {
                public void onClick(View view, int position) {
                    // position indexes appLists directly, and it matches the adapter because both
                    // use the same list; tapping the fifth cell (row 2, column 1) uses
                    // appLists.get(4).
                    String packagename = ((AppData) appLists.get(position)).getAppPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
                }

                public void onLongClick(View view, int position) {
                }
            }));
        }
    }

    /**
     * Reports this install to the remote counter; the reply is only logged.
     */
    private class AppDownloadCounter extends AsyncTask<String, String, String> {
        String responsestr;

        private AppDownloadCounter() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... strings) {
            String packageName = getApplicationContext().getPackageName();
            responsestr = API.callAPI(Adfirst.this,"http://apps.example/grid/SaveAppCount.php", packageName);
            Log.i("response_login", "response_login:" + responsestr);
            return null;
        }

        protected void onPostExecute(String s) {
            Log.i("res_que", "res_que : " + responsestr);
        }
    }
}
