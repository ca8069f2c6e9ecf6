/*
 * Fragment base that builds its view from the ContentById layout through AnnotationFactory, then
 * calls a no-argument-view hook for subclasses. Its startActivity registers the host activity with
 * BaseApp and plays the forward slide, matching BaseActivity.
 */
package com.meltara.zhwj.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltara.zhwj.R;
import com.meltara.zhwj.core.annotation.AnnotationFactory;

import org.apache.log4j.Logger;

public abstract class BaseFragment extends Fragment{
    
    public final Logger Log = Logger.getLogger(getClass().getSimpleName());
    
    /**
     * Simple name of the concrete subclass, kept as a plain string tag.
     */
    public String TAG = getClass().getSimpleName();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null when the class has no ContentById. The hook below then gets null, and the fragment
        // shows no view.
        View mView = AnnotationFactory.initFragment(this, inflater);
        onCreateView(mView);
        return mView;
    }
    
    /**
     * Hook for subclasses, called after the ViewById and resource fields have been injected.
     */
    public void onCreateView(View v) {
    }
    
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        ((BaseApp) getActivity().getApplication()).put(getActivity());
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out); 
    }
}
