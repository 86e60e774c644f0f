package com.velderel.reader.stubs;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.velderel.reader.service.IReaderCtrlService;
import com.velderel.reader.serviceimp.ReaderCtrlService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android host's part, run by Robolectric: the application, which mounts
 * external storage at one folder for the whole run before the first log line, the bind a client
 * makes, and the main looper that runs the service's handler.
 */
public class ReaderHost extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "external-storage").toAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts ReaderCtrlService and binds it as a client does. */
    public static IReaderCtrlService bind() {
        ReaderCtrlService service = Robolectric.buildService(ReaderCtrlService.class).create().get();
        // Unlike bindService, which hands the binder later to onServiceConnected, this calls
        // onBind at once and returns the service's own binder, so calls run on the caller's
        // thread.
        return IReaderCtrlService.Stub.asInterface(service.onBind(new Intent()));
    }

    /** Runs the main looper until done holds or the deadline passed; tells whether done held. */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
