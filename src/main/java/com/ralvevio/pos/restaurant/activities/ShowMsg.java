package com.ralvevio.pos.restaurant.activities;

import android.content.Context;
import android.widget.Toast;

import com.ralvevio.pos.restaurant.R;

/**
 * Toast helpers; each must be called from a thread with a Looper, normally the main thread.
 */
public class ShowMsg {

    /**
     * Show print failure message.
     * @param e Exception instance
     * @param methodName Method name
     * @param mContext Application context
     */
    public static void showException(Exception e, String methodName, Context mContext) {
        // e and methodName are ignored; the toast always shows the fixed print_failure string.
        Toast.makeText(mContext, R.string.print_failure, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show print success message.
     * @param result Result
     * @param methodName Method name
     * @param mContext Application context
     */
    public static void showResult(int result, String methodName, Context mContext) {
        // result and methodName are ignored; the toast always shows the fixed print_success
        // string.
        Toast.makeText(mContext, R.string.print_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show message.
     * @param str Message
     * @param mContext Application context
     */
    public static void showMsg(String str, Context mContext) {
        show(str, mContext);
    }

    /**
     * Show message.
     * @param str Message
     * @param context Application context
     */
    private static void show(String str, Context context) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

}
