/*
 * Builds lists of BackgroundItem from bundled drawable resources, with a new ArrayList on every
 * call. loadAllBackgrounds returns ten items, background1 through background10.
 * loadPreviewBackgrounds returns the first six in the same order, so an index into the preview
 * list picks the same drawable as that index in the full list.
 */
package com.sybenia.gesturelock.c;

import android.content.Context;

import com.sybenia.gesturelock.R;

import java.util.ArrayList;

public class Backgrounds {
	/**
	 * Each call fetches every drawable through the context's Resources; index 0 holds background1
	 * and index 9 holds background10.
	 */
	public static ArrayList<BackgroundItem> loadAllBackgrounds(Context context) {
		ArrayList<BackgroundItem> items = new ArrayList<BackgroundItem>();
		
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background1)));
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background2)));
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background3)));
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background4)));
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background5)));
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background6)));
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background7)));
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background8)));
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background9)));
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background10)));
		
		return items;
	}
	
	/**
	 * Six items, background1 to background6; for example, preview index 5 is background6, the same
	 * resource as index 5 of the full list.
	 */
	public static ArrayList<BackgroundItem> loadPreviewBackgrounds(Context context) {
		ArrayList<BackgroundItem> items = new ArrayList<BackgroundItem>();
		
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background1)));
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background2)));
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background3)));
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background4)));
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background5)));
		items.add(new BackgroundItem(context.getResources().getDrawable(R.drawable.background6)));
		
		return items;
	}
}
