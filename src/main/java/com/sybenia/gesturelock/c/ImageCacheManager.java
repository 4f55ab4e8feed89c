package com.sybenia.gesturelock.c;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Single holder of the bitmaps kept in memory; clearCache drops them all (on low memory).
 */
public class ImageCacheManager {
	private static ImageCacheManager instance;
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static ImageCacheManager getInstance() {
		// Created on first use and kept for the life of the process.
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	public void clearCache() {
		// Bitmaps are only dropped from the map, not recycled.
		cache.clear();
	}
}
