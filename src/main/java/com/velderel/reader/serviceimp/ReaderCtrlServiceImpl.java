/*
 * Binder implementation of the reader-control interface that drives a reader over a Bluetooth
 * connection service. A typical request method stores the caller's callback in a field kept for
 * that command, then sends a command frame through sendData. Everything the connection service
 * reports comes back as messages on mHandler. State messages update the connection flags and the
 * listeners, while received bytes go through processMessage and parseFrames, which rebuild whole
 * frames from chunks. handleFrame then checks each frame and routes it to the system, tag or scan
 * handler, and these hand the payload and the stored callback to the analysis helpers. There is
 * one field per command, so a second request of the same kind replaces the first callback before
 * the reply comes.
 */
package com.velderel.reader.serviceimp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.velderel.reader.service.IDataReceptionCompletedCallback;
import com.velderel.reader.service.IReaderCtrlService;
import com.velderel.reader.service.IReaderCurrentTypeCallback;
import com.velderel.reader.service.bt.BluetoothConnectionListener;
import com.velderel.reader.service.bt.BluetoothStateChangeListener;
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
import com.velderel.reader.service.uhf6b.IInventory6bCallback;
import com.velderel.reader.service.uhf6b.ILock6bCallback;
import com.velderel.reader.service.uhf6b.IQuerylock6bCallback;
import com.velderel.reader.service.uhf6b.IRead6bCallback;
import com.velderel.reader.service.uhf6b.IWrite6bCallback;
import com.velderel.reader.serviceimp.analysis.ScanDataAnalysis;
import com.velderel.reader.serviceimp.analysis.SingleByteResponses;
import com.velderel.reader.serviceimp.analysis.UhfDataAnalysis;
import com.velderel.reader.serviceimp.bluetooth.BluetoothConnectionService;
import com.velderel.reader.serviceimp.command.CommandUtil;
import com.velderel.reader.serviceimp.command.ScanCommands;
import com.velderel.reader.serviceimp.command.SystemCommands;
import com.velderel.reader.serviceimp.command.UhfCommands;
import com.velderel.util.CLog;

/**
 * 读头控制接口
 **/
public class ReaderCtrlServiceImpl extends IReaderCtrlService.Stub {

    private Context mContext;
    /**
     * Bytes of an incomplete frame kept for the next received chunk; it is static, so every
     * instance of this class shares this one buffer.
     */
    private static byte[] pendingData = null;

    public ReaderCtrlServiceImpl(Context mContext) {
        super();
        this.mContext = mContext;

        // Field initializers, including mHandler declared further down, run before this body, so
        // mHandler is already built when the connection service receives it; the null initializers
        // of bluetoothAdapter and bluetoothService also run first and do not undo these
        // assignments.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothService = new BluetoothConnectionService(mHandler);
    }
    /**
     * Both listeners are called from mHandler; while one is null its events are skipped.
     */
    private BluetoothConnectionListener bluetoothConnectionListener = null;
    private BluetoothStateChangeListener bluetoothStateChangeListener = null;

    @Override
    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        this.bluetoothConnectionListener = listener;
    }

    @Override
    public void setBluetoothStateChangeListener(BluetoothStateChangeListener listener) {
        this.bluetoothStateChangeListener = listener;
    }
    /**
     * Returns the connection service's state code, or -1 when no service object exists; the same
     * codes reach the state listener through message 1.
     */
    @Override
    public int getBluetoothState() {
        if (null != bluetoothService) {
            return bluetoothService.getState();
        }
        return -1;
    }

    private BluetoothAdapter bluetoothAdapter = null;

    private BluetoothConnectionService bluetoothService = null;

    /**
     * connected is set by message 4 and cleared by a later state other than 3; connecting records
     * that state 2 was seen and waits for the next state to judge the attempt.
     */
    private boolean connected = false;
    private boolean connecting = false;
    private boolean reconnecting = false;
    /**
     * Name and address of the device last targeted by connect() or reported by message 4; they are
     * cleared when a connected link drops and are what the listener callbacks receive.
     */
    private String connectedDeviceName = null;

    private String connectedDeviceAddress = null;

    @Override
    public void connect(String address) {
        CLog.d("ReaderCtrlServiceImp", "Bluetooth connect address " + address);
        // With the adapter off, this call only asks for it to be enabled and tears the service
        // down, so nothing connects; the caller must call connect() again once the adapter is on.
        if (!bluetoothAdapter.isEnabled()) {
            CLog.d("ReaderCtrlServiceImp", "Bluetooth enable");
            bluetoothAdapter.enable();
            disconnect();
            return;
        }

        // This branch runs only when no connection service object exists: it builds one, starts it
        // if it reports state 0, and returns early if it then reports state 3, which connect()
        // logs as connected.
        if (null == bluetoothService) {
            bluetoothService = new BluetoothConnectionService(mHandler);
            if (bluetoothService.getState() == 0) {
                CLog.d("ReaderCtrlServiceImp", "Bluetooth servie start");
                reconnecting = true;
                bluetoothService.start();
            }

            if (bluetoothService.getState() == 3) {
                reconnecting = true;
                CLog.d("ReaderCtrlServiceImp", "Bluetooth is connected.");
                return;
            }
        }

        // A stop that disconnect() posted and that has not run yet must not end this connection.
        mHandler.removeCallbacksAndMessages(this);
        // getRemoteDevice throws IllegalArgumentException for a malformed address, which reaches
        // the binder caller before the stored name and address change.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

        // Stored before connecting so that the handler can name the device when an attempt goes
        // from state 2 to anything but 3.
        connectedDeviceName = device.getName();
        connectedDeviceAddress = device.getAddress();

        // Nothing is returned; success arrives later as message 4 and failure as a state change,
        // both handled by mHandler.
        bluetoothService.connect(device);


    }

    @Override
    public void disconnect() {
        // This stops the connection and restarts the service if it reports state 0. It then posts
        // a second stop 500 ms later, which also clears reconnecting. It is posted to mHandler, so a
        // binder thread without a looper can call this; a connect() before it runs cancels it.
        CLog.d("ReaderCtrlServiceImp", "bluetoothDisconnect");
        if (null != bluetoothService) {
            this.reconnecting = false;
            bluetoothService.stop();

            if (bluetoothService.getState() == 0) {
                this.reconnecting = true;
                bluetoothService.start();
            }

        }

        // Posting with this as the token is what lets connect() remove this Runnable through
        // removeCallbacksAndMessages(this).
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (null != bluetoothService) {
                    reconnecting = false;
                    bluetoothService.stop();
                }

            }
        }, this, 500);

    }

    /**
     * 发送自定义命令
     **/
    @Override
    public void expansion(byte[] cmd_bytes) {
        // The bytes go out as given, and a reply reaches a callback only if its type and mapped
        // command match a case in the frame handlers below.
        sendData(cmd_bytes);
    }

    /**
     * ReaderCtrlHeart 读头控制心跳包
     **/
    @Override
    public void ReaderCtrlHeart() {
        // No callback is stored for this command, so its reply is not forwarded to the caller.
        sendData(SystemCommands.heartbeat());
    }

    /**
     * Shared by getReaderCurrentType and setReaderCurrentType; a success system frame whose mapped
     * command is 0004 fills it.
     */
    private IReaderCurrentTypeCallback readerCurrentTypeCallback;

    /**
     * GetReaderCurrentType 获得当前读头型号
     **/
    @Override
    public void getReaderCurrentType(IReaderCurrentTypeCallback callback) {
        // Only registers the callback and sends nothing, so it fires on the next type reply, such
        // as the one setReaderCurrentType can trigger.
        this.readerCurrentTypeCallback = callback;
    }


    /**
     * SetReaderCurrentType 通知当前读头型号
     **/
    @Override
    public void setReaderCurrentType(IReaderCurrentTypeCallback callback, byte type) {
        this.readerCurrentTypeCallback = callback;
        sendData(SystemCommands.setReaderCurrentType(type));
    }

    /**
     * Answered by mapped system command 0005.
     */
    private IReaderPowerCallback readerPowerCallback;

    /**
     * GetReaderPower 获取读头当前工作电压
     **/
    @Override
    public void getReaderPower(IReaderPowerCallback callback) {
        this.readerPowerCallback = callback;
        sendData(SystemCommands.getReaderPower());
    }

    /**
     * Answered by mapped tag command 0110.
     */
    private IResetCallback resetCallback;

    /**
     * Reset 通知读头复位
     **/
    @Override
    public void Reset(IResetCallback callback) {
        this.resetCallback = callback;
        sendData(UhfCommands.reset());
    }

    /**
     * Answered by mapped tag command 0112.
     */
    private IFirmwareVersionCallback firmwareVersionCallback;

    /**
     * GetFirmwareVersion 获取读头固件版本
     **/
    @Override
    public void GetFirmwareVersion(IFirmwareVersionCallback callback) {
        this.firmwareVersionCallback = callback;
        sendData(UhfCommands.getFirmwareVersion());
    }

    /**
     * Answered by mapped tag command 0116.
     */
    private ISetOutPutPowerCallback setOutputPowerCallback;

    /**
     * SetOutPutPower 设置读卡功率
     **/
    @Override
    public void SetOutPutPower(ISetOutPutPowerCallback callback, byte power) {
        this.setOutputPowerCallback = callback;
        sendData(UhfCommands.setOutputPower(power));
    }

    /**
     * Answered by mapped tag command 0117.
     */
    private IGetOutPutPowerCallback getOutputPowerCallback;

    /**
     * GetOutPutPower 获取读卡功率
     **/
    @Override
    public void GetOutPutPower(IGetOutPutPowerCallback callback) {
        this.getOutputPowerCallback = callback;
        sendData(UhfCommands.getOutputPower());
    }

    /**
     * Answered by mapped tag command 011B.
     */
    private IReaderTemperatureCallback readerTemperatureCallback;

    /**
     * GetReaderTemperature 获得读头当前的工作温度
     **/
    @Override
    public void GetReaderTemperature(IReaderTemperatureCallback callback) {
        readerTemperatureCallback = callback;
        sendData(UhfCommands.getReaderTemperature());
    }

    /**
     * Answered by mapped tag command 0119.
     */
    private IGetFrequencyRegionCallback getFrequencyRegionCallback;

    /**
     * GetFrequencyRegionin  获取当前工作频率
     **/
    @Override
    public void GetFrequencyRegionin(IGetFrequencyRegionCallback callback) {
        getFrequencyRegionCallback = callback;
        sendData(UhfCommands.getFrequencyRegion());
    }

    /**
     * Shared by both frequency setters and answered by mapped tag command 0118, so a reply does
     * not show which setter sent it.
     */
    private ISetFrequencyRegionCallback setFrequencyRegionCallback;

    /**
     * SetFrequencyRegionin  设置工作频率
     **/
    @Override
    public void SetFrequencyRegionin(ISetFrequencyRegionCallback callback, byte freqSpace, byte maxFreq, byte minFreq) {
        setFrequencyRegionCallback = callback;
        sendData(UhfCommands.setFrequencyRegion(freqSpace, maxFreq, minFreq));
    }


    /**
     * SetFrequencyRegioninCustom 设置自定义工作频率
     **/
    @Override
    public void SetFrequencyRegioninCustom(ISetFrequencyRegionCallback callback, byte freqSpace, byte freqQuantity, byte[] freqs) {
        setFrequencyRegionCallback = callback;
        sendData(UhfCommands.setFrequencyRegionCustom(freqSpace, freqQuantity, freqs));
    }

    /**
     * Answered by mapped system command 0006.
     */
    private IDataReceptionCompletedCallback dataReceptionCallback;

    /**
     * DataReceptionCompleted 通知读头一次数据传输完成
     **/
    @Override
    public void DataReceptionCompleted(IDataReceptionCompletedCallback callback) {
        this.dataReceptionCallback = callback;
        sendData(SystemCommands.dataReceptionCompleted());
    }

    /**
     * SetInventoryCallback 设置盘存标签回调
     **/
    @Override
    public void SetInventoryCallback(IInventoryCallback callback) {
        inventoryCallback = callback;
    }

    /**
     * Set only through SetInventoryCallback; it receives replies mapped to 0102, 0103 and 012C,
     * plain TID data under status 0003, and failed(1) for tag status 0006.
     */
    private IInventoryCallback inventoryCallback;

    /**
     * Inventory 盘点标签
     **/
    @Override
    public void Inventory(int type) {
        // Types 0 to 2 each send a different inventory command and any other type sends nothing;
        // results go to inventoryCallback, not to a callback passed here.
        switch (type) {
            case 0:
                sendData(UhfCommands.realtimeInventory((byte) 1));
                break;
            case 1:
                sendData(UhfCommands.sessionInventory((byte) 0x02, (byte) 0x00, (byte) 1));
                break;
            case 2:
                sendData(UhfCommands.tidInventory());
                break;
            default:
        }
    }

    /**
     * Receives scan data for mapped command 0401, failed(-1) for status 0004 on that command, and
     * failed(1) for status 0005.
     */
    private IScanCallback scanCallback;

    @Override
    public void setScanCallback(IScanCallback callback) {
        scanCallback = callback;
    }

    /**
     * Shared by the three selection methods; replies mapped to 010E and 010F both go to it.
     */
    private ITagSelectCallback tagSelectCallback;

    /**
     * SetTagSelected 设置标签选择规则
     **/
    @Override
    public void SetTagSelected(ITagSelectCallback callback, byte[] tags_epc) {
        this.tagSelectCallback = callback;
        // Uses the fixed mode byte 0x20 with the EPC as the value; SetTagSelectedCustom lets the
        // caller pick the mode.
        sendData(UhfCommands.selectTag((byte) 0x20, tags_epc));
    }

    /**
     * SetTagSelectedCustom 设置标签选择规则(自定义时的选择规则)
     **/
    @Override
    public void SetTagSelectedCustom(ITagSelectCallback callback, byte mode, byte[] value_optional) {
        this.tagSelectCallback = callback;
        sendData(UhfCommands.selectTag(mode, value_optional));
    }

    /**
     * ClearTagSelected 清除标签选择规则
     **/
    @Override
    public void ClearTagSelected(ITagSelectCallback callback) {
        this.tagSelectCallback = callback;
        sendData(UhfCommands.clearTagSelected());
    }

    /**
     * Answered by mapped tag command 0105.
     */
    private IReadCallback readCallback;

    /**
     * Read 按条件读标签数据区
     **/
    @Override
    public void Read(IReadCallback callback, byte mem, byte[] wordAddr, byte wordCnt, byte[] pwd) {
        this.readCallback = callback;
        sendData(UhfCommands.read(mem, wordAddr, wordCnt, pwd));
    }

    /**
     * Answered by mapped tag command 0106.
     */
    private IWriteCallback writeCallback;

    /**
     * Write 按条件写标签数据区
     **/
    @Override
    public void Write(IWriteCallback callback, byte[] wdatas, byte mem, byte[] wordAddr, byte wordCnt, byte[] pwd) {
        this.writeCallback = callback;
        // UhfCommands.write takes the password first and the data last, which is the reverse of
        // this method's parameter order.
        sendData(UhfCommands.write(pwd, mem, wordAddr, wordCnt, wdatas));
    }

    /**
     * Answered by mapped tag command 0107.
     */
    private ILockCallback lockCallback;

    /**
     * Lock 按条件锁标签
     **/
    @Override
    public void Lock(ILockCallback callback, byte[] pwd, byte lockType, byte MemBank) {
        this.lockCallback = callback;
        sendData(UhfCommands.lock(pwd, lockType, MemBank));
    }

    /**
     * Answered by mapped tag command 0108.
     */
    private IKillCallback killCallback;

    /**
     * Kill 按条件Kill标签
     **/
    @Override
    public void Kill(IKillCallback callback, byte[] pwd) {
        this.killCallback = callback;
        sendData(UhfCommands.kill(pwd));
    }

    /**
     * Answered by mapped tag command 0109.
     */
    private ISetAccessEpcMatchCallback setAccessEpcMatchCallback;

    /**
     * SetAccessEpcMatch 设置访问限制的的EPC参数
     **/
    @Override
    public void SetAccessEpcMatch(ISetAccessEpcMatchCallback callback, byte epcCnt, byte[] epcDatas) {
        this.setAccessEpcMatchCallback = callback;
        sendData(UhfCommands.setAccessEPCMatch(epcCnt, epcDatas));
    }

    /**
     * Answered by mapped tag command 010A.
     */
    private IGetAccessEpcMatchCallback getAccessEpcMatchCallback;

    /**
     * GetAccessEpcMatch 获取访问限制的的EPC参数
     **/
    @Override
    public void GetAccessEpcMatch(IGetAccessEpcMatchCallback callback) {
        this.getAccessEpcMatchCallback = callback;
        sendData(UhfCommands.getAccessEPCMatch());
    }

    /**
     * 6B标签相关操作（未实现）
     **/
    @Override
    public void Inventory6b(IInventory6bCallback callback) {

    }

    @Override
    public void Read6b(IRead6bCallback callback, byte[] UID, byte sreg, byte ebreg) {

    }

    @Override
    public void Write6b(IWrite6bCallback callback, byte[] UID, byte sreg, byte wlen, byte[] wdata) {

    }

    @Override
    public void Lock6b(ILock6bCallback callback, byte[] UID, byte ebreg) {

    }

    @Override
    public void Querylock6b(IQuerylock6bCallback callback, byte[] UID, byte ebreg) {

    }

    // 打开二维扫描器
    @Override
    public void doScan() {
        // Results come back through the callback set by setScanCallback.
        sendData(ScanCommands.startScan());
    }

    /**
     * 发送数据到读头，仅在蓝牙已连接时发送
     *
     * @param datas
     */
    void sendData(byte[] datas) {
        // Data is written only in state 3, which connect() logs as connected; in any other state
        // it is dropped with no error, and a callback stored just before gets no reply from this
        // send.
        try {
            if (null == bluetoothService) {
                CLog.e("ReaderCtrlServiceImp", "BluetoothService is null !!!");
                return;
            }

            if (bluetoothService.getState() == 3) {
                bluetoothService.write(datas);
            }
        } catch (Exception e) {
            // Write failures are logged and swallowed, so callers see no error.
            CLog.e("ReaderCtrlServiceImp", "", e);
        }
    }

    /**
     * Built with no explicit Looper, so it uses the looper of the thread that constructs this
     * object, which is the main thread when ReaderCtrlService.onBind runs; connection events and
     * frame parsing both run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {

                    // Message 1 carries the new state in arg1; it goes to the state listener and
                    // is then used to detect a drop and to judge a pending attempt.
                    case 1:
                        if (null != bluetoothStateChangeListener) {
                            bluetoothStateChangeListener.onServiceStateChanged(msg.arg1);
                        }

                        // A connected link ends on any state other than 3, and clearing connected
                        // makes the drop be reported once.
                        if (connected) {
                            if (msg.arg1 == 3) {

                            } else {

                                if (null != bluetoothConnectionListener) {
                                    bluetoothConnectionListener.onDeviceDisconnected(connectedDeviceName, connectedDeviceAddress);
                                }
                                connected = false;
                                connectedDeviceName = null;
                                connectedDeviceAddress = null;
                            }
                        }

                        // State 2 opens an attempt and the next state closes it. For example, 2
                        // then 3 ends quietly because success is reported by message 4, while 2
                        // then any other state calls onDeviceConnectionFailed with the stored
                        // device.
                        if (!connecting && msg.arg1 == 2) {
                            connecting = true;
                        } else if (connecting) {
                            if (msg.arg1 != 3) {
                                if (null != bluetoothConnectionListener) {
                                    bluetoothConnectionListener.onDeviceConnectionFailed(connectedDeviceName, connectedDeviceAddress);
                                }
                            }
                            connecting = false;
                        }

                        break;

                    case 4:// 连接设备名称

                        // The bundle keys device_name and device_address give the connected device
                        // and replace what connect() stored.
                        connectedDeviceName = msg.getData().getString("device_name");
                        connectedDeviceAddress = msg.getData().getString("device_address");

                        if (null != bluetoothConnectionListener) {
                            bluetoothConnectionListener.onDeviceConnected(connectedDeviceName, connectedDeviceAddress);
                        }

                        connected = true;
                        break;

                    case 2:// 接收数据返回
                        // msg.obj must hold the received byte[], which processMessage casts.
                        processMessage(msg);
                        break;
                    default:
                        break;
                }
            } catch (RemoteException e) {
                // The listener methods declare RemoteException, so a failing client call is
                // printed here and the handler keeps running.
                e.printStackTrace();
            }

        }
    };

    /**
     * Puts any cached partial frame in front of the new chunk, then splits the joined bytes. For
     * example, 5 cached bytes and a 20-byte chunk give 25 bytes to parse.
     */
    synchronized void processMessage(Message msg) {
        try {
            byte[] datas = (byte[]) msg.obj;

            if (null != pendingData && pendingData.length > 0) {
                byte[] cmdByte = new byte[pendingData.length + datas.length];
                System.arraycopy(pendingData, 0, cmdByte, 0, pendingData.length);
                System.arraycopy(datas, 0, cmdByte, pendingData.length, datas.length);

                datas = cmdByte;
                // The cache is cleared before parsing so that parseFrames can cache again whatever
                // tail is still incomplete.
                pendingData = null;
            }
            CLog.d("ReaderCtrlServiceImp", "original : " + CommandUtil.bytesToHexUpper(datas));


            parseFrames(datas);
        } catch (Exception e) {
            CLog.e("ReaderCtrlServiceImp", "", e);
        }

    }

    /**
     * 数据解析：按帧拆分，不完整的数据先缓存，等待后续数据拼接
     */
    synchronized void parseFrames(byte[] datas) {
        // Frame layout read here: byte 0 is the header, byte 1 the type, bytes 2-3 the command,
        // 4-5 the status and 6-7 the data length, followed by the data and two trailing bytes.
        // Each call handles one complete frame and parses the rest recursively.
        try {

            // With fewer than 8 bytes the length field at offsets 6-7 is not yet complete, so the
            // bytes are cached, appended to any existing cache, and parsing waits for the next
            // chunk.
            if (datas.length < 8) {
                CLog.d("ReaderCtrlServiceImp", "recursive Data length is less than 8 bytes");
                if (null != pendingData && pendingData.length > 0) {
                    byte[] cmdByte = new byte[pendingData.length + datas.length];
                    System.arraycopy(pendingData, 0, cmdByte, 0, pendingData.length);
                    System.arraycopy(datas, 0, cmdByte, pendingData.length, datas.length);

                    pendingData = cmdByte;
                    datas = null;
                } else {
                    pendingData = new byte[datas.length];
                    System.arraycopy(datas, 0, pendingData, 0, pendingData.length);
                }
                CLog.d("ReaderCtrlServiceImp", "cachedatas : " + CommandUtil.bytesToHexUpper(pendingData));

                return;
            }

            byte[] dataLengthBytes = new byte[2];

            System.arraycopy(datas, 6, dataLengthBytes, 0, dataLengthBytes.length);
            int length = CommandUtil.bytesToInt(dataLengthBytes);

            // The total is the 8 leading bytes, the data and the 2 trailing bytes; for example, a
            // length field of 3 gives 13 bytes.
            int allLength = 1 + 1 + 2 + 2 + 2 + length + 2;
            CLog.d("ReaderCtrlServiceImp", "datalength : " + allLength + ", datas.length = " + datas.length);

            // A frame that is cut short is cached whole. For example, a length of 20 needs 30
            // bytes; if 25 have arrived, all 25 wait in pendingData and the next chunk is appended
            // after them.
            if (allLength > datas.length) {
                pendingData = new byte[datas.length];
                System.arraycopy(datas, 0, pendingData, 0, pendingData.length);
                CLog.d("ReaderCtrlServiceImp", "cachedatas : " + CommandUtil.bytesToHexUpper(pendingData));

                return;
            }

            // Only this frame's bytes are copied out, so handleFrame does not see the frame that
            // follows.
            byte[] currentDatas = new byte[allLength];
            System.arraycopy(datas, 0, currentDatas, 0, currentDatas.length);

            CLog.d("ReaderCtrlServiceImp", "currentdatas : " + CommandUtil.bytesToHexUpper(currentDatas));

            handleFrame(currentDatas);


            // Bytes after this frame may start another frame, or be a fragment that the recursive
            // call caches.
            int remainLength = datas.length - allLength;

            if (remainLength <= 0) {// remainLength == 0
                CLog.d("ReaderCtrlServiceImp", "Recursive end  " + remainLength);
                return;
            } else {
                byte[] remainDatas = new byte[remainLength];
                System.arraycopy(datas, allLength, remainDatas, 0, remainLength);
                CLog.d("ReaderCtrlServiceImp", "remaindatas : " + CommandUtil.bytesToHexUpper(remainDatas));
                // The recursion goes one level deeper for each frame in the chunk.
                parseFrames(remainDatas);
            }
        } catch (Exception e) {
            CLog.e("ReaderCtrlServiceImp", "", e);
        }
    }

    synchronized void handleFrame(byte[] datas) {
        try {
            // A frame without the 0xFF header or failing CommandUtil.checkCrc is dropped after
            // logging; no callback hears of it, and parseFrames goes on with any later frames.
            if (datas[0] != (byte) 0xFF) {
                CLog.e("ReaderCtrlServiceImp", "Incorrect data format, CMD_HEADER is 0xFF");
                return;
            }

            if (!CommandUtil.checkCrc(datas)) {
                CLog.e("ReaderCtrlServiceImp", "CRC check failed");
                return;
            }

            // Byte 1 picks the handler (0 system, 1 tag, 2 scan), and any other value is ignored.
            switch (datas[1]) {
                case 0x00:
                    handleSystemFrame(datas);
                    break;

                case 0x01:
                    handleTagFrame(datas);
                    break;

                case 0x02:
                    handleScanFrame(datas);
                    break;

                default:
                    break;
            }


        } catch (Exception e) {
            CLog.e("ReaderCtrlServiceImp", "", e);
        }
    }

    /**
     * 系统消息处理
     **/
    synchronized void handleSystemFrame(byte[] datas) {
        // Only status 0000 is acted on; any other status is only logged.
        try {
            byte[] cmdBytes = new byte[2];
            System.arraycopy(datas, 2, cmdBytes, 0, cmdBytes.length);
            CLog.d("ReaderCtrlServiceImp", "cmd=" + CommandUtil.bytesToHexUpper(cmdBytes));

            byte[] statusBytes = new byte[2];
            System.arraycopy(datas, 4, statusBytes, 0, statusBytes.length);
            CLog.d("ReaderCtrlServiceImp", "status=" + CommandUtil.bytesToHexUpper(statusBytes));

            if (CommandUtil.bytesToHexUpper(statusBytes).equals("0000")) {

                // A success reply with command 0001 is consumed with no callback.
                if (CommandUtil.bytesToHexUpper(cmdBytes).equals("0001")) {

                } else {

                    byte[] dataLengthBytes = new byte[2];
                    System.arraycopy(datas, 6, dataLengthBytes, 0, dataLengthBytes.length);
                    CLog.d("ReaderCtrlServiceImp", "datalen=" + CommandUtil.bytesToHexUpper(dataLengthBytes));
                    int dataLength = CommandUtil.bytesToInt(dataLengthBytes);

                    // A zero length leaves nothing to forward. The copy from offset 8 fits because
                    // parseFrames cut the frame to 10 bytes plus this same length.
                    if (dataLength <= 0) {
                        return;
                    }

                    byte[] dataBytes = new byte[dataLength];
                    System.arraycopy(datas, 8, dataBytes, 0, dataLength);
                    CLog.d("ReaderCtrlServiceImp", "data=" + CommandUtil.bytesToHexUpper(dataBytes));

                    // replaceFirst turns the first '1' digit into '0' before matching. For
                    // example, 1004 becomes 0004 and reaches the type callback, and 0004 has no
                    // '1' so it also matches; 0105 would become 0005, because its first '1' is the
                    // third digit.
                    switch (CommandUtil.bytesToHexUpper(cmdBytes).replaceFirst("1", "0")) {
                        case "0004":

                            SingleByteResponses.notifyCurrentType(readerCurrentTypeCallback, dataBytes);
                            break;

                        case "0005":

                            SingleByteResponses.notifyReaderPower(readerPowerCallback, dataBytes);

                            break;
                        case "0006":

                            SingleByteResponses.notifyDataReceptionCompleted(dataReceptionCallback, dataBytes);

                            break;

                        default:

                            break;
                    }
                }
            } else {

                CLog.d("ReaderCtrlServiceImp", "cmd=" + CommandUtil.bytesToHexUpper(cmdBytes) + ", status=" + CommandUtil.bytesToHexUpper(statusBytes));
            }

        } catch (Exception e) {
            CLog.e("ReaderCtrlServiceImp", "", e);
        }
    }

    synchronized void handleTagFrame(byte[] datas) {
        try {
            byte[] cmdBytes = new byte[2];
            System.arraycopy(datas, 2, cmdBytes, 0, cmdBytes.length);
            CLog.d("ReaderCtrlServiceImp", "cmd=" + CommandUtil.bytesToHexUpper(cmdBytes));

            byte[] statusBytes = new byte[2];
            System.arraycopy(datas, 4, statusBytes, 0, statusBytes.length);
            CLog.d("ReaderCtrlServiceImp", "status=" + CommandUtil.bytesToHexUpper(statusBytes));

            // The status picks the path: 0000 dispatches data, 0003 forwards TID data, 0006 fails
            // the inventory, and every other status is logged.
            String statusStr = CommandUtil.bytesToHexUpper(statusBytes);

            if (statusStr.equals("0000")) {


                byte[] dataLengthBytes = new byte[2];
                System.arraycopy(datas, 6, dataLengthBytes, 0, dataLengthBytes.length);
                int dataLength = CommandUtil.bytesToInt(dataLengthBytes);
                CLog.d("ReaderCtrlServiceImp", "datalen=" + dataLength);

                if (dataLength <= 0) {
                    return;
                }


                byte[] dataBytes = new byte[dataLength];
                System.arraycopy(datas, 8, dataBytes, 0, dataLength);
                CLog.d("ReaderCtrlServiceImp", "data=" + CommandUtil.bytesToHexUpper(dataBytes));

                // Same mapping as for system frames: a reply of 1112 becomes 0112 and reaches the
                // firmware callback, while 0112 itself becomes 0012 and matches no case.
                switch (CommandUtil.bytesToHexUpper(cmdBytes).replaceFirst("1", "0")) {
                    case "0112":

                        UhfDataAnalysis.dispatchFirmwareVersion(firmwareVersionCallback, dataBytes);
                        break;

                    case "0110":

                        UhfDataAnalysis.dispatchReset(resetCallback, dataBytes);
                        break;

                    case "0116":

                        UhfDataAnalysis.dispatchSetOutputPower(setOutputPowerCallback, dataBytes);

                        break;
                    case "0117":

                        UhfDataAnalysis.dispatchGetOutputPower(getOutputPowerCallback, dataBytes);

                        break;
                    // Mapped codes 0102 and 0103 share one dispatcher and one inventoryCallback.
                    case "0102":

                        UhfDataAnalysis.dispatchInventory(inventoryCallback, dataBytes);
                        break;
                    case "0103":
                        UhfDataAnalysis.dispatchInventory(inventoryCallback, dataBytes);

                        break;
                    // 010F and 010E both answer tagSelectCallback, so replies to set, custom and
                    // clear are handled the same way.
                    case "010F":

                        UhfDataAnalysis.dispatchTagSelect(tagSelectCallback, dataBytes);

                        break;
                    case "010E":

                        UhfDataAnalysis.dispatchTagSelect(tagSelectCallback, dataBytes);

                        break;

                    case "0105":

                        UhfDataAnalysis.dispatchRead(readCallback, dataBytes);
                        break;

                    case "0106":

                        UhfDataAnalysis.dispatchWrite(writeCallback, dataBytes);

                        break;

                    case "0107":

                        UhfDataAnalysis.dispatchLock(lockCallback, dataBytes);
                        break;

                    case "0108":

                        UhfDataAnalysis.dispatchKill(killCallback, dataBytes);

                        break;

                    case "0109":

                        UhfDataAnalysis.dispatchSetAccessEpcMatch(setAccessEpcMatchCallback, dataBytes);

                        break;
                    case "010A":

                        UhfDataAnalysis.dispatchGetAccessEpcMatch(getAccessEpcMatchCallback, dataBytes);

                        break;
                    // TID results have their own dispatcher but use the same inventoryCallback as
                    // the other inventories.
                    case "012C":

                        UhfDataAnalysis.dispatchTidInventory(inventoryCallback, dataBytes);

                        break;

                    case "011B":

                        UhfDataAnalysis.dispatchReaderTemperature(readerTemperatureCallback, dataBytes);

                        break;
                    case "0119":

                        UhfDataAnalysis.dispatchGetFrequencyRegion(getFrequencyRegionCallback, dataBytes);

                        break;

                    case "0118":

                        UhfDataAnalysis.dispatchSetFrequencyRegion(setFrequencyRegionCallback, dataBytes);

                        break;

                    default:
                        break;
                }


            } else if (statusStr.equals("0001") || statusStr.equals("0002")) {

                CLog.d("ReaderCtrlServiceImp", "cmd=" + CommandUtil.bytesToHexUpper(cmdBytes) + ", status=" + CommandUtil.bytesToHexUpper(statusBytes));
            } else if (statusStr.equals("0003")) {

                // Status 0003 still carries data; only mapped command 012C uses it, through
                // dispatchPlainTidInventory, and other commands get no callback.
                byte[] dataLengthBytes = new byte[2];
                System.arraycopy(datas, 6, dataLengthBytes, 0, dataLengthBytes.length);
                int dataLength = CommandUtil.bytesToInt(dataLengthBytes);

                if (dataLength > 0) {
                    byte[] dataBytes = new byte[dataLength];
                    System.arraycopy(datas, 8, dataBytes, 0, dataLength);
                    CLog.d("ReaderCtrlServiceImp", "data=" + CommandUtil.bytesToHexUpper(dataBytes));

                    switch (CommandUtil.bytesToHexUpper(cmdBytes).replaceFirst("1", "0")) {
                        case "012C":
                            UhfDataAnalysis.dispatchPlainTidInventory(inventoryCallback, dataBytes);
                            break;
                    }
                }

            } else if (statusStr.equals("0006")) {
                // Status 0006 fails the inventory callback with 1 whatever the command was.
                if (null != inventoryCallback) {
                    try {
                        inventoryCallback.failed((byte) 1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {

                CLog.d("ReaderCtrlServiceImp", "cmd=" + CommandUtil.bytesToHexUpper(cmdBytes) + ", status=" + CommandUtil.bytesToHexUpper(statusBytes));
            }
        } catch (Exception e) {
            CLog.e("ReaderCtrlServiceImp", "", e);
        }


    }

    synchronized void handleScanFrame(byte[] datas) {
        try {
            byte[] cmdBytes = new byte[2];
            System.arraycopy(datas, 2, cmdBytes, 0, cmdBytes.length);
            CLog.d("ReaderCtrlServiceImp", "cmd=" + CommandUtil.bytesToHexUpper(cmdBytes));

            byte[] statusBytes = new byte[2];
            System.arraycopy(datas, 4, statusBytes, 0, statusBytes.length);
            CLog.d("ReaderCtrlServiceImp", "status=" + CommandUtil.bytesToHexUpper(statusBytes));

            String statusStr = CommandUtil.bytesToHexUpper(statusBytes);
            // Scan data reaches the callback only with status 0000 and mapped command 0401.
            if (statusStr.equals("0000")) {

                byte[] dataLengthBytes = new byte[2];
                System.arraycopy(datas, 6, dataLengthBytes, 0, dataLengthBytes.length);
                CLog.d("ReaderCtrlServiceImp", "datalen=" + CommandUtil.bytesToHexUpper(dataLengthBytes));

                int dataLength = CommandUtil.bytesToInt(dataLengthBytes);

                if (dataLength <= 0) {

                    return;
                }

                byte[] dataBytes = new byte[dataLength];
                System.arraycopy(datas, 8, dataBytes, 0, dataLength);
                CLog.d("ReaderCtrlServiceImp", "data=" + CommandUtil.bytesToHexUpper(dataBytes));

                switch (CommandUtil.bytesToHexUpper(cmdBytes).replaceFirst("1", "0")) {
                    case "0401":

                        ScanDataAnalysis.dispatchScanData(scanCallback, dataBytes);

                        break;

                    default:

                        break;
                }
            } else if (statusStr.equals("0004")) {
                // Status 0004 reports failed(-1), and only for mapped command 0401.
                switch (CommandUtil.bytesToHexUpper(cmdBytes).replaceFirst("1", "0")) {
                    case "0401":
                        if (null != scanCallback) {
                            try {
                                scanCallback.failed(-1);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                }
            } else if (statusStr.equals("0005")) {

                // Status 0005 reports failed(1) for any scan command.
                if (null != scanCallback) {
                    try {
                        scanCallback.failed(1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                CLog.d("ReaderCtrlServiceImp", "cmd=" + CommandUtil.bytesToHexUpper(cmdBytes) + ", status=" + CommandUtil.bytesToHexUpper(statusBytes));
            }
        } catch (Exception e) {
            CLog.e("ReaderCtrlServiceImp", "", e);
        }

    }
}
