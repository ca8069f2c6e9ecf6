/*
 * Reads and toggles the router's "txpwr" setting for device "radio0.network1" through one switch
 * button. init reads the current value and selects the button when the value is "140". A click
 * asks for the opposite state and flips the selection only after app_code 0. A lazily created
 * loading dialog covers each request and is closed in onComplete, whether the request succeeded or
 * failed.
 */
package com.meltara.zhwj.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseActivity;
import com.meltara.zhwj.base.BaseApp;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.task.AsyncTask;
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.net.AbstractHandlerCallBack;
import com.meltara.zhwj.net.GLHttpHandler;
import com.meltara.zhwj.net.GLHttpHandler.GLRequestParam;
import com.meltara.zhwj.net.GLHttpHandler.GLRequestParam.RequestType;

import org.json.JSONObject;

@ContentById(R.layout.activity_key_wall)
public class KeyWallActivity extends BaseActivity {

    /**
     * The click attribute names onClickKeyWall, the handler below.
     */
    @ViewById(value = R.id.btn_key_wall_switch, click = "onClickKeyWall")
    Button mBtnKeyWall;

    Dialog mLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void showDialog() {
        // Created on first use and reused, so repeated requests show the same dialog instead of
        // stacking new ones.
        if (mLoadDialog == null) {
            mLoadDialog = DialogUtil.createLoadingDialog(this, null);
        }
        mLoadDialog.show();
    }

    private void closeDialog() {
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
        }
    }

    private void init() {
        showDialog();
        GLRequestParam mParam = new GLRequestParam("network.wireless.get_txpwr", BaseApp.getBindMac(),
                RequestType.TYPE_CALL);
        mParam.put("device", "radio0.network1");
        new GLHttpHandler(mParam, new AbstractHandlerCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject t) {
                super.onSuccess(t);
                try {
                    int mCode = t.getInt("app_code");
                    if (mCode == 0) {
                        String mTxpwr = t.getJSONObject("app_data").getString("txpwr");
                        // Selected only when the value equals "140", ignoring case; any other
                        // value, such as "max", leaves the button unselected.
                        mBtnKeyWall.setSelected(mTxpwr.equalsIgnoreCase("140"));
                    } else {
                        MobileUtil.showToast(KeyWallActivity.this, t.getString("app_msg"));
                    }
                } catch (Exception e) {
                    MobileUtil.showToast(KeyWallActivity.this, getResources().getString(R.string.request_error));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                MobileUtil.showToast(KeyWallActivity.this, getResources().getString(R.string.request_error));
            }

            @Override
            public void onComplete() {
                super.onComplete();
                closeDialog();
            }
        }).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
    }

    public void onClickKeyWall(View v) {
        showDialog();
        GLRequestParam mParam = new GLRequestParam("network.wireless.set_txpwr", BaseApp.getBindMac(),
                RequestType.TYPE_CALL);
        mParam.put("device", "radio0.network1");
        // Sends the opposite of the button's current state: "max" when it is selected, "140" when
        // it is not.
        mParam.put("txpwr", mBtnKeyWall.isSelected() ? "max" : "140");
        new GLHttpHandler(mParam, new AbstractHandlerCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject t) {
                super.onSuccess(t);
                try {
                    int mCode = t.getInt("app_code");
                    if (mCode == 0) {
                        // The selection flips only after the server confirms, and the toast is
                        // picked from the new state: open_success if now selected, close_success
                        // otherwise.
                        mBtnKeyWall.setSelected(!mBtnKeyWall.isSelected());
                        MobileUtil.showToast(
                                KeyWallActivity.this,
                                getResources().getString(
                                        mBtnKeyWall.isSelected() ? R.string.key_wall_open_success
                                                : R.string.key_wall_close_success));

                    } else {
                        MobileUtil.showToast(KeyWallActivity.this, t.getString("app_msg"));
                    }
                } catch (Exception e) {
                    // A reply without app_code or app_data throws and shows the generic
                    // request_error toast, leaving the selection unchanged.
                    MobileUtil.showToast(KeyWallActivity.this, getResources().getString(R.string.request_error));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                MobileUtil.showToast(KeyWallActivity.this, getResources().getString(R.string.request_error));
            }

            @Override
            public void onComplete() {
                super.onComplete();
                closeDialog();
            }
        }).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
    }
}
