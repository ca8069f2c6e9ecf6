/*
 * Declares a screen that only shows the activity_phone_top_up layout.
 */
package com.meltara.zhwj.activity;

import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseActivity;
import com.meltara.zhwj.core.annotation.ContentById;

@ContentById(R.layout.activity_phone_top_up)
public class PhoneTopUpActivity extends BaseActivity {

}
