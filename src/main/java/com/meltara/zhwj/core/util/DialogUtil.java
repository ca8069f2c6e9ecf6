/*
 * Builds Android Dialogs around a caller's content view in a few presets: cancelable or
 * non-cancelable, a loading dialog, a dialog with a caller-chosen style, and bottom-themed dialogs
 * sized through window attributes. Most overloads lead into two builders that share one pattern:
 * set style and content, set the cancel flags, then attach an optional dismiss callback. The
 * createFullDialog variants also change the window layout directly.
 */
package com.meltara.zhwj.core.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.meltara.zhwj.R;

public class DialogUtil {

	/**
	 * cancel drives several things at once: it picks the theme, makes a tap on the content view
	 * dismiss the dialog, and allows dismissal by back key and outside touch. With cancel false
	 * the dialog closes only when the caller dismisses it.
	 */
	public static Dialog createDialog(final Context ct, View v, 
			boolean cancel, final OnDismissListener dismissListener){
		final Dialog mDialog = new Dialog(ct, cancel ? R.style.DialogCenterTheme : R.style.DialogTheme);
		if(cancel){
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
		mDialog.setContentView(v);
		mDialog.setCanceledOnTouchOutside(cancel);
		mDialog.setCancelable(cancel);
		// The wrapper checks for null, so callers may pass no listener and nothing runs on
		// dismiss.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
		return mDialog;
	}
	
	/**
	 * Non-cancelable, so the caller must dismiss it, e.g. when the loading work ends; inflating
	 * with a null parent drops the root layout parameters of the layout.
	 */
	public static Dialog createLoadingDialog(Context ct, OnDismissListener dismissListener){
		return createDialog(ct, LayoutInflater.from(ct).inflate(R.layout.dialog_loading, null), false, dismissListener);
	}
	
	public static Dialog createDialog(Context ct, View v, OnDismissListener dismissListener){
		return createDialog(ct, v, true, dismissListener);
	}
	
	/**
	 * Always cancelable by back key and outside touch, but unlike the cancel variant a tap on the
	 * content does not dismiss it.
	 */
	public static Dialog createDialog(Context ct, View v,int styleId, final OnDismissListener dismissListener){
		final  Dialog mDialog = new Dialog(ct, styleId);
		mDialog.setContentView(v);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
		return mDialog;
	}

	/**
	 * Window attributes are set before the content, and setLayout runs last, so the final size is
	 * the full width and the content height; y is set to the screen height reported by MobileUtil.
	 */
	public static Dialog createFullDialog(Context ct, View v){
		Dialog mDialog = new Dialog(ct, R.style.DialogBottomTheme);
		Window window = mDialog.getWindow(); 
		LayoutParams windowParams = new WindowManager.LayoutParams(); 
		windowParams.x = 0; 
		windowParams.y = MobileUtil.getScreenHeight(ct);
		window.setAttributes(windowParams);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.setContentView(v);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		return mDialog;
	}
	
	
	/**
	 * The listener goes straight to setOnDismissListener here instead of through a null-checking
	 * wrapper, and the window gravity is set to center.
	 */
	public static Dialog createFullDialog(Context ct, View v, int offsetWidth, final OnDismissListener dismissListener){
		Dialog mDialog = new Dialog(ct, R.style.DialogBottomTheme);
		Window window = mDialog.getWindow(); 
		LayoutParams windowParams = new WindowManager.LayoutParams(); 
		windowParams.width = 250;
		windowParams.gravity = Gravity.CENTER;
		window.setAttributes(windowParams);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.setContentView(v);
		mDialog.setOnDismissListener(dismissListener);
		mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		return mDialog;
	}
}
