/*
 * Drives a customer-facing second screen through DSKernel, and only on devices whose model name,
 * lowercased, starts with "t1". The constructor creates and initialises the kernel only on such
 * devices. Each public method repeats the same model check, so the kernel is used only when it
 * exists; on other devices they just log. ShowPayment sends an image file with text and then a
 * QR-code command. ShowProduct and ShowMessage send text-only packets built from the same
 * title/content JSON.
 */
package com.ralvevio.pos.restaurant.display;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import sunmi.data.DataModel;
import sunmi.data.UPacketFactory;
import sunmi.ds.DSKernel;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.callback.ISendCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;
import sunmi.ds.data.DataPacket;

public class DisplayMessage {
    Context context;
    Activity activity;
    Application application;
    /**
     * Set from the task id that sendFile returns in ShowPayment, and passed by showQRCode with its
     * command so that the command goes with the file transfer that was just sent.
     */
    long taskId_sendImgText;
    String model = android.os.Build.MODEL;
    DSKernel mDSKernel;
    DataPacket dsPacket;
    /**
     * All receive hooks are empty, so data, files or commands coming back from the display are
     * ignored.
     */
    IReceiveCallback mReceiveCallback = new IReceiveCallback() {
        @Override
        public void onReceiveData(final DSData ds_data) {
        }

        @Override
        public void onReceiveFile(final DSFile ds_file) {
        }

        @Override
        public void onReceiveFiles(final DSFiles ds_files) {
        }

        @Override
        public void onReceiveCMD(final DSData ds_cmd) {
        }
    };
    IConnectionCallback mConnCallback = new IConnectionCallback() {
        @Override
        public void onDisConnect() {
        }

        @Override
        public void onConnected(final IConnectionCallback.ConnState state) {

            // The activity is assigned only on the "t1" path, and this callback is registered only
            // there, so it is set whenever this runs. The state switch is run on the UI thread but
            // takes no action for any state.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case CONN_SUCCESS:
                            break;
                        case CONN_FAIL:
                            break;
                        case CONN_EXCEPTION:
                            break;
                    }
                }
            });
        }
    };

    public DisplayMessage(Context context, Activity activity, Application application) {

        // The customer display is only available on T1 devices
        if (model.toLowerCase().startsWith("t1")) {
            this.context = context;
            this.activity = activity;
            mDSKernel = DSKernel.newInstance();
            mDSKernel.init(application, mConnCallback);
            mDSKernel.addReceiveCallback(mReceiveCallback);
        } else {
            Log.d("POS_DisplayMessage", model.toLowerCase());
        }
    }
    private void showQRCode() {
        // The QR-code command carries an empty payload, so the display shows the file already
        // delivered by the matching task.
        String cmd = UPacketFactory.createJson(DataModel.QRCODE, "");

        mDSKernel.sendCMD(DSKernel.getDSDPackageName(), cmd, taskId_sendImgText,
                null);

    }
    public void ShowPayment(String title, String message, String imgUrl) {
        // imgUrl is a file name in the external storage root, where the payment screens save
        // gateway images and QR codes. For example, "pay.png" becomes "<external storage>/pay.png".
        String sdcard = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator +
                imgUrl;
        Log.d("POS_SHOW_PAYMENT_SMALL",title+"_"+message+"_"+imgUrl);
        Log.d("POS_IMAGE_NAME",imgUrl);
        Log.d("POS_IMAGE_Path",sdcard);
        // "T1mini" becomes "t1mini" and passes this check, and so does any other model name
        // starting with "t1".
        if (model.toLowerCase().startsWith("t1")) {
            File file = new File(sdcard);
            boolean fileIsExist = file.exists();
            // The JSON title/content text travels with the file path. The QR command is sent only
            // from onSendSuccess, so the file transfer always finishes before the command goes
            // out.
            taskId_sendImgText = mDSKernel.sendFile(DSKernel.getDSDPackageName(), buildData(title, message), sdcard, new ISendCallback() {
                @Override
                public void onSendProcess(long totalSize, long sentSize) {
                }

                @Override
                public void onSendSuccess(long taskId) {
                    showQRCode();
                }

                @Override
                public void onSendFail(int errorCode, String errorMessage) {
                }
            });
        } else {
            Log.d("POS_ShowPayment", model.toLowerCase());
        }

    }
    public void ShowProduct(String title, String message ) {

        if (model.toLowerCase().startsWith("t1")) {
            String data = buildData(title, message);
            // Builds a packet with a title and content and hands it to the kernel. The packet is
            // kept in dsPacket, which ShowMessage overwrites.
            dsPacket = UPacketFactory.buildShowText(DSKernel.getDSDPackageName(),data, new ISendCallback() {
                @Override
                public void onSendProcess(long totalSize, long sentSize) {
                }

                @Override
                public void onSendSuccess(long taskId) {
                }

                @Override
                public void onSendFail(int errorCode, String errorMessage) {
                }
            });
            mDSKernel.sendData(dsPacket);
        } else {
            Log.d("POS_ShowProduct", model.toLowerCase());
            Log.d("POS_ShowProduct", title);
            Log.d("POS_ShowProduct", message);
        }


    }
    public void ShowMessage(String message) {

        if (model.toLowerCase().startsWith("t1")) {
            String title = "";
            String data = buildData(title, message);
            // Uses the single-text layout with an empty title, so only the message appears.
            dsPacket = UPacketFactory.buildShowSingleText(DSKernel.getDSDPackageName(),data, new ISendCallback() {
                @Override
                public void onSendProcess(long totalSize, long sentSize) {
                }

                @Override
                public void onSendSuccess(long taskId) {
                }

                @Override
                public void onSendFail(int errorCode, String errorMessage) {
                }
            });
            mDSKernel.sendData(dsPacket);
        } else {
            Log.d("POS_ShowMessage", model.toLowerCase());
        }

    }
    /**
     * For example, title "Total" and message "12.50" give {"title":"Total","content":"12.50"}.
     * With Android's JSONObject, a null value removes the key instead of storing null.
     */
    private String buildData(String title, String message) {
        JSONObject data = new JSONObject();
        try {
            data.put("title", title);
            data.put("content", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }
}
