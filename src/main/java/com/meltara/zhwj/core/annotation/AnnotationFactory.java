/*
 * Fills fields by reflection from annotations: a layout id on the class, view ids with optional
 * click handlers, and string, string-array and color resource ids on fields. Activities are set up
 * in the order content, views, resources. Fragments inflate the annotated layout and then run the
 * same view and resource steps. Only fields declared on the concrete class itself are scanned,
 * since getDeclaredFields skips superclass fields.
 */
package com.meltara.zhwj.core.annotation;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Field;

public class AnnotationFactory {

    public static void initActivity(Activity activity){
        initContent(activity);
        // The decor view already holds the layout set by initContent, which is why content must
        // come first.
        initView(activity, activity.getWindow().getDecorView());
        // An activity is both the object filled and the Context its resources come from.
        initResource(activity, activity);
    }
    
    public static View initFragment(Fragment fragment, LayoutInflater layoutInflater) {
        // With no ContentById nothing is injected, not even resources, and null is returned.
        View mView = null;
        ContentById contentViewById = fragment.getClass().getAnnotation(ContentById.class);
        if(contentViewById != null){
            int viewId = contentViewById.value();
            // Inflated with no parent, so the root's layout_ attributes are not applied from a
            // container.
            mView = layoutInflater.inflate(viewId, null);
            initView(fragment, mView);
            // Resources come from the host activity. Before attach this is null and initResource
            // skips everything.
            initResource(fragment, fragment.getActivity());
        }
        return mView;
    }
    
    private static void initContent(Activity activity) {
        ContentById contentViewById = activity.getClass().getAnnotation(ContentById.class);
        if(contentViewById != null){
            int viewId = contentViewById.value();
            activity.setContentView(viewId);
        }
    }
    
    private static void initResource(Object object,Context ct) {
    	Field[] fields = object.getClass().getDeclaredFields();
		if((fields != null && fields.length > 0) && ct != null){
			for(Field field : fields){
				ArrayById arrayById = field.getAnnotation(ArrayById.class);
				StringById stringById = field.getAnnotation(StringById.class);
				ColorById colorById = field.getAnnotation(ColorById.class);
				// Any failure, such as a field type that does not match, is swallowed and the loop
				// moves on to the next field.
				try {
					// If a field carries several of these annotations, the array wins over the
					// string, and the string over the color.
					if(arrayById != null){
						int value = arrayById.value();
						field.setAccessible(true);
						field.set(object, ct.getResources().getStringArray(value));
					}else if(stringById != null){
						int value = stringById.value();
						field.setAccessible(true);
						field.set(object, ct.getResources().getString(value));
					}else if(colorById != null){
						int value = colorById.value();
						field.setAccessible(true);
						// Stores the color as an int, so the field must be an int or Integer.
						field.set(object, ct.getResources().getColor(value));
					}
				} catch (Exception e) {
				}
			}
		}
	}

    public static void initView(Object injectedSource, View sourceView) {
        Field[] fields = injectedSource.getClass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                ViewById viewById = field.getAnnotation(ViewById.class);
                if (viewById != null) {
                    try {
                        int viewId = viewById.value();
                        // If the id is missing from the view, the field keeps its old value and no
                        // click listener is wired.
                        View mSetView = sourceView.findViewById(viewId);
                        if (mSetView != null) {
                            field.setAccessible(true);
                            field.set(injectedSource, mSetView);
                            String clickMethod = viewById.click();
                            // The default click value is "", which means no listener.
                            if (!TextUtils.isEmpty(clickMethod)) {
                                setViewClickListener(injectedSource, field,clickMethod);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
    
    private static void setViewClickListener(Object injectedSource, Field field,String clickMethod) {
        try {
            field.setAccessible(true);
            // Reads back the view just stored, then hands the owner and the method name to
            // EventListener to build the listener.
            Object obj = field.get(injectedSource);
            if (obj instanceof View) {
                ((View) obj).setOnClickListener(new EventListener(injectedSource).click(clickMethod));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
}
