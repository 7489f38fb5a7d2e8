/*
 * Loads the link from its intent into a WebView with JavaScript on. A plain WebViewClient keeps
 * followed links inside this WebView rather than handing them to another app.
 */
package fm.mazaji.ui.feature.vp.base;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import fm.mazaji.R;
import fm.mazaji.utils.CommonString;

/**
 * Shows the link passed under CommonString.youtubeLink inside the app.
 */
public class YoutubeWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_web_view);
        WebView webView = findViewById(R.id.youtubeWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The link is read once in onCreate; a later intent sent to this activity does not reload
        // it.
        webView.loadUrl(getIntent().getStringExtra(CommonString.youtubeLink));
    }
}
