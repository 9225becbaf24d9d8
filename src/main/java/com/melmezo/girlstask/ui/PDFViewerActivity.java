/*
 * Shows the PDF whose address arrives in the "link" extra by loading it through Google's online
 * document viewer in a WebView. The back button closes the screen.
 */
package com.melmezo.girlstask.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.melmezo.girlstask.R;

public class PDFViewerActivity extends Activity implements View.OnClickListener {
    private WebView webPdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);
        // The link is appended to the viewer address as given, so the PDF must be reachable by
        // that online service.
        String strURL=getIntent().getStringExtra("link");

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        webPdf = (WebView) findViewById(R.id.webPdf);

        webPdf.getSettings().setJavaScriptEnabled(true);
        webPdf.setWebViewClient(new Callback());
        webPdf.loadUrl("https://docs.google.com/viewer?url="+strURL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }
}
