/*
 * Builds two arrays for offline ads, one of drawable ids and one of strings, with matching
 * branches so that element i of one corresponds to element i of the other.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.util;

import com.peltarel.leositesejercicioscaseros_lib.R;

import java.util.ArrayList;
import java.util.List;

public class UtilsExercise {
	
	public UtilsExercise() { }
	
	public static Integer[] adsOfflineArray(int iTaximetro) {
		List<Integer> lIdImage = new ArrayList<Integer>();
		// An iTaximetro of 1 or 3 yields one leading entry and three in total; any other value
		// yields both leading entries and four in total.
		if (iTaximetro == 1) {
			lIdImage.add(R.drawable.ad_eb);
		} else if (iTaximetro == 3) {
			lIdImage.add(R.drawable.ad_ec);
		} else {
			lIdImage.add(R.drawable.ad_ec);
			lIdImage.add(R.drawable.ad_eb);
		}
		
		lIdImage.add(R.drawable.ad_vel);
		lIdImage.add(R.drawable.ad_tax);
		
		Integer[] idImage = lIdImage.toArray(new Integer[lIdImage.size()]); 
		return idImage;
	}
	
	public static String[] adsUrlOfflineArray(int iTaximetro) {
		List<String> lUrlImage = new ArrayList<String>();
		// These branches must mirror adsOfflineArray to keep the two arrays aligned by index.
		if (iTaximetro == 1) {
			lUrlImage.add("com.norrelor.embarazosemanaasemana");
		} else if (iTaximetro == 3) {
			lUrlImage.add("com.peltarel");
		} else {
			lUrlImage.add("com.peltarel");
			lUrlImage.add("com.norrelor.embarazosemanaasemana");
		}
		
		lUrlImage.add("com.ixrivik.speedometer");
		lUrlImage.add("com.fentaza.taximetrogps");
		
		String[] urlAds = lUrlImage.toArray(new String[lUrlImage.size()]); 
		return urlAds;
	}
}
