/*
 * Loads a JSON array of videos into DataItem objects, taking it from the saved list.json file or
 * else from the bundled asset. It shows them four per page through a ViewSwitcher whose two views
 * are refilled in turn, with AddPoint dots marking the page. The total watch time kept in
 * SharedPreferences drives the CanvasView. play starts PlayerActivity for a chosen item and saves
 * its fields so onGoOnClicked can start it again. A background task downloads the list again into
 * list.json, which getJsonFromAsset reads at the next onCreate.
 */
package com.lanbezo.yogadaren;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lanbezo.yunfu.activity.PlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;
import com.umeng.common.Res;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	/**
	 * dataName holds the item's array index as a string. aqyurl stays null when the entry lacks
	 * that key.
	 */
	public static class DataItem {
		public String dataName;
		public String name;
		public String pic;
		public String url;
		public String type;
		public String mp4;
		public String aqyurl;
	}
	
	public long mTotalWatchTime;
	public ImageView mShowImage;
	public SharedPreferences sharedPreferences;	
	public static final int NUMBER_PER_SCREEN = 4;
	public ViewSwitcher mSwitcher;
	/**
	 * Kept within 0 to mScreenCount - 1 by nextPage and prevPage.
	 */
	private int mScreenNo = 0;
	private int mScreenCount = 0;
	public CanvasView mCanvasView;
	private ArrayList<DataItem> mItems = new ArrayList<DataItem>();
	LinearLayout mPointLinearLayout;
	AddPoint mPageIndicator;


	
	public TextView mDownzdy;

	
	public static boolean mIsThreadRun = false;

	public static DisplayImageOptions mOptions;


	static final int URL_CONNECTION_TIMEOUT = 8000;
	static final int URL_CONNECTION_READ_TIMEOUT = 30000;

	private Runnable VideoListSyncRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs on AsyncTask's shared executor, off the main thread. The URL is built from this
			// app's package name, and the result is saved under list.json, the name
			// getJsonFromAsset tries first.
			String videoListUrl = "";
			String packageName = null;
			try {
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				packageName =info.packageName;
			}catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			videoListUrl = "http://config.example/sport/"+packageName+".json";
			JsonHandle.requestAndSave(videoListUrl, "list.json", MainActivity.this);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		MobclickAgent.setDebugMode(true);//调试模式
		Log.LOG = true;//查看日志
		Res.setPackageName("com.lanbezo.yogadaren");
		UmengUpdateAgent.setUpdateOnlyWifi(false); 		
		UmengUpdateAgent.update(this);	 
		
		sharedPreferences = getSharedPreferences("PlaySharedPreferences", MODE_PRIVATE);
		mTotalWatchTime = sharedPreferences.getLong("total_watch_time",0);
		
		
		mCanvasView = (CanvasView) findViewById(R.id.canvas);
		
		
		mShowImage = (ImageView) findViewById(R.id.show);

		mSwitcher = (ViewSwitcher)findViewById(R.id.viewSwitcher);
		// The ViewSwitcher holds exactly these two screen views. The paging code casts each view's
		// tag back to a SwitcherItem.
		SwitcherItem item1 = new SwitcherItem(this);
		SwitcherItem item2 = new SwitcherItem(this); 
		mSwitcher.addView(item1.mScreenView);
		mSwitcher.addView(item2.mScreenView);
		mPointLinearLayout=(LinearLayout)findViewById(R.id.point);//得到LinearLayout实例

		mDownzdy = (TextView)findViewById(R.id.downzdy);
		mDownzdy.setVisibility(View.INVISIBLE);
		
		
		// Items must be parsed before the page count is worked out. mPageIndicator must also exist
		// before initViewSwitcher, which uses it.
		String jsonStr = getJsonFromAsset();

		mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.showtext)
			.showImageOnFail(R.drawable.showtext)
			.cacheInMemory(false)
			.cacheOnDisc(false)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();

		ImageLoader.getInstance().displayImage("http://config.example/sport/showtext.png", mShowImage, mOptions);

		parseJson(jsonStr);
		
		// Rounds up: 10 items give 10 / 4 + 1 = 3 pages, and 8 give 2. An empty list gives 0 pages
		// and no dots.
		if(mItems.size() % NUMBER_PER_SCREEN == 0){
			mScreenCount = mItems.size() / NUMBER_PER_SCREEN;
		}else{
			mScreenCount = mItems.size() / NUMBER_PER_SCREEN + 1;
		}
		mPageIndicator = new AddPoint(this, mPointLinearLayout, mScreenCount);//初始化页次指示器
	 initViewSwitcher();//初始化显示界面
		
		AsyncTask.execute(VideoListSyncRunnable);
		MobclickAgent.updateOnlineConfig(this);
	}
	


	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every return to the front, so a total written to these preferences while
		// another screen was open appears on the bar.
		sharedPreferences = getSharedPreferences("PlaySharedPreferences", MODE_PRIVATE);
		mTotalWatchTime = sharedPreferences.getLong("total_watch_time",0);
		change();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		// When finishing, the process ends here, so the lines below run only on an ordinary pause.
		if (isFinishing()) {
    		android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back does not leave; it opens MengDialog, and leaving goes through onQuit.
		MengDialog quitDialog = new MengDialog(this, R.style.quit);
		MobclickAgent.onEvent(MainActivity.this,"dialog");
		quitDialog.show();	
	}
	
	public void change() {
		mCanvasView.setWatchProgress(mTotalWatchTime);
	}
	
	public void onContinue() {
		MobclickAgent.onEvent(MainActivity.this,"continue");
	}
	
	public void onQuit() {
		MobclickAgent.onEvent(MainActivity.this,"quit");
		// This calls Activity's own back handling, which the override above replaces, so this is
		// the path that finishes the activity.
		super.onBackPressed();
    
		ActivityManager am = (ActivityManager)getSystemService (ACTIVITY_SERVICE);
		am.killBackgroundProcesses(getPackageName());
	}
	

	public String  getJsonFromAsset() {
		String json="";
		boolean readFromFile=true;
		// Any exception, such as no saved file on first launch, switches to the asset. If that
		// read also fails, the empty string is returned.
		try {
			FileInputStream ins = this.openFileInput("list.json");
			json = JsonHandle.convertStreamToString(ins);
		}catch (Exception e) {
			readFromFile = false;
		}

		if( readFromFile == false){
			json="";
			String line ;
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader bf=null;
			try {
				bf = new BufferedReader(new InputStreamReader(
						getAssets().open("list.json")));
				while ((line = bf.readLine()) != null) {
					stringBuilder.append(line);
				}
				json = stringBuilder.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bf != null) {
					try {
						bf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return json;
	}

	
	public void parseJson(String jsonText) {
		try {
			JSONArray json = new JSONArray(jsonText);

			// name, pic, url, type and mp4 are required, because getString throws on a missing
			// key. The catch sits outside the loop, so entries before a bad one stay in mItems and
			// the rest are dropped.
			for (int i=0; i<json.length(); i++) {

				JSONObject j = json.getJSONObject(i); 
				String name = j.getString("name");				
				String pic  = j.getString("pic");
				String url  = j.getString("url");
				String type = j.getString("type");   	
				String mp4  = j.getString("mp4");
				String aqyurl=null ;
				if(j.has("aqyurl"))
				aqyurl  = j.getString("aqyurl");
				String label = i+"";

				DataItem item = new DataItem();
				item.dataName = label;
				item.name = name;
				item.pic = pic;
				item.url = url;
				item.type = type;
				item.mp4 = mp4;
				item.aqyurl = aqyurl;
				mItems.add(item);

			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	public void initViewSwitcher(){
		
		//显示页次0
		mPageIndicator.setCurrentPage(0);
		// The view shown at start is filled with page 0.
		SwitcherItem switcherItem = (SwitcherItem)mSwitcher.getCurrentView().getTag();
		switcherItem.setNext(0,mItems);
	}

	public void nextPage(){
		if(mScreenNo < mScreenCount-1){
			mSwitcher.setInAnimation(this, R.anim.slide_in_right);
			mSwitcher.setOutAnimation(this, R.anim.slide_out_left);

			mScreenNo++;
			// The hidden view gets the new page before showNext slides it in. With two children,
			// getNextView is the hidden one in either direction, so prevPage uses it too.
			SwitcherItem switcherItem = (SwitcherItem)mSwitcher.getNextView().getTag();

			mPageIndicator.setCurrentPage(mScreenNo);
			switcherItem.setNext(mScreenNo,mItems);
			mSwitcher.showNext();
		}
	}
	public void prevPage(){
		if(mScreenNo > 0){
			mSwitcher.setInAnimation(this, R.anim.slide_in_left);
			mSwitcher.setOutAnimation(this, R.anim.slide_out_right);

			mScreenNo--;
			SwitcherItem switcherItem = (SwitcherItem)mSwitcher.getNextView().getTag();

			mPageIndicator.setCurrentPage(mScreenNo);
			switcherItem.setPrev(mScreenNo,mItems);
			mSwitcher.showPrevious();
			switcherItem.l4.requestFocus();
		}
	}

	
	void play(int item){
		// Page 2, item 1 gives index 2 * 4 + 1 = 9. An item past the end of a short last page
		// throws IndexOutOfBoundsException.
		int itemline = mScreenNo;
		String name = mItems.get(itemline*NUMBER_PER_SCREEN + item).name;
		String url = mItems.get(itemline*NUMBER_PER_SCREEN + item).url;
		String mp4 = mItems.get(itemline*NUMBER_PER_SCREEN + item).mp4;
		String type = mItems.get(itemline*NUMBER_PER_SCREEN + item).type;
		String aqyurl = mItems.get(itemline*NUMBER_PER_SCREEN + item).aqyurl;
		String num = "1";
		MobclickAgent.onEvent(this,"drama",name);
		
		Intent i = new Intent();
        
        	i.setClass(this, PlayerActivity.class);

		i.putExtra("com.wukongtv.player.stream_title", name);
		i.putExtra("com.wukongtv.player.stream_api", url);
		i.putExtra("com.wukongtv.player.stream_type", type);
		i.putExtra("com.wukongtv.player.stream_mp4", mp4);
		i.putExtra("com.wukongtv.player.stream_num", num);
		i.putExtra("", aqyurl);

		i.putExtra("com.wukongtv.player.stream_mark", true);		
		// commit writes before the player starts. mp4 is not stored, so the onGoOnClicked start
		// has no stream_mp4 extra and sends stream_mark false.
		sharedPreferences.edit().putString("url", url).putString("type", type).putString("num", num)
				.putString("name", name).putString("", aqyurl).commit();
		MainActivity.this.startActivity(i);
	}
	public void onGoOnClicked(View view) {

		sharedPreferences = getSharedPreferences("PlaySharedPreferences", MODE_PRIVATE); 
		String url = sharedPreferences.getString("url", null);
		String type = sharedPreferences.getString("type", null);
		String num = sharedPreferences.getString("num", null);
		String name = sharedPreferences.getString("name", null);
		String aqyurl = sharedPreferences.getString("", null);
		Intent i=new Intent();
		i.setClass(MainActivity.this,PlayerActivity.class);
		i.putExtra("com.wukongtv.player.stream_title", name);
		i.putExtra("com.wukongtv.player.stream_api", url);
		i.putExtra("com.wukongtv.player.stream_type", type);
		i.putExtra("com.wukongtv.player.stream_num", num);
		i.putExtra("com.wukongtv.player.stream_mark", false);	
		i.putExtra("", aqyurl);
		MainActivity.this.startActivity(i);
	}
	
	public void change2(View view) {
		// Adds 600 s to the in-memory total only, without saving, so the next onResume reloads the
		// stored value.
		mTotalWatchTime += 600; 
		change();
	}
	public void other(View view) {
		MobclickAgent.onEvent(MainActivity.this,"tuijian_dialog");
		OtherDialog otherDialog = new OtherDialog(this, R.style.dialog);
		otherDialog.show();
	}
	public void buy(View view) {
		MobclickAgent.onEvent(MainActivity.this,"goumai_dialog");
    	BuyDialog buyDialog = new BuyDialog(this, R.style.dialog);
    	buyDialog.show();
    	// The window attributes are copied after show, and only the width and height are
    	// overridden.
    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    	Window window = buyDialog.getWindow();
    	lp.copyFrom(window.getAttributes());
    	lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
    	lp.height = WindowManager.LayoutParams.FILL_PARENT; 
    	window.setAttributes(lp);
	}

}
