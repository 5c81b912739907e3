package com.dalsavio.car.setting;

import com.dalsavio.sport.quanjing.BaseActivity;

public class SetMyPhotoActivity extends BaseActivity {
}
