/*
 * Keeps link navigation inside ServiceAgreementActivity's WebView and hides the activity's
 * progress bar once loading ends. It holds the activity and reaches its package-private webView
 * and loadingProgressBar fields directly.
 */
package com.mellerex.freewifi.activitys.mine.more;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ServiceAgreementWebClient extends WebViewClient {  

	final ServiceAgreementActivity activity;
	ServiceAgreementWebClient(ServiceAgreementActivity activity){
		this.activity = activity;
	}
    @Override  
    public boolean shouldOverrideUrlLoading(WebView view, String url) { 
    	// The link is reloaded in the same WebView, and returning true stops any external browser
    	// from handling it. The bar is hidden at once rather than shown for the new page.
    	activity.webView.loadUrl(url);
    	activity.loadingProgressBar.setVisibility(View.GONE);
        return true;  
    }  
    
    @Override
    public void onPageFinished(WebView view, String url) {
    	super.onPageFinished(view, url);
    	// Lifts the network-image block set in init now that the page text has loaded.
    	activity.webView.getSettings().setBlockNetworkImage(false);
    	activity.loadingProgressBar.setVisibility(View.GONE);
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	super.onReceivedError(view, errorCode, description, failingUrl);
    	activity.loadingProgressBar.setVisibility(View.GONE);
    }
}
