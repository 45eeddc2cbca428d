/*
 * Shows a web page whose URL arrives in the intent extra "introdution_url", and finishes at once
 * if that extra is missing or empty. Links open inside the same WebView, and each page's title
 * replaces the title text. The back key steps back through the WebView history before leaving the
 * screen.
 */
package com.welbefen.client.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;

public class SystemFunctionIntrodutionActivity extends RootActivity {
	private WebView webView;
	private TextView titleView;
	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_function_introdution);

		String url = getIntent().getStringExtra("introdution_url");

		if (url == null || url.equals("")) {
			finish();
		} else {

			webView = (WebView) findViewById(R.id.web_function_introdution);
			titleView = (TextView) findViewById(R.id.title_name);
			titleView.setText(R.string.web_title_instrodution);
			backButton = (ImageButton) findViewById(R.id.title_left_button);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SystemFunctionIntrodutionActivity.this.finish();
				}
			});

			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onReceivedTitle(WebView view, String title) {
					// The title bar follows the loaded page, replacing the default title set
					// above.
					titleView.setText(title);
					super.onReceivedTitle(view, title);
				}

			});
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first; only when there is none does the base class
		// handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
