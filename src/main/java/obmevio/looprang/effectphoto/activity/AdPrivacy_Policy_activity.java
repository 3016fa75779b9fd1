package obmevio.looprang.effectphoto.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obmevio.looprang.effectphoto.R;

/**
 * Shows the privacy policy page inside the app.
 */
public class AdPrivacy_Policy_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adprivacy_policy_activity);
        WebView webView = findViewById(R.id.webview);
        // Links stay in this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Const.PRIVACY_POLICY2);
    }
}
