/*
 * Keeps one shared connection to an MX barcode reader through the reader SDK and passes good scans
 * to a single registered MxScannerListener. getInstance stores the context and listener, and when
 * a listener is given it registers four USB attach and detach receivers. initDevice then fetches
 * the reader, starts availability listening and connects when the reader reports AVAILABLE.
 * Connection callbacks configure the reader and keep the static isScanning flag in step, while the
 * attach receivers rerun initDevice and getInstance to reconnect. Nearly all state is static, so
 * every caller shares the same reader, listener and flags.
 */
package com.jalvovik.mdm.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import com.cognex.mobile.barcode.sdk.ReadResult;
import com.cognex.mobile.barcode.sdk.ReadResults;
import com.cognex.mobile.barcode.sdk.ReaderDevice;
import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.helper.MxScannerListener;

public class MxScannerHelper implements ReaderDevice.OnConnectionCompletedListener, ReaderDevice.ReaderDeviceListener{
    /**
     * Compared against the toString of the reader's availability enum, so it must match that
     * constant's name.
     */
    private static final String AVAILABLE = "AVAILABLE";

    /**
     * Shared reader handle, null until initDevice runs and replaced on each later call.
     */
    public static ReaderDevice readerDevice;
    /**
     * Set true by readerConnected and false by readerDisconnected.
     */
    public static boolean isScanning;

    /**
     * Created eagerly; getInstance always hands back this object after updating its fields.
     */
    private static MxScannerHelper singleton = new MxScannerHelper();

    /**
     * Context initDevice uses to fetch the reader; overwritten by every getInstance call,
     * including the calls made from the attach receivers.
     */
    private Context context;

    /**
     * Tracks whether availability listening runs on the current reader, so initDevice starts it
     * once per fetched device.
     */
    private static boolean listeningForUSB;
    /**
     * Records whether the last getInstance call registered the USB receivers.
     */
    private static boolean receiversRegistered;
    /**
     * One listener shared by all callers; the last getInstance call wins, and null stops scan
     * delivery.
     */
    private static MxScannerListener mxScannerListener;


    private MxScannerHelper() {

    }

    /**
     * Must run before initDevice, which reads the context stored here.
     */
    public static MxScannerHelper getInstance(Context applicationContext, MxScannerListener listener) {
        singleton.context = applicationContext;

        // If MxScannerListener object is not null, set up to listen to broadcasts
        if (listener != null) {

            mxScannerListener = listener;

            // The receivers are static objects; unRegisterReceiver must later be called with this
            // same context to release them.
            applicationContext.registerReceiver(usbDeviceDetachedReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
            applicationContext.registerReceiver(usbDeviceAttachedReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));

            applicationContext.registerReceiver(usbAccessoryDetachedReceiver, new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
            applicationContext.registerReceiver(usbAccessoryAttachedReceiver, new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_ATTACHED));

            receiversRegistered = true;
        } else {
            mxScannerListener = listener;

            applicationContext.registerReceiver(null, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
            applicationContext.registerReceiver(null, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));

            applicationContext.registerReceiver(null, new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
            applicationContext.registerReceiver(null, new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_ATTACHED));

            receiversRegistered = false;
        }

        return singleton;
    }

    /**
     * Can be called repeatedly, since any previous reader is stopped and disconnected before a new
     * one is fetched.
     */
    public static void initDevice() {
        // Release the previous device before fetching it again
        if (readerDevice != null) {
            readerDevice.stopAvailabilityListening();
            readerDevice.disconnect();
            // Reset so the freshly fetched reader below starts its own availability listening.
            listeningForUSB = false;
        }

        // Use the SDK to get a reference to the MX device
        readerDevice = ReaderDevice.getMXDevice(singleton.context);

        // Start listening for device availability
        if (!listeningForUSB) {
            readerDevice.startAvailabilityListening();
            listeningForUSB = true;
        }

        String readerDeviceAvailability = null;
        if(readerDevice != null)
            readerDeviceAvailability = readerDevice.getAvailability().toString();

        if (readerDeviceAvailability != null && readerDeviceAvailability.equals(AVAILABLE)) {
            // The listener is attached and a connect attempted only for an available reader.
            // Otherwise nothing connects here. The connect result arrives in
            // onConnectionCompleted.
            readerDevice.setReaderDeviceListener(singleton);
            // Enable image return capability
            readerDevice.enableImage(true);
            // Connect to the MX device
            readerDevice.connect(singleton);
        }
    }

    /**
     * Pairs with a getInstance call that passed a non-null listener, since only that branch
     * registers these four receivers.
     */
    public static void unRegisterReceiver(Context applicationContext) {
        applicationContext.unregisterReceiver(usbDeviceDetachedReceiver);
        applicationContext.unregisterReceiver(usbDeviceAttachedReceiver);

        applicationContext.unregisterReceiver(usbAccessoryDetachedReceiver);
        applicationContext.unregisterReceiver(usbAccessoryAttachedReceiver);
    }

    @Override
    public void onConnectionCompleted(ReaderDevice readerDevice, Throwable throwable) {
        // A failed connect is treated as a disconnect, so isScanning becomes false. Success waits
        // for onConnectionStateChanged to call readerConnected.
        if (throwable != null) {
            readerDisconnected();
        }
    }

    @Override
    public void onConnectionStateChanged(ReaderDevice readerDevice) {
        // Both gaining and losing the connection arrive here; the reader's availability picks
        // which handler runs.
        if (readerDevice.getAvailability() == ReaderDevice.Availability.AVAILABLE) {
            readerConnected();
        } else {
            readerDisconnected();
        }
    }

    @Override
    public void onReadResultReceived(ReaderDevice readerDevice, ReadResults readResults) {
        // Only the first result is used. With three results, indexes 1 and 2 are ignored, and an
        // empty batch does nothing.
        if (readResults.getCount() > 0) {
            ReadResult primaryReadResult = readResults.getResultAt(0);

            // MdmApplication.acceptInput gates delivery. When it is false, the scan is dropped and
            // the reader is told to beep and switch its aimer and internal light off.
            if (MdmApplication.acceptInput) {//open for input

                if (primaryReadResult.isGoodRead()) {

                    // Failed reads and a missing listener both drop the scan without any feedback.
                    if(mxScannerListener != null)
                        mxScannerListener.onScanReceived(primaryReadResult.getReadString());

                }
            }else{
                //beep and light off
                MxScannerHelper.readerDevice.beep();

                MxScannerHelper.readerDevice.getDataManSystem().sendCommand("SET OUTPUT.USER-CONFIGURE 2 2 3 4 OFF");
                MxScannerHelper.readerDevice.getDataManSystem().sendCommand("OUTPUT.USER2");

                // The lights stay off until readerConnected runs again and turns them back on.
                MxScannerHelper.readerDevice.getDataManSystem().sendCommand("SET LIGHT.AIMER 0");
                MxScannerHelper.readerDevice.getDataManSystem().sendCommand("SET LIGHT.INTERNAL-ENABLE OFF");
            }
        }

    }

    @Override
    public void onAvailabilityChanged(ReaderDevice readerDevice) {
        if (readerDevice.getAvailability() == ReaderDevice.Availability.AVAILABLE) {
            // Acts on the static reader rather than the callback argument, so it affects whichever
            // device initDevice fetched last.
            MxScannerHelper.readerDevice.connect(this);
        } else {
            MxScannerHelper.readerDevice.disconnect();
            readerDisconnected();
        }
    }

    public static boolean isMxSannerAvailable(){
        // A null reader yields an empty string, so this returns false until initDevice has fetched
        // a reader.
        String readerDeviceAvailability = readerDevice !=null ? readerDevice.getAvailability().toString() : "";
        if (readerDeviceAvailability.equals(AVAILABLE))
            return true;
        return false;

    }

    /**
     * Runs on each connected state change and reapplies symbologies, trigger buttons and lights.
     * This also undoes the lights-off commands sent while input is closed.
     */
    private void readerConnected(){
        Log.d("cmb.SampleApp", "onConnected");
        // Enable the symbologies used by the app
        readerDevice.setSymbologyEnabled(ReaderDevice.Symbology.C128, true, null);
        readerDevice.setSymbologyEnabled(ReaderDevice.Symbology.DATAMATRIX, true, null);
        readerDevice.setSymbologyEnabled(ReaderDevice.Symbology.UPC_EAN, true, null);
        readerDevice.setSymbologyEnabled(ReaderDevice.Symbology.QR, true, null);

        // Set all the buttons to be triggers on the device
        readerDevice.getDataManSystem().sendCommand("SET BUTTON.ACTION 0 1");
        readerDevice.getDataManSystem().sendCommand("SET BUTTON.ACTION 1 1");
        readerDevice.getDataManSystem().sendCommand("SET BUTTON.ACTION 2 1");

        readerDevice.getDataManSystem().sendCommand("SET LIGHT.AIMER 1");
        readerDevice.getDataManSystem().sendCommand("SET LIGHT.INTERNAL-ENABLE ON");

        isScanning = true;
    }

    /**
     * Only clears isScanning and logs; it sends nothing to the reader.
     */
    private void readerDisconnected(){
        Log.d("cmb.SampleApp", "onDisconnected");
        isScanning = false;
    }

    // Receiver to handle USB device detached perspective
    private static BroadcastReceiver usbDeviceDetachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "USB Device Detached", Toast.LENGTH_SHORT).show();
        }
    };
    // Receiver to handel USB device attached perspective
    private static BroadcastReceiver usbDeviceAttachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "USB Device Attached", Toast.LENGTH_SHORT).show();
            // Re-establish the connection to the scanner after the device is attached
            if(!(singleton.context instanceof MdmApplication)) {
                // Runs only when the stored context is not the MdmApplication instance. initDevice
                // uses the previously stored context, and getInstance then replaces it with this
                // receiver's context.
                initDevice();
                getInstance(context, mxScannerListener);
            }
        }
    };
    // Receivers to handle USB Accessory detached/attached perspectives
    private static BroadcastReceiver usbAccessoryAttachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "USB Accessory Attached", Toast.LENGTH_SHORT).show();
            // Re-establish the connection to the scanner after the accessory is attached
            initDevice();
            // Unlike device attach, this runs without the context check. Afterwards getInstance
            // stores the receiver's context and, when a listener is set, registers the receivers
            // again.
            getInstance(context, mxScannerListener);
        }
    };
    private static BroadcastReceiver usbAccessoryDetachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "USB Accessory Detached", Toast.LENGTH_SHORT).show();
        }
    };
}
