package com.velderel.reader.serviceimp.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velderel.util.CLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * @ClassName: BluetoothConnectionService
 * @Description: 蓝牙连接服务
 */
@SuppressLint("NewApi")
public class BluetoothConnectionService {

	/**
	 * Obtained once in the constructor; every thread below uses this adapter for listening,
	 * connecting and cancelling discovery.
	 */
	private final BluetoothAdapter bluetoothAdapter;
	private final Handler mHandler;

	// 当前连接状态
	private int mState;
	private AcceptThread acceptThread;
	private ConnectThread connectThread;
	private ConnectedThread connectedThread;

	// 串口连接标准Uuid
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// 自定义Uuid（未使用）
	private static final UUID SECURE_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");

	/**
	 * 设置当前蓝牙连接状态
	 *
	 * @param state 0未连接 1监听中 2连接中 3已连接
	 */
	private synchronized void setState(int state) {
		// Logs the old value before it is overwritten; listeners then get message 1 with the new
		// state in arg1.
		CLog.d("BluetoothService", "setState() " + mState + " -> " + state);
		mState = state;

		// 通知状态改变
		mHandler.obtainMessage(1, mState, -1).sendToTarget();
	}

	/**
	 * @return 返回当前蓝牙连接状态
	 */
	public synchronized int getState() {
		// Synchronized so callers on other threads see the value last written under the service
		// lock.
		return mState;
	}

	/**
	 * 构造函数
	 *
	 * @param handler A Handler to send messages back to the UI Activity
	 */
	public BluetoothConnectionService(Handler handler) {

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Starts at 0 (not connected) directly, so no state message is sent for the initial value.
		mState = 0;
		mHandler = handler;
	}

	/**
	 * 启动蓝牙业务
	 */
	public synchronized void start() {
		// 取消所有正在连接线程
		if (connectThread != null) {
			// Only the client and connected threads are torn down; an existing accept thread is
			// kept, so repeated start() calls never open a second server socket.
			connectThread.cancel();
			connectThread = null;
		}

		// 取消所有已连接线程
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		// State 1 is set before the accept thread starts, so a connection accepted right away is
		// handed to connected() rather than closed.
		setState(1);

		// 启动监听线程
		if (acceptThread == null || !acceptThread.isAlive()) {
			acceptThread = new AcceptThread();
			acceptThread.start();
		}
	}

	/**
	 * 连接到蓝牙设备
	 *
	 * @param device 蓝牙设备
	 */
	public synchronized void connect(BluetoothDevice device) {
		CLog.d("BluetoothService", "connect");
		// Cancel any thread attempting to make a connection
		if (mState == 2) {
			if (connectThread != null) {
				connectThread.cancel();
				connectThread = null;
			}
		}

		// 取消当前已连接线程
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		// 开启连接线程，尝试做出连接
		connectThread = new ConnectThread(device);
		connectThread.start();
		setState(2);
	}

	/**
	 * 连接BluetoothSocket，展示连接设备相关信息，开启管理相关连接连接线程
	 *
	 * @param socket 用于连接的蓝牙连接
	 * @param device 客户端的蓝牙设备
	 */
	public synchronized void connected(BluetoothSocket socket, BluetoothDevice device, final String socketType) {

		// 取消线程完成连接
		if (connectThread != null) {
			// Only one link exists at a time, so every other thread is cancelled before the new
			// connection is managed.
			connectThread.cancel();
			connectThread = null;
		}

		// Cancel any thread currently running a connection
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		// Cancel the accept thread because we only want to connect to one device
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}

		// Start the thread to manage the connection and perform transmissions
		connectedThread = new ConnectedThread(socket, socketType);
		connectedThread.start();

		// Send the name of the connected device back to the UI Activity
		Message msg = mHandler.obtainMessage(4);
		// Message 4 carries the remote device's name and address under the keys "device_name" and
		// "device_address".
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		bundle.putString("device_address", device.getAddress());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		// State 3 is set last; it also ends the accept loop and makes write() start sending.
		setState(3);
	}

	/**
	 * Stop all threads
	 */
	public synchronized void stop() {
		CLog.d("BluetoothService", "stop");

		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}

		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		if (acceptThread != null) {
			acceptThread.cancel();
			// cancel() closes the server socket so a blocked accept() throws; kill() clears the
			// loop flag as well.
			acceptThread.kill();
			acceptThread = null;
		}
		setState(0);
	}

	/**
	 * 向已连接的设备写入数据，未连接时忽略
	 *
	 * @param out The bytes to write
	 * @see ConnectedThread#write(byte[])
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		CLog.d("BluetoothService", "write");
		// The reference is read under the lock but written outside it, so a slow write does not
		// block state changes. Calls made in any state other than 3 are dropped.
		synchronized (this) {
			if (mState != 3) return;
			r = connectedThread;
		}

		r.write(out);
	}

	/**
	 * 建立连接失败
	 */
	private void connectionFailed() {
		CLog.d("BluetoothService", "connectionFailed");
		// A failed outgoing attempt falls back to listening for incoming connections.
		start();
	}

	/**
	 * 蓝牙连接断开
	 */
	private void connectionLost() {
		CLog.d("BluetoothService", "connectionLost");
		start();
	}

	/**
	 * 监听接入的蓝牙线程。
	 */
	private class AcceptThread extends Thread {
		// 本地服务器套接字
		private BluetoothServerSocket serverSocket;
		private String socketType;
		boolean isRunning = true;

		public AcceptThread() {
			BluetoothServerSocket bluetoothServerSocket = null;
			try {
				// If listening cannot be set up, serverSocket stays null and run() stops
				// immediately; the next start() then opens a new accept thread.
				bluetoothServerSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("Bluetooth Secure", SERIAL_PORT_UUID);
			} catch (IOException e) {
			}
			serverSocket = bluetoothServerSocket;
		}

		@Override
		public void run() {
			setName("AcceptThread" + socketType);

			BluetoothSocket socket = null;

			// 正在监听接入蓝牙连接
			while (mState != 3 && isRunning) {
				try {
					if (serverSocket == null) {
						kill();
						return;
					} else {
						// Blocks until a client connects or cancel() closes the socket, which
						// throws and ends the loop.
						socket = serverSocket.accept();
					}
				} catch (IOException e) {
					break;
				}

				//已经接入新连接。
				if (socket != null) {
					// Holding the service lock keeps the state from changing between this check
					// and the handoff.
					synchronized (BluetoothConnectionService.this) {
						switch (mState) {
							case 1:
							case 2:// Normal situation.
								// Start the connected thread.
								connected(socket, socket.getRemoteDevice(), socketType);
								break;
							case 0:
							case 3: // Either not ready or already connected.
								// Terminate new socket.
								try {
									// Connections arriving while stopped or already connected are
									// closed at once.
									socket.close();
								} catch (IOException e) {
								}
								break;
						}
					}
				}
			}
		}

		public void cancel() {
			CLog.d("BluetoothService", "cancel");
			try {
				if (serverSocket != null) {
					serverSocket.close();
				}
				serverSocket = null;
			} catch (IOException e) {
			}
		}

		public void kill() {
			CLog.d("BluetoothService", "kill");
			isRunning = false;
		}

	}

	/**
	 * 作为发起方连接到指定的RemoteDevice。
	 * 线程会一直工作直到连接成功或失败。
	 */
	private class ConnectThread extends Thread {
		private final BluetoothSocket socket;
		private final BluetoothDevice device;
		private String socketType;

		public ConnectThread(BluetoothDevice device) {
			BluetoothSocket tmp = null;
			this.device = device;

			// 获取BluetoothSocket连接蓝牙设备
			try {
				tmp = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
			} catch (IOException e) {
			}
			socket = tmp;
		}

		@Override
		public void run() {
			// 连接之前取消设备查找
			bluetoothAdapter.cancelDiscovery();

			// 与BluetoothSocket连接，会阻塞直到成功或抛出异常
			try {
				// A socket that could not be created fails like a refused connection.
				if (socket == null) throw new IOException("socket not created");
				socket.connect();
			} catch (IOException e) {
				// 关闭套接字
				try {
					if (socket != null) socket.close();
				} catch (IOException e2) {
				}
				// Only the current attempt falls back to listening; one cancelled by stop() or a
				// newer connect() just ends.
				synchronized (BluetoothConnectionService.this) {
					if (connectThread == this) connectionFailed();
				}
				return;
			}

			// 当前线程连接重置
			synchronized (BluetoothConnectionService.this) {
				// Cleared before connected() is called; otherwise connected() would cancel this
				// thread and close the socket just opened.
				connectThread = null;
			}

			// 开始连接管理线程。
			connected(socket, device, socketType);
		}

		public void cancel() {
			try {
				if (socket != null) socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 用于管理蓝牙【接收】和【传输】的线程。
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private final InputStream inputStream;
		private final OutputStream outputStream;

		public ConnectedThread(BluetoothSocket socket, String socketType) {
			this.socket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			// 通过BluetoothSocket获取管理连接得输入输出流
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
			}

			inputStream = tmpIn;
			outputStream = tmpOut;
		}

		@Override
		public void run() {
			int length = 0;
			while (true) {
				// Only the bytes actually read are copied into an exact-size array, so a 20-byte
				// read sends a 20-byte array with arg1 = 20 as message 2.
				byte[] buffer = new byte[1024];
				try {
					length = inputStream.read(buffer);
					if (length > 0) {
						byte[] data = new byte[length];
						System.arraycopy(buffer, 0, data, 0, data.length);
						// 将获得的字节发送给Handler进行分析。
						mHandler.obtainMessage(2, data.length, -1, data).sendToTarget();
					}
				} catch (IOException e) {
					// Any read failure, including the socket being closed by cancel(), ends the
					// loop; only the current connection then restarts listening.
					break;
				}
			}
			synchronized (BluetoothConnectionService.this) {
				// stop() or a newer connection cancelled this one: nothing to restart.
				if (connectedThread != this) return;

				// 抛出异常，蓝牙连接断开。
				connectionLost();

				// 重新启动底层服务
				BluetoothConnectionService.this.start();
			}
		}

		/**
		 * 写入连接的数据
		 *
		 * @param buffer 要写入的字节
		 */
		public void write(byte[] buffer) {
			try {
				// Message 3 echoes the same buffer, and only after the write succeeded.
				outputStream.write(buffer);

				// 将写入的字节发送给Handler
				mHandler.obtainMessage(3, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
			}
		}

		public void cancel() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
