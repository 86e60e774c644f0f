package com.velderel.reader;

import com.velderel.reader.service.IDataReceptionCompletedCallback;
import com.velderel.reader.service.IReaderCurrentTypeCallback;
import com.velderel.reader.service.scan.IScanCallback;
import com.velderel.reader.service.uhf.IFirmwareVersionCallback;
import com.velderel.reader.service.uhf.IGetAccessEpcMatchCallback;
import com.velderel.reader.service.uhf.IGetFrequencyRegionCallback;
import com.velderel.reader.service.uhf.IGetOutPutPowerCallback;
import com.velderel.reader.service.uhf.IInventoryCallback;
import com.velderel.reader.service.uhf.IKillCallback;
import com.velderel.reader.service.uhf.ILockCallback;
import com.velderel.reader.service.uhf.IReadCallback;
import com.velderel.reader.service.uhf.IReaderPowerCallback;
import com.velderel.reader.service.uhf.IReaderTemperatureCallback;
import com.velderel.reader.service.uhf.IResetCallback;
import com.velderel.reader.service.uhf.ISetAccessEpcMatchCallback;
import com.velderel.reader.service.uhf.ISetFrequencyRegionCallback;
import com.velderel.reader.service.uhf.ISetOutPutPowerCallback;
import com.velderel.reader.service.uhf.ITagSelectCallback;
import com.velderel.reader.service.uhf.IWriteCallback;
import com.velderel.reader.stubs.StandInReader;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ReaderCommandsTest extends ReaderFixture {
    static final byte[] PWD = new byte[4];
    static final byte[] WORD_0 = {0, 0};

    @Before
    public void connectToTheReader() throws Exception {
        connect();
    }

    void awaitAll(String... expected) {
        await(expected[expected.length - 1]);
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    void read(int mem, int words) throws Exception {
        api.Read(record(IReadCallback.class), (byte) mem, WORD_0, (byte) words, PWD);
    }

    @Test
    public void setReaderCurrentTypeIsAnsweredAlsoToTheGetterCallback() throws Exception {
        api.setReaderCurrentType(record(IReaderCurrentTypeCallback.class), (byte) 5);
        awaitAll("response 05");
        api.getReaderCurrentType(record(IReaderCurrentTypeCallback.class));
        reader.send(StandInReader.frame((byte) 0, 0x1004, 0, new byte[]{reader.readerType}));
        awaitAll("response 05");
    }

    @Test
    public void getReaderPower() throws Exception {
        api.getReaderPower(record(IReaderPowerCallback.class));
        awaitAll("response 57");
    }

    @Test
    public void dataReceptionCompleted() throws Exception {
        api.DataReceptionCompleted(record(IDataReceptionCompletedCallback.class));
        awaitAll("response 00");
    }

    @Test
    public void reset() throws Exception {
        api.Reset(record(IResetCallback.class));
        // Reset's expected event comes through failed, even with code 00.
        awaitAll("failed 00");
    }

    @Test
    public void getFirmwareVersion() throws Exception {
        api.GetFirmwareVersion(record(IFirmwareVersionCallback.class));
        awaitAll("response 01 02");
    }

    @Test
    public void setOutPutPowerThenGetOutPutPower() throws Exception {
        api.SetOutPutPower(record(ISetOutPutPowerCallback.class), (byte) 0x1A);
        awaitAll("success 00");
        api.GetOutPutPower(record(IGetOutPutPowerCallback.class));
        awaitAll("response 1A");
    }

    @Test
    public void getReaderTemperature() throws Exception {
        api.GetReaderTemperature(record(IReaderTemperatureCallback.class));
        awaitAll("success 01 1C");
    }

    @Test
    public void setFrequencyRegionPlainAndCustomThenGetIt() throws Exception {
        api.SetFrequencyRegionin(record(ISetFrequencyRegionCallback.class), (byte) 2, (byte) 0x0A, (byte) 0x20);
        awaitAll("response 00");
        api.GetFrequencyRegionin(record(IGetFrequencyRegionCallback.class));
        awaitAll("defaultFrequency 02 0A 20");
        api.SetFrequencyRegioninCustom(record(ISetFrequencyRegionCallback.class), (byte) 0x32, (byte) 5, bytes("0DF732"));
        awaitAll("response 00");
        api.GetFrequencyRegionin(record(IGetFrequencyRegionCallback.class));
        awaitAll("customFrequency 32 05 0DF732");
    }

    @Test
    public void realtimeAndSessionInventoryReportEachTagThenTheCount() throws Exception {
        api.SetInventoryCallback(record(IInventoryCallback.class));
        for (int type = 0; type < 2; type++) {
            api.Inventory(type);
            awaitAll("tagResponse 3000 " + EPC1 + " 4E", "tagResponse 3000 " + EPC2 + " 4E", "success 00000002");
        }
    }

    @Test
    public void tidInventoryReportsEachTagsTidThenTheCount() throws Exception {
        api.SetInventoryCallback(record(IInventoryCallback.class));
        api.Inventory(2);
        awaitAll("tagResponseTID 3000 " + EPC1 + " " + TID1, "tagResponseTID 3000 " + EPC2 + " " + TID2, "success 00000002");
    }

    @Test
    public void tagSelectionNamesTheTagThatIsReadUntilCleared() throws Exception {
        // Once EPC2 is selected, reads target it; only after ClearTagSelected does a read fall
        // back to the first tag, EPC1.
        api.SetTagSelected(record(ITagSelectCallback.class), bytes(EPC2));
        awaitAll("response 00");
        read(2, 4);
        await("success 3000 " + EPC2 + " " + TID2);
        api.ClearTagSelected(record(ITagSelectCallback.class));
        read(2, 4);
        await("success 3000 " + EPC1 + " " + TID1);
        // the last word of the EPC bank, bit 16 * 7
        api.SetTagSelectedCustom(record(ITagSelectCallback.class), (byte) 0x70, bytes("0001"));
        read(2, 4);
        await("success 3000 " + EPC2 + " " + TID2);
    }

    @Test
    public void readReturnsTheAddressedWords() throws Exception {
        // Two words from word 1 of bank 3 are bytes 2 to 5 of EPC1's user memory 1122334455667788,
        // hence 33445566.
        api.Read(record(IReadCallback.class), (byte) 3, new byte[]{0, 1}, (byte) 2, PWD);
        awaitAll("success 3000 " + EPC1 + " 33445566");
    }

    @Test
    public void writeThenReadReturnsTheWrittenWords() throws Exception {
        // Two words at word 0 of user memory; reading three back gives them followed by the
        // untouched third word, 5566.
        api.Write(record(IWriteCallback.class), bytes("ABCD0102"), (byte) 3, WORD_0, (byte) 2, PWD);
        awaitAll("success 3000 " + EPC1 + " 00");
        read(3, 3);
        awaitAll("success 3000 " + EPC1 + " ABCD01025566");
    }

    @Test
    public void aLockedBankRefusesWrites() throws Exception {
        api.Lock(record(ILockCallback.class), PWD, (byte) 1, (byte) 3);
        awaitAll("success 3000 " + EPC1 + " 00");
        api.Write(record(IWriteCallback.class), bytes("ABCD"), (byte) 3, WORD_0, (byte) 1, PWD);
        awaitAll("failed 41");
    }

    @Test
    public void aKilledTagIsGoneFromTheNextInventory() throws Exception {
        api.Kill(record(IKillCallback.class), PWD);
        awaitAll("success 3000 " + EPC1 + " 00");
        api.SetInventoryCallback(record(IInventoryCallback.class));
        api.Inventory(0);
        awaitAll("tagResponse 3000 " + EPC2 + " 4E", "success 00000001");
    }

    @Test
    public void setAccessEpcMatchThenGetIt() throws Exception {
        // The match is stored as the given EPC and comes back as that EPC alone.
        api.SetAccessEpcMatch(record(ISetAccessEpcMatchCallback.class), (byte) 0, bytes(EPC2));
        awaitAll("response 00");
        api.GetAccessEpcMatch(record(IGetAccessEpcMatchCallback.class));
        awaitAll("success " + EPC2);
    }

    @Test
    public void doScanReportsTheBarcode() throws Exception {
        reader.barcode = "6901234567892";
        api.setScanCallback(record(IScanCallback.class));
        api.doScan();
        awaitAll("success 6901234567892");
    }
}
