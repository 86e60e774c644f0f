/*
 * Creates ReaderCtrlService through Robolectric, checks that its binder reports state 0 before any
 * connect, then destroys it and expects the destruction to have started the service again with an
 * intent that carries a fixed action and this package. The started intent is read back from the
 * application's shadow, which queues the services started through it.
 */
package com.velderel.reader;

import android.content.Intent;

import com.velderel.reader.service.IReaderCtrlService;
import com.velderel.reader.serviceimp.ReaderCtrlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderCtrlServiceTest {

    @Test
    public void hostStartsAndBindsTheServiceWhichAsksToRestartWhenDestroyed() throws Exception {
        ServiceController<ReaderCtrlService> controller = Robolectric.buildService(ReaderCtrlService.class).create();
        IReaderCtrlService api = IReaderCtrlService.Stub.asInterface(controller.get().onBind(new Intent()));
        assertEquals(0, api.getBluetoothState());

        controller.destroy();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.velderel.reader.service.ReaderCtrlService", restart.getAction());
        assertEquals("com.velderel.reader", restart.getPackage());
    }
}
