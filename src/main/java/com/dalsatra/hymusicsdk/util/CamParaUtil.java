package com.dalsatra.hymusicsdk.util;

import android.hardware.Camera.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks camera picture and preview sizes: the smallest size at least minWidth wide whose
 * width/height is within 0.2 of the wanted ratio, else the widest size.
 */
public class CamParaUtil {
	private static CamParaUtil myCamPara = null;

	private CamParaUtil() {
	}

	public static synchronized CamParaUtil getInstance() {
		if (myCamPara == null) {
			myCamPara = new CamParaUtil();
		}
		return myCamPara;
	}

	public Size getPropPreviewSize(List<Size> list, float th, int minWidth) {
		return getPropSize(list, th, minWidth);
	}

	public Size getPropPictureSize(List<Size> list, float th, int minWidth) {
		return getPropSize(list, th, minWidth);
	}

	private Size getPropSize(List<Size> list, float th, int minWidth) {
		List<Size> sorted = new ArrayList<Size>(list);
		Collections.sort(sorted, new Comparator<Size>() {
			public int compare(Size a, Size b) {
				return a.width - b.width;
			}
		});
		for (Size s : sorted) {
			if (s.width >= minWidth && Math.abs((float) s.width / s.height - th) <= 0.2f) {
				return s;
			}
		}
		return sorted.get(sorted.size() - 1);
	}
}
