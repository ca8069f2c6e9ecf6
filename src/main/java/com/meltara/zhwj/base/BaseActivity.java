/*
 * Each launch method here calls the platform method first, then registers this screen with
 * BaseApp, then overrides the transition. onDestroy unregisters the screen.
 * overridePendingTransition only affects the start or finish that came just before it, so it must
 * stay last in every method. The overloads swap the default slide pair for caller-given enter and
 * exit resource ids.
 */
package com.meltara.zhwj.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltara.zhwj.R;
import com.meltara.zhwj.core.annotation.AnnotationFactory;

import org.apache.log4j.Logger;

/**
 * Base for screens. It injects annotated content, views and resources on create, records the
 * caller in BaseApp on every launch, until it is destroyed, so BaseApp.clear can finish it, and plays a horizontal slide
 * by default.
 */
public abstract class BaseActivity extends Activity{
    
    /**
     * Named after the concrete subclass, so each screen logs under its own simple name.
     */
    public final Logger Log = Logger.getLogger(getClass().getSimpleName());
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. If the class has ContentById it sets the layout, then fills
        // ViewById fields from the decor view, then fills resource fields. A subclass's own
        // onCreate code after its super call therefore already sees these fields set.
        AnnotationFactory.initActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The removal that follows drops every copy of this screen from BaseApp's list, including
        // the duplicates added by repeated launches.
        super.onDestroy();
        ((BaseApp) getApplication()).remove(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the forward slide in reverse (left_in/right_out against right_in/left_out), so
        // going back looks like a step backwards.
        overridePendingTransition(R.anim.left_in, R.anim.right_out); 
    }
    
    /**
     * Same as the default back press, but with caller-chosen enter and exit animation ids.
     */
    public void onBackPressed(int enter,int exit) {
        super.onBackPressed();
        overridePendingTransition(enter, exit); 
    }
    
    @Override
    public void startActivity(Intent intent) {
        // Registers this screen as the caller, not the one being started. Each launch adds it
        // again, and the list keeps the duplicates.
        super.startActivity(intent);
        ((BaseApp) getApplication()).put(this); 
        overridePendingTransition(R.anim.right_in, R.anim.left_out); 
    }
    
    /**
     * Launch with caller-chosen animation ids in place of right_in/left_out.
     */
    public void startActivity(Intent intent,int enter,int exit) {
        super.startActivity(intent);
        ((BaseApp) getApplication()).put(this);
        overridePendingTransition(enter, exit); 
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        ((BaseApp) getApplication()).put(this); 
        overridePendingTransition(R.anim.right_in, R.anim.left_out); 
    }
    
    /**
     * Result-returning launch with caller-chosen enter and exit animation ids.
     */
    public void startActivityForResult(Intent intent, int requestCode,int enter,int exit) {
        super.startActivityForResult(intent, requestCode);
        ((BaseApp) getApplication()).put(this);
        ((BaseApp) getApplication()).put(this);
        overridePendingTransition(enter, exit); 
    }
}
