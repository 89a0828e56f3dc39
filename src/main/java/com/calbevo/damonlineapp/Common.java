/*
 * Two stateless helpers shared by the screens: a connectivity check and a formatter for countdown
 * seconds.
 */
package com.calbevo.damonlineapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Common {

	/**
	 * Returns false when there is no active network or when it is not connected.
	 */
	public boolean isNetworkAvailable(Context con){
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info == null || !info.isConnected())
			return false;
		else
			return true;
	}

	/**
	 * Returns an empty string for 0 or negative input; otherwise the units shown depend on size.
	 * For example, 45 gives 0m:45s, 125 gives 02m:05s, 3700 gives 01h:01m and 90061 gives
	 * 01d:01h:01m.
	 */
	public String timeToGo(int when){

		String timertext = "";
		if(when>0){
			int days,hours, minutes,seconds;
			
			int fromseconds = when;
			
			days = fromseconds/ (60 * 60 * 24);
			fromseconds = fromseconds - ( days * (60 * 60 * 24) );
			hours = fromseconds / (60 * 60);
			fromseconds = fromseconds - (hours * (60 * 60) );
			minutes = fromseconds / (60);
			seconds = fromseconds %60;


			// Format is seconds
			if( days < 1 && hours < 1 && minutes < 1 && seconds >= 0 ){
				timertext =  "0m:"+( seconds <10 ? "0"+seconds: seconds)+"s";

			}else if( days < 1 &&  hours < 1 && minutes > 0 && seconds >= 0  ){
				timertext =  ( minutes <10 ? "0"+minutes: minutes)+"m:"  
						+( seconds <10 ? "0"+seconds: seconds)+"s";
			}else if( days < 1 && hours > 0   ){
				/// Hours and minutes.
				timertext = ( hours <10 ? "0"+hours: hours) + "h:"+ ( minutes <10 ? "0"+minutes: minutes) + "m";
			}else{
				/// Days hours and minutes.
				timertext = (( days < 10 ? "0"+days : days ) +"d:"  + ( hours <10 ? "0"+hours: hours) + "h:" + ( minutes <10 ? "0"+minutes: minutes) + "m");
			}
		}
		return timertext;
		
	}
}
