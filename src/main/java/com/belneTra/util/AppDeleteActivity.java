/*
 * Looks for any of a hard-coded set of packages among the installed apps and, if some are present,
 * shows a guide dialog. After the user confirms, it opens the system uninstall screen for them one
 * at a time. Each return from that screen triggers a fresh scan, and the next uninstall starts
 * from the new result. Once none remain, it opens MainTabNew and finishes. The steps run as
 * runnables posted to the handler and share pendingPackages and resultReceived.
 */
package com.belneTra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import com.belneTra.MainTabNew;

import app.util.FileNetUtils;

import java.util.ArrayList;
import java.util.List;

public class AppDeleteActivity extends Activity {
	final int bufferSize = 8192;
	/**
	 * Sent with each uninstall intent; onActivityResult does not check it, so any returning result
	 * starts a re-scan.
	 */
	final int requestCodeDelete =1;
	final int requestCodeAlt=2;
	/**
	 * Installed target packages found by the latest scan that acted; element 0 is the one handed
	 * to the uninstall screen.
	 */
	private ArrayList pendingPackages = new ArrayList();
	private ArrayList targetPackages= new ArrayList();
	String statusText="";
	/**
	 * Set when the uninstall screen returns, so the next scan retries even if the installed count
	 * did not change, for example after the user cancels.
	 */
	boolean resultReceived = false;
	public static void addTargetPackages(ArrayList targetPackages) {
		targetPackages.add("com.NetFileMob");
		targetPackages.add("app.android.netfile");
	}
	/**
	 * The output list is cleared first, so a reused list holds only this scan's matches. They
	 * appear in the order PackageManager lists the installed packages.
	 */
	public static void filterInstalledPackages(Context context, ArrayList targetPackages, ArrayList installedPackages) {
		PackageManager manager = context.getPackageManager();
		List<PackageInfo> apps = manager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
		String packageName;
		installedPackages.clear();
		for (PackageInfo info : apps) {
	       packageName = info.packageName;
	       if (FileNetUtils.containsString(targetPackages, packageName)) {
	    	  installedPackages.add(packageName);
	       }
		}
	}
	 /**
	  * Uninstalls only the first pending package per run; the others are reached through later
	  * onActivityResult and checkRunnable rounds. An empty list launches nothing.
	  */
	 Runnable deleteRunnable = new Runnable() {

	      public void run() {
	    	  if (pendingPackages.size()>0) {
	  			final String packageName = (String) (pendingPackages.get(0));
	  	        Intent intent = new Intent(Intent.ACTION_DELETE);
	  	         intent.setData(Uri.parse("package:" + packageName));
	  	         startActivityForResult(intent,requestCodeDelete);
	  		}
	      }

	 };
	/**
	 * Example with two targets installed: the first run sees 0 pending against 2 installed and
	 * uninstalls the first. If the user confirms, the result brings a scan of 1 and the second is
	 * uninstalled. If the user cancels, the count is still 2, but resultReceived forces the same
	 * prompt again. A count of 0 leads to the main screen.
	 */
	Runnable checkRunnable = new Runnable() {

	      public void run() {
	    	  ArrayList installedPackages=new ArrayList();
	    	  filterInstalledPackages(AppDeleteActivity.this, targetPackages, installedPackages);
	    	  int numPendingApps = installedPackages.size();
	    	  if (numPendingApps==0){
	    		  Intent myIntent = new Intent(AppDeleteActivity.this, MainTabNew.class);
	    		  myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		  AppDeleteActivity.this.startActivity(myIntent);
	    		  AppDeleteActivity.this.finish();
	    	  }
	    	  else if ((pendingPackages.size()==numPendingApps)&&!resultReceived) {
	    		  // nothing changed since the last check
	    	  }
	    	  else {
	    		  // Cleared so that a later scan with an unchanged count and no returned result
	    		  // falls into the do-nothing branch instead of opening a second uninstall screen.
	    		  resultReceived=false;
	    		  pendingPackages.clear();
	    		  pendingPackages.addAll(installedPackages);
	    		  handler.post(deleteRunnable);
	    	  }
	      }

	 };
	 
	 /**
	  * The later setPositiveButton call replaces the first, so the single button posts
	  * checkRunnable and starts the uninstall sequence.
	  */
	 void showGuideDialog(String message) {

	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  
	  TextView titleText = new TextView(this);
	  titleText.setText("설치 가이드");
	  titleText.setBackgroundColor(Color.DKGRAY);
	  titleText.setPadding(10, 10, 10, 10);
	  titleText.setGravity(Gravity.CENTER);
	  titleText.setTextColor(Color.WHITE);
	  titleText.setTextSize(20);
	  
	  builder.setCustomTitle(titleText);
	  builder.setMessage(message);
	  builder.setPositiveButton("OK", null);
	  builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

	   @Override
	   public void onClick(DialogInterface dialog, int which) {
		   handler.post(checkRunnable);
	   }
	   
	  });
	  Dialog alert = builder.show();
	  // The message view exists only once the dialog is shown, so it is looked up after
	  // builder.show() to center it.
	  TextView messageText = (TextView)alert.findViewById(android.R.id.message);
	  messageText.setGravity(Gravity.CENTER);
	  alert.show();
	 }
 	
	/**
	 * Created on the main thread during field initialization, so posted runnables run there. No
	 * messages are sent, and handleMessage ignores them.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};
	@Override
    public void onActivityResult(int requestCode,
            int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		resultReceived=true;
		handler.post(checkRunnable);
	}
	/**
	 * The scan here only supplies the count in the dialog message. With nothing installed, the
	 * posted check finds 0 and goes straight to MainTabNew.
	 */
	@Override
   public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTargetPackages(targetPackages);
		ArrayList installedPackages=new ArrayList();
		filterInstalledPackages(this, targetPackages, installedPackages);
		final int numInstalledApps = installedPackages.size();
		installedPackages.clear();
		final String message="[설치된 앱 : " + Integer.toString(numInstalledApps) + "]\n"+
		" 정상적인 앱 실행을 위해서 \n 이전 앱 삭제가 진행됩니다.";
		if (numInstalledApps>0) {
			showGuideDialog(message);
		}
		else {
			pendingPackages.clear();
			handler.post(checkRunnable);
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
	}
}
