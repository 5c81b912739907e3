/*
 * Same picker and upload as SelectImgActivity, but sends type photo.
 */
package com.dalsavio.car.setting;

/**
 * 从相册选一张图片加到个人相册
 */
public class SetCarPhotoActivity extends SelectImgActivity {
	public SetCarPhotoActivity() {
		type = "photo";
	}
}
