/*
 * Same picker and upload as SelectImgActivity, but sends type car.
 */
package com.dalsavio.car.setting;

/**
 * 从相册选一张图片作为爱车照片
 */
public class SetMyPhotoActivity extends SelectImgActivity {
	public SetMyPhotoActivity() {
		type = "car";
	}
}
