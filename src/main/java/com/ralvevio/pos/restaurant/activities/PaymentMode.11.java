package com.ralvevio.pos.restaurant.activities;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;
import com.ralvevio.pos.restaurant.print.PrintBluetooth;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PaymentMode extends BaseActivity {

    SharedPreferences preferences;
    UserSessionManager userSessionManager;
    private BluetoothAdapter bluetoothAdapter;
    private PrintBluetooth printBluetooth;


    private void bluetoothPrint(final PrintData printData) {
        bluetoothAdapter = printBluetooth.getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.err_msg_device_not_supported, Toast.LENGTH_SHORT).show();
        } else {
            if (bluetoothAdapter.isEnabled()) {
                setdevice(printData);

            } else {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Printing does not go on in this call. The user is only asked to turn Bluetooth
                // on, and request code 2 marks that result.
                startActivityForResult(enableBluetooth, 2);
            }
        }
    }

    private void setdevice(final PrintData printData) {
        printBluetooth.setDevice(bluetoothAdapter, userSessionManager.getKeyKotPrinterMacAddress());
        Handler handler = new Handler();
        // The print runs 50 ms after setDevice. If the printer is not connected by then, nothing
        // is printed and there is no retry.
        handler.postDelayed(new Runnable() {
            public void run() {
                printData.setDrawer(userSessionManager.getKeyKotOpenDrawer());
                if (printBluetooth.isConnected()) {
                    // Only the exact strings "56 mm" and "80 mm" print; any other stored size
                    // prints nothing.
                    if (userSessionManager.getKeyPrintSize().equals("56 mm")) {
                        printBluetooth.createKotPrintSmall(printData);
                    } else if (userSessionManager.getKeyPrintSize().equals("80 mm")) {
                        printBluetooth.createKotPrintBig(printData);
                    }
                }
            }
        }, 50); // Time in milliseconds

    }

    /**
     * Each argument is Base64 image data, decoded and saved as a timestamped PNG in the external
     * storage root. The QR is shown once this finishes.
     */
    private class DownloadQrCode extends AsyncTask<String, Void, Object> {
        private boolean isDeleted = false;
        private boolean isCreated = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String[] args) {
            File images = new File(Environment
                    .getExternalStorageDirectory().getAbsoluteFile() + File.separator + "images");
            // A missing directory counts as deleted. If deletion or mkdir fails, isCreated stays
            // false and no image is written.
            if (images.isDirectory()) {
                if (deleteFiles(images)) {
                    isDeleted = true;
                }
            } else {
                isDeleted = true;
            }
            if (isDeleted) {
                try {
                    if (images.mkdir()) {
                        isCreated = true;
                    } else {
                        isCreated = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (isCreated) {
                for (String image : args) {
                    if (image != null && !image.isEmpty()) {
                        try {
                            // The name is the current time in milliseconds, so two images saved in
                            // the same millisecond share one file and the later one wins.
                            setQRImage(String.valueOf(System.currentTimeMillis()) + ".png");
                            File file = Environment.getExternalStorageDirectory();
                            File extStore = new File(file, getQRImage());
                            if (extStore.createNewFile()) {
                                extStore.createNewFile();

                            }
                            byte[] decodedByte = Base64.decode(image, 0);
                            Bitmap qrimage = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            FileOutputStream outputStream = new FileOutputStream(extStore);
                            qrimage.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            byte[] bytes = stream.toByteArray();
                            outputStream.write(bytes);
                            outputStream.close();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object netError) {
            super.onPostExecute(netError);
            displayQRInSmall();
        }

        /**
         * Children are deleted before their parent because File.delete fails on a non-empty
         * directory. The result reflects only the top-level delete.
         */
        public boolean deleteFiles(File path) {
            if (path.isDirectory())
                for (File child : path.listFiles()) {
                    deleteFiles(child);
                }

            return path.delete();
        }
    }

    /**
     * Canonical paths resolve "..", "." and symlinks, so a name like "../x" is judged by where it
     * really lands. The trailing separator stops a sibling such as "/sdcard2/a" from matching the
     * base "/sdcard".
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Fetches each named file from the server's /images/ path and stores it under the same name in
     * the external storage root.
     */
    private class InDownloadFile extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String[] args) {
            File images = new File(getApplicationInfo().dataDir + File.separator + "images");
            if (images.isDirectory()) {
                images.delete();
            }
            try {
                if (images.mkdir()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (String image : args) {
                // Null or empty names are skipped without a request.
                if (image != null && !image.isEmpty()) {
                    try {
                        URL urlPath = new URL(AppConfig.getPath(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable()) + "/images/" + image);
                        HttpURLConnection connection = (HttpURLConnection) urlPath.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.connect();
                        File file = Environment.getExternalStorageDirectory();
                        File extStore = new File(file, image);
                        // Image names come from the caller, so any name that resolves outside the
                        // external storage root is skipped, and its connection is closed first.
                        if (!isInsideDirectory(file, extStore)) {
                            connection.disconnect();
                            continue;
                        }
                        if (extStore.createNewFile()) {
                            extStore.createNewFile();

                        }
                        FileOutputStream outputStream = new FileOutputStream(extStore);
                        InputStream inputStream = connection.getInputStream();
                        // getContentLength is -1 when the server sends no length, so total then
                        // never matches.
                        int lenghtOfFile = connection.getContentLength();
                        int total = 0;
                        int count;
                        byte[] buffer = new byte[1024];
                        // read returns -1 at end of stream, and only the count bytes read are
                        // written.
                        while ((count = inputStream.read(buffer)) > 0) {
                            total += count;
                            outputStream.write(buffer, 0, count);
                        }
                        outputStream.close();
                        if (total == lenghtOfFile) {
                            String new_File = extStore.getPath();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object netError) {
            super.onPostExecute(netError);
        }
    }

}
