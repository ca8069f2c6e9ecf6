/*
 * Lists the devices on the bound router and shows its current download figure, which refreshes on
 * a loop. init wires up the action bar, the list, pull-to-refresh and the long-press action
 * dialog, then shows the loading dialog and fetches the devices. While the screen is resumed,
 * getCurrentSpeed and mHandler call each other: when a request completes it posts a delayed
 * message, and handling that message sends the next request. The long-press actions open other
 * screens with the chosen DeviceInfo. When one returns its matching result code, the returned
 * device replaces the list entry that has the same MAC. The adapter shares the static ListDevice,
 * so every change is made in place and followed by notifyDataSetChanged.
 */
package com.meltara.zhwj.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.adapter.ListDeviceAdapter;
import com.meltara.zhwj.base.BaseActivity;
import com.meltara.zhwj.base.BaseApp;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.task.AsyncTask;
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.model.DeviceInfo;
import com.meltara.zhwj.net.AbstractHandlerCallBack;
import com.meltara.zhwj.net.GLHttpHandler;
import com.meltara.zhwj.net.GLHttpHandler.GLRequestParam;
import com.meltara.zhwj.net.GLHttpHandler.GLRequestParam.RequestType;
import com.meltara.zhwj.view.ActionBar;
import com.meltara.zhwj.view.PullRefereshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

@ContentById(R.layout.activity_i_check)
public class ICheckActivity extends BaseActivity {

    final Logger mLogger = Logger.getLogger("TAG");
    @ViewById(R.id.action_i_check)
    ActionBar mActionBar;
    @ViewById(R.id.text_router_current_speed)
    TextView mTextCurrentSpeed;
    @ViewById(R.id.text_device_count)
    TextView mTextDeviceCount;
    @ViewById(R.id.list_rotuer_devices)
    PullRefereshListView mPullRefereshListView;
    /**
     * Static, so its contents outlive a single instance of this screen. The adapter holds this
     * same list, so the code only clears, adds and refills it and never reassigns it.
     */
    public static List<DeviceInfo> ListDevice = new ArrayList<DeviceInfo>();

    ListDeviceAdapter mListDeviceAdapter;

    /**
     * Index into ListDevice of the row last long-pressed. It is set before the action dialog shows
     * and read by the rename, speed-limit and force-offline buttons.
     */
    int mOnLongClickIndex = 0;

    Dialog mDialog;
    Dialog mLoadDialog;

    Button mBtnUpdateDeviceName;
    Button mBtnRestrictDeviceSpeed;
    Button mBtnDisconnected;
    Button mBtnCancel;
    
    public static final String DEVICE_NAME = "deviceName";
    public static final String EXTRA_OBJ_DEVICE_INFO = "deviceInfo";

    /**
     * Request codes passed to startActivityForResult. onActivityResult checks only the rename,
     * speed-limit and force-offline codes, each paired with that screen's own result code.
     */
    public static final int UPDATE_DEVICE_NAME_REQUEST_CODE = 3001;
    public static final int RESTRICT_DEVICE_SPEED_REQUEST_CODE = 5001;
    public static final int FORCIBLY_DISCONNECTION_REQUEST_CODE = 4001;
    public static final int BLACK_LIST_REQUEST_CODE = 6001;
    
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getCurrentSpeed();
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * True between onResume and onPause; a request that ends while it is false schedules no poll.
     */
    boolean isPolling = false;

    @Override
    protected void onResume() {
        isPolling = true;
        // isPolling is set before the request starts so that the request's onComplete will
        // schedule the next poll.
        getCurrentSpeed();
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        isPolling = false;
        // Dropping the pending message ends the loop, and a request still in flight sees isPolling
        // false and schedules nothing.
        mHandler.removeMessages(0);
        super.onPause();
    }

    private void init() {
        mActionBar.setActionItemTitle(getResources().getString(R.string.black_list));
        mActionBar.setActionItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(ICheckActivity.this, BlackListActivity.class);
                startActivityForResult(mIntent, BLACK_LIST_REQUEST_CODE);
            }
        });
        // Shows "0" with the unit until the first speed response arrives.
        mTextCurrentSpeed.setText(getSpannable("0"));
        mListDeviceAdapter = new ListDeviceAdapter(this, ListDevice);
        mPullRefereshListView.setAdapter(mListDeviceAdapter);
        mPullRefereshListView.setOnRefreshListener(new PullRefereshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDevices();
            }
        });
        mPullRefereshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent(ICheckActivity.this, DeviceDetailsActivity.class);
                // The position is shifted down by one before indexing, so the row at position 1
                // opens ListDevice index 0.
                mIntent.putExtra(EXTRA_OBJ_DEVICE_INFO, ListDevice.get(position - 1));
                startActivity(mIntent);
            }
        });

        // The dialog view is inflated once, and the four buttons found in it below serve every
        // long press.
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_router_managerment, null);
        mDialog = DialogUtil.createDialog(this, mView, null);
        mPullRefereshListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Same one-row offset as the click handler, stored for the dialog buttons to read.
                mOnLongClickIndex = position - 1;
                mDialog.show();
                return true;
            }
        });

        mBtnUpdateDeviceName = (Button) mView.findViewById(R.id.btn_update_device_name);
        mBtnUpdateDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent mIntent = new Intent(ICheckActivity.this, UpdateDeviceNameActivity.class);
                mIntent.putExtra(EXTRA_OBJ_DEVICE_INFO, ListDevice.get(mOnLongClickIndex));
                startActivityForResult(mIntent, UPDATE_DEVICE_NAME_REQUEST_CODE, 0, 0);
            }
        });

        mBtnRestrictDeviceSpeed = (Button) mView.findViewById(R.id.btn_restrict_device_speed);
        mBtnRestrictDeviceSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent mIntent = new Intent(ICheckActivity.this, RestrictDeviceSpeedActivity.class);
                mIntent.putExtra(EXTRA_OBJ_DEVICE_INFO, ListDevice.get(mOnLongClickIndex));
                startActivityForResult(mIntent, RESTRICT_DEVICE_SPEED_REQUEST_CODE);
            }
        });

        mBtnDisconnected = (Button) mView.findViewById(R.id.btn_disconnected);
        mBtnDisconnected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent mIntent = new Intent(ICheckActivity.this, ForciblyDisconnectedActivity.class);
                mIntent.putExtra(EXTRA_OBJ_DEVICE_INFO, ListDevice.get(mOnLongClickIndex));
                startActivityForResult(mIntent, FORCIBLY_DISCONNECTION_REQUEST_CODE, 0, 0);
            }
        });
        mBtnCancel = (Button) mView.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // The loading dialog stays up until the first device request completes. The count shown
        // here is the adapter's size before that fetch, which can be non-zero because ListDevice
        // is static.
        showDialog();
        refreshDeviceCount();
        getDevices();
    }

    private void refreshDeviceCount() {
        // Fills the current_in_devices format with the adapter's row count, so it must run after
        // notifyDataSetChanged to show the new total.
        mTextDeviceCount.setText(String.format(getResources().getString(R.string.current_in_devices),
                mListDeviceAdapter.getCount()));
    }

    /**
     * Orders devices by onLine, highest first, so a device with online 1 comes before one with 0.
     * Collections.sort is stable, so devices with equal values keep the server's order.
     */
    public static class ComparatorDevice implements Comparator<DeviceInfo> {
        @Override
        public int compare(DeviceInfo lhs, DeviceInfo rhs) {
            return lhs.onLine > rhs.onLine ? -1 : (lhs.onLine < rhs.onLine ? 1 : 0);
        }
    }
    
    /**
     * Appends the speed unit and draws only the unit at half size. For "12", the span covers
     * indexes 2 to 2 plus the unit's length.
     */
    private SpannableString getSpannable(String str){
        String mUnit = getResources().getString(R.string.speed_unit);
        SpannableString mSpanStr = new SpannableString(str + mUnit);
        mSpanStr.setSpan(new RelativeSizeSpan(0.5f), str.length(), str.length() + mUnit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mSpanStr;
    }

    private void showDialog() {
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
    
    /**
     * Requests network.online.history for the bound MAC and rebuilds ListDevice from the reply.
     * Both the first load and pull-to-refresh call it, and its onComplete ends both the loading
     * dialog and the refresh indicator.
     */
    public void getDevices(){
        
        GLRequestParam mParam = new GLRequestParam("network.online.history", BaseApp.getBindMac(), RequestType.TYPE_CALL);
        new GLHttpHandler(mParam, new AbstractHandlerCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject t) {
                super.onSuccess(t);
                mLogger.info(t);
                try {
                    // app_code 0 means success. Any other code shows the server's app_msg as a
                    // toast and leaves the list as it was.
                    int mCode = t.getInt("app_code");
                    if(mCode == 0){
                        // day_list is an array of arrays, and only its first inner array is read
                        // as the device list.
                        JSONArray mDevices = t.getJSONObject("app_data").getJSONArray("day_list");
                        // Cleared before the length check, so an empty day_list leaves the screen
                        // with no devices and a count of 0.
                        ListDevice.clear();
                        if(mDevices.length() > 0){
                            JSONArray mSubArray = mDevices.getJSONArray(0);
                            for(int j = 0; j < mSubArray.length(); j++){
                                JSONObject mData = mSubArray.getJSONObject(j);
                                DeviceInfo mDevice = new DeviceInfo();
                                mDevice.comId = mData.getLong("comid");
                                mDevice.isBlock = mData.getInt("is_block");
                                mDevice.mac = mData.getString("mac");
                                mDevice.name = mData.getString("name");
                                mDevice.onLine = mData.getInt("online");
                                mDevice.qosDown = mData.getLong("qos_down");
                                mDevice.qosStatus = mData.getInt("qos_status");
                                mDevice.qosUp = mData.getLong("qos_up");
                                mDevice.rpt = mData.getBoolean("rpt");
                                mDevice.time = mData.getLong("time");
                                mDevice.traffic = mData.getLong("traffic");
                                mDevice.type = mData.getString("type");
                                ListDevice.add(mDevice);
                            }
                            Collections.sort(ListDevice, new ComparatorDevice());
                        }
                        mListDeviceAdapter.notifyDataSetChanged();
                        refreshDeviceCount();
                    }else{
                        MobileUtil.showToast(ICheckActivity.this, t.getString("app_msg"));
                    }
                } catch (Exception e) {
                    // Any missing key or wrong type in the reply lands here, and the user sees the
                    // generic request_error toast.
                    mLogger.info("error", e);
                    MobileUtil.showToast(ICheckActivity.this, getResources().getString(R.string.request_error));
                }
            }
            
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                MobileUtil.showToast(ICheckActivity.this, getResources().getString(R.string.request_error));
            }
            
            @Override
            public void onComplete() {
                super.onComplete();
                // Runs after success or failure alike, so the loading dialog and the
                // pull-to-refresh spinner are always dismissed.
                closeDialog();
                mPullRefereshListView.onRefreshComplete();
            }
            
        }).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
        
    }
    
    private void getCurrentSpeed(){
        // One poll of network.traffic.status. Its result only updates the speed text, and its
        // onComplete keeps the loop going.
        GLRequestParam mParam = new GLRequestParam("network.traffic.status", BaseApp.getBindMac(), RequestType.TYPE_CALL);
        new GLHttpHandler(mParam, new AbstractHandlerCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject t) {
                super.onSuccess(t);
                try {
                    int mCode = t.getInt("app_code");
                    if(mCode == 0){
                        long mDownLength = t.getJSONObject("app_data").getLong("down");
                        // Shows down divided by 1024 with integer division, so 5000 displays as 4.
                        mTextCurrentSpeed.setText(getSpannable(mDownLength/1024 + ""));
                    }else{
                        MobileUtil.showToast(ICheckActivity.this, t.getString("app_msg"));
                    }
                } catch (Exception e) {
                    // Parse errors here are only logged, with no toast.
                    mLogger.info("error", e);
                }
            }
            
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
            }
            
            @Override
            public void onComplete() {
                super.onComplete();
                // Schedules the next poll 3000 ms after each request ends, whatever the outcome,
                // while the screen is resumed. It replaces a pending one, so one loop runs.
                // onPause, onBackPressed and onDestroy remove it.
                if (isPolling) {
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
                }
            }
            
        }).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result codes of the rename, speed-limit and force-offline screens mean a changed
        // device came back in the extra. Any other result leaves the list as it is.
        if (requestCode == UPDATE_DEVICE_NAME_REQUEST_CODE && resultCode == UpdateDeviceNameActivity.UPDATE_DEVICE_RESULT_CODE) {
            updateDevice((DeviceInfo) data.getSerializableExtra(EXTRA_OBJ_DEVICE_INFO));
        } else if (requestCode == RESTRICT_DEVICE_SPEED_REQUEST_CODE && resultCode == RestrictDeviceSpeedActivity.RESTRICT_DEVICE_RESULT_CODE
                || requestCode == FORCIBLY_DISCONNECTION_REQUEST_CODE && resultCode == ForciblyDisconnectedActivity.FORCIBLY_DISCONNECTED_RESULT_CODE) {
            updateDevice((DeviceInfo)data.getSerializableExtra(EXTRA_OBJ_DEVICE_INFO));
        } 
    }

    /**
     * Builds a new list in the same order, putting deviceInfo in place of each entry whose mac
     * matches ignoring case, then refills ListDevice in place. With no match, the contents stay
     * the same; a null argument changes nothing.
     */
    private void updateDevice(DeviceInfo deviceInfo) {
        List<DeviceInfo> mListTemp = new ArrayList<DeviceInfo>();
        if (deviceInfo != null) {
            for (DeviceInfo device : ListDevice) {
                if (deviceInfo.mac.equalsIgnoreCase(device.mac)) {
                    mListTemp.add(deviceInfo);
                } else {
                    mListTemp.add(device);
                }
            }
            ListDevice.clear();
            ListDevice.addAll(mListTemp);
            mListDeviceAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(mHandler != null){
            // Stops the poll loop on leaving, in addition to the removal done in onPause.
            mHandler.removeMessages(0);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mHandler != null){
            // Drops any still-queued poll so the handler does not run a request after the screen
            // is gone.
            mHandler.removeMessages(0);
        }
    }
}
