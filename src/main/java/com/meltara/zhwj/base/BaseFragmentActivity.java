/*
 * Mirrors launches and destruction into BaseApp. Each startActivity or startActivityForResult from
 * here records this activity with put, and onDestroy removes it again. Injection runs right after
 * super.onCreate, so annotated fields are ready for subclass code placed after its own
 * super.onCreate call.
 */
package com.meltara.zhwj.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meltara.zhwj.R;
import com.meltara.zhwj.core.annotation.AnnotationFactory;

/**
 * BaseActivity 的 FragmentActivity 版：注解注入、BaseApp 记录和左右滑动的切换动画。
 */
public abstract class BaseFragmentActivity extends FragmentActivity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnnotationFactory.initActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((BaseApp) getApplication()).remove(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Comes after super.onBackPressed so that the reverse slide replaces the default
        // transition of the finish it triggers.
        overridePendingTransition(R.anim.left_in, R.anim.right_out); 
    }
    
    @Override
    public void startActivity(Intent intent) {
        // overridePendingTransition must follow the start call directly, because Android applies
        // it only to the transition just requested.
        super.startActivity(intent);
        ((BaseApp) getApplication()).put(this); 
        overridePendingTransition(R.anim.right_in, R.anim.left_out); 
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        ((BaseApp) getApplication()).put(this); 
        overridePendingTransition(R.anim.right_in, R.anim.left_out); 
    }
}
