/*
 * Shows a dialog whose button either opens another installed app or downloads that app's APK in
 * the background and then starts the system installer. On click, it checks whether the target
 * package is installed. If it is not and MainActivity.mIsThreadRun is false, a worker thread runs
 * appSave, which streams the HTTP body to a file in external storage. appSave then posts
 * MSG_DOWNOVER to mHandler, which clears the flag and fires an install intent for that file. The
 * static flag is the shared state that tells later clicks a download is still in progress.
 */
package com.lanbezo.yogadaren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class OtherDialog extends Dialog {

	/**
	 * Connection timeout in milliseconds (8 s), applied to the HTTP client in appSave.
	 */
	static final int URL_CONNECTION_TIMEOUT = 8000;
	/**
	 * Socket read timeout in milliseconds (30 s); a stalled download fails after this much
	 * silence.
	 */
	static final int URL_CONNECTION_READ_TIMEOUT = 30000;
	/**
	 * Message code sent by appSave and matched in mHandler; the two only need to agree.
	 */
	public static final int MSG_DOWNOVER = 2083;
	public String packageName = null;
	Context context;
	public Activity activity;

   public OtherDialog(Activity activity, int theme) {
	     super(activity,theme);
	     this.activity=activity;	    
	     setContentView(R.layout.otherdialog);
	     Button ok = (Button) findViewById(R.id.ok);
		 ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean appinstall=true;
				PackageInfo packageInfo=null;				
		 		 try {
		 		     // A NameNotFoundException means the target app is absent, so packageInfo
		 		     // stays null and appinstall becomes false.
		 		     packageInfo= activity.getPackageManager().getPackageInfo("com.example.loseweight", 0);
		             } catch (PackageManager.NameNotFoundException e) {		            	 
		 		      	     packageInfo = null;
		 		      	     e.printStackTrace();
		 		    }
		 		if(packageInfo==null){
		 		 	 appinstall=false;		 		}
				// Three cases: with the app absent and no download running, start one; with the
				// app installed, launch it; otherwise a download is already running, so only a
				// toast is shown.
				if (MainActivity.mIsThreadRun == false &&!appinstall) {
					MobclickAgent.onEvent(activity, "down_zdy");
					Toast.makeText(activity.getApplicationContext(),"开始在后台下载，请稍候",
							Toast.LENGTH_SHORT).show();
					packageName = null;
					PackageManager pm = activity.getPackageManager();
					PackageInfo pinfo;
					try {
						pinfo = pm.getPackageInfo(activity.getPackageName(),
								0);
						packageName = pinfo.packageName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					mThread = new Thread(new Runnable() {
						@Override
						public void run() {
							// The flag is set on the worker thread before appSave runs, so it
							// stays true for the whole transfer.
							MainActivity.mIsThreadRun = true;
							appSave("http://config.sportapps.example/sport/"
									+ packageName+".apk", "zdy.apk",
									activity);
						}
					});
					mThread.start();

				}else if (appinstall) {
					Intent mIntent=null;
					try {
						MobclickAgent.onEvent(activity, "open_zdy");
						PackageManager packageManager = activity.getPackageManager();
						 // Any failure while launching is caught and ignored, so the click simply
						 // does nothing more.
						 mIntent = packageManager.getLaunchIntentForPackage("com.example.loseweight");
                          activity.startActivity(mIntent);
					} catch (Exception e) {

					}		
				}
				else {
					MobclickAgent.onEvent(activity, "downing_zdy");
					Toast.makeText(activity.getApplicationContext(), "下载正在进行，请稍候",
							Toast.LENGTH_SHORT).show();		
				}
          }
	    });
}
   
   public Thread mThread;
 	
		/**
		 * The Handler is created on the thread that builds the dialog, so handleMessage runs there
		 * and can start the installer even though appSave sends from the worker thread.
		 */
		public Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case MSG_DOWNOVER:
					MainActivity.mIsThreadRun=false;   
					// The file name and directory must match what appSave was given and wrote to.
					File file = new File(Environment.getExternalStorageDirectory(),"zdy.apk");
			 		Intent intent = new Intent();
			 		// NEW_TASK lets the installer start from a handler callback rather than from
			 		// inside an activity's own flow.
			 		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	intent.setAction(android.content.Intent.ACTION_VIEW);
			    	intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			    	activity.startActivity(intent);
					break;	
				}
				super.handleMessage(msg);
			}

		};

	
   public OtherDialog(Context context) {
	     super(context);
	     this.context=context;
	 }
   
  
   @Override
   public void onBackPressed() {
   	super.onBackPressed();
   }
	
   
   public void appSave(String url, String filePath,Context context) {

       // A new client is built for each call, so the timeouts apply only to this download.
       HttpClient httpclient = new DefaultHttpClient();
   	HttpParams http_params = httpclient.getParams();
   	HttpConnectionParams.setConnectionTimeout(http_params,OtherDialog.URL_CONNECTION_TIMEOUT);
   	HttpConnectionParams.setSoTimeout(http_params,OtherDialog.URL_CONNECTION_READ_TIMEOUT);
   	HttpGet httpget = new HttpGet(url);
   	try {
   		HttpResponse response = httpclient.execute(httpget);      
   		
   		HttpEntity entity = response.getEntity();      
   		
   		// Only a 200 response with a body is saved; any other response resets the flag without
   		// sending a message.
   		if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {         
           File file = new File(Environment.getExternalStorageDirectory(),filePath);
   		// try-with-resources closes both streams before the message is sent, so the file is
   		// complete when the installer opens it.
   		try (InputStream instream = entity.getContent();
             FileOutputStream fileOutputStream = new FileOutputStream(file)) {        
           byte[] buffer = new byte[1024];         
           int len = 0;         
              // Copies in 1 KB chunks until read returns -1 at the end of the stream.
              while( (len = instream.read(buffer)) != -1){          
            	   fileOutputStream.write(buffer, 0, len);          
                   }         
           }
                     Message message=new Message();
           			 message.what=MSG_DOWNOVER;
           			 mHandler.sendMessage(message);
       	      } else {
       	    	  MainActivity.mIsThreadRun = false;
       	      }
      } catch (Exception e) {
    	  // a failed download must not block later attempts
    	  MainActivity.mIsThreadRun = false;
    	  }
   }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	


  
}
