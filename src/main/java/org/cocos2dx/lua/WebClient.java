/*
 * Keeps every link inside the same WebView and ties the activity's loading view to page progress.
 * The view is shown when a page starts and hidden when the page finishes, fails or hits a
 * certificate error.
 */
package org.cocos2dx.lua;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebClient extends WebViewClient
{
	final AppActivity activity;
	WebClient(AppActivity _act)
	{
		activity = _act;
	}
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
        // Loading the URL here and returning true means this WebView opens every link itself.
        view.loadUrl(url);
        return true;
    }
	
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
        super.onPageStarted(view, url, favicon);  
		// loadingView may be null, so each callback checks it before changing visibility.
		if (activity.loadingView != null)
		{
			activity.loadingView.setVisibility(View.VISIBLE);			
		}
	}
	
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);  		
		if (activity.loadingView != null)
		{
			activity.loadingView.setVisibility(View.GONE);
		}
	}
	
	public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (activity.loadingView != null)
		{
			activity.loadingView.setVisibility(View.GONE);
		}
	}
	
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
	{
		// -1 means no certificate error was recorded
		if (error.getPrimaryError() == -1)
		{
			handler.proceed();
		}
		else
		{
			// Any recorded certificate error cancels the load, and the loading view is still
			// hidden afterwards.
			handler.cancel();
		}
		
		if (activity.loadingView != null)
		{
			activity.loadingView.setVisibility(View.GONE);
		}
	}
}
