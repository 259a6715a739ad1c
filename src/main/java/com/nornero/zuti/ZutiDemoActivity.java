/*
 * Shows an upgrade prompt. onCreate builds a fixed HTML page listing the extra features, with an
 * image from the app's assets, and loads it into a WebView. The Upgrade button opens a store
 * search through an ACTION_VIEW intent. The other lifecycle overrides only call super.
 */
package com.nornero.zuti;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.nornero.zuti.nycLite.R;

public class ZutiDemoActivity extends Activity implements View.OnClickListener {
	String htmlContent;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo);
        
        WebView wbvDemo = (WebView)findViewById(R.id.wbvDemo);
        
        htmlContent = "<head></head>";
        htmlContent += "<body style='padding-top:4px;text-align:center;font-weight:bold;'>";
        htmlContent += "<div>";
        
        
        htmlContent += "<span style='font-size:larger;color:blue;'>Please upgrade to enable this feature and access:</span>";
        htmlContent += "<br /><br /><span style='font-size:large;'>Full route planning";
        htmlContent += "<br /><br />Step by step route description";
        htmlContent += "<br /><br />Graphical view of route";
        htmlContent += "<br /><br />Line on/off control";
        htmlContent += "<br /><br />Inbuilt search";
        htmlContent += "<br /><br />GPS location of nearest station";
        htmlContent += "<br /><br />Free updates, and more ...";
        htmlContent += "</span>";
        
        
        htmlContent += "<br /><br /><img src=\"file:///android_asset/zuti.png\" />";
        
        htmlContent += "</div>";        
        htmlContent += "</div>";
        htmlContent += "</body>";        

        // The page is passed as UTF-8 text/html; the last argument, an empty string, is the
        // history URL.
        wbvDemo.loadDataWithBaseURL("fake://this/is/not/real", htmlContent, "text/html", "UTF-8", "");                

        Button btnUpgrade = (Button)findViewById(R.id.btnUpgrade);
        btnUpgrade.setOnClickListener(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();        
    }    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }    
    
    @Override
    protected void onStart() {
        super.onStart();
    }

	@Override
	public void onClick(View v) {
        // The view id is not checked, because the Upgrade button is the only view registered with
        // this listener.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pname:com.example.transit")));		
	}    
}
