/*
 * Logs messages to Android logcat under one fixed tag and, for debug and error levels, also to a
 * file on external storage. The static level methods stamp each record with the time of day
 * through the synchronized Log and put it on a queue. A single background WriteThread, started
 * when the lazily created singleton is built, drains that queue and appends each record as a line.
 * It rolls the file over once it passes a size limit. delLog clears the log directory from the
 * caller's thread.
 */
package com.velderel.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressLint("SimpleDateFormat")
public class CLog {
	private final static String SIGN = "ReaderCtrl";
	
	private final static boolean Log_save_i = false;
    private final static boolean Log_save_w = false;
    private final static boolean Log_save_d = true;
    private final static boolean Log_save_e = true;
	/**
	 * volatile is needed for the double-checked locking in getInstance, so other threads see a
	 * fully built instance.
	 */
	private volatile static CLog instance = null;
	private WriteThread mThread = null;
	private SimpleDateFormat mFormat = null;
	
	private CLog() {
		mThread = new WriteThread();
		mFormat = new SimpleDateFormat("HH:mm:ss:SSS");
		mThread.start();
	}
	/**
	 * The first call builds the instance and starts the writer thread. The second null check, made
	 * under the class lock, keeps two racing callers from each starting one.
	 */
	public static CLog getInstance() {
		if(instance == null) {
			synchronized (CLog.class) {
				if(instance == null) {
					instance = new CLog();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Synchronized because the shared SimpleDateFormat is not thread-safe. A record looks like
	 * "14:03:07:125 Tag text".
	 */
	synchronized public void Log(String tag , String message) {
		String tags = mFormat.format(new Date()) + " " + tag + " " + message;
		mThread.enqueue(tags);
	}
	
	public static void delLog() {
		getInstance().mThread.deleteLogFile();
	}
	
    
    /**
     * Appends the stack trace after the message, separated by CRLF, so one file record spans
     * several lines.
     */
    public static void e( String tag , String msg , Exception e){
        if(Log_save_e){
            android.util.Log.e(SIGN, tag + "->" + msg,e);
            
            String newMessage = "";
            try{
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                newMessage = msg + "\r\n" + sw.toString() + "\r\n";
            }catch(Exception ex){
            	newMessage = msg + " fail to print Exception";
            }
            getInstance().Log(tag,newMessage);
        }
    }
    
    public static void e( String tag , String msg){
        if(Log_save_e){
            android.util.Log.e(SIGN, tag + "->" + msg);
            getInstance().Log(tag,msg);
        }
    }
    
    public static void d( String tag , String msg){
        if(Log_save_d){
            android.util.Log.d(SIGN, tag + "->" + msg);
            getInstance().Log(tag,msg);
        }
    }
    
    /**
     * i and w go to logcat only, and nothing reaches the file.
     */
    public static void i( String tag , String msg){
        android.util.Log.i(SIGN, tag + "->" + msg);
    }
    
    public static void w( String tag , String msg){
        android.util.Log.w(SIGN, tag + "->" + msg);
    }
	
	
	public class WriteThread extends Thread {
		private volatile boolean isRunning = false;
		private String filePath = null;
		private Object lock = new Object();
		private ConcurrentLinkedQueue<String> mQueue = new ConcurrentLinkedQueue<String>();
		
		/**
		 * filePath is set once, and only if storage is mounted at this moment; it is not
		 * recomputed later. While it is null, every record write throws inside run, which prints
		 * the exception and drops the record.
		 */
		public WriteThread() {
			if(getPath() != null)
            {
                filePath = Environment.getExternalStorageDirectory() + "/" + SIGN + "/" + SIGN;
            }
			isRunning = true;
		}
		
		public String getPath(){
			return exist() ? Environment.getExternalStorageDirectory().toString() : null;
	    }
		
		public boolean exist(){
	        String status = Environment.getExternalStorageState();
	        return status.equals(Environment.MEDIA_MOUNTED);
	    }
		
		public void enqueue(String record) {
			mQueue.add(record);
			// The writer is notified only while it waits. A record added during a drain is picked
			// up by the inner loop, or by the check made after isRunning is cleared.
			if(!isRunning()) {
				awake();
			}
		}
		
		public boolean isRunning() {
			return isRunning;
		}
		
		public void awake() {
			synchronized (lock) {
				lock.notify();
			}
		}
		
		@Override
		public void run() {
			while(true) {
				// The lock is held across the whole drain. wait releases it, which lets awake take
				// the lock and notify.
				synchronized (lock) {
					isRunning = true;
					while(!mQueue.isEmpty()) {
						try {
							recordStringLog(mQueue.poll());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					isRunning = false;
					try {
						if (mQueue.isEmpty()) lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		public void recordStringLog(String message)
	    {
	        File recordFile = new File(filePath);
	        long len = 0;
            if (recordFile.exists())
            {
                try (FileInputStream fis = new FileInputStream(recordFile)) {
					// On a newly opened file stream, available() reports the bytes left, here the
					// file size. If reading fails, len stays 0 and no rollover happens. The limit
					// below is 10485760 bytes.
					len = fis.available();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
                // roll the log over once it exceeds 10 MB
                if (len > 10*1024*1024)
                {
                    // The rolled file keeps the base path with the time of day appended, e.g.
                    // ".../ReaderCtrl/ReaderCtrl14-03-07-125": no colons, which FAT storage refuses,
                    // and a format of this thread's own, as mFormat is guarded by Log's monitor.
                    String name = filePath + new SimpleDateFormat("HH-mm-ss-SSS").format(new Date());
                    // recordFile still names the base path, so after the rename it no longer
                    // exists and the block below creates a fresh file. The result of renameTo is
                    // ignored; if the rename fails, writing continues into the large file.
                    recordFile.renameTo(new File(name));
                }
            }
	        if(!recordFile.exists())
        	{
        		// Creates the ".../ReaderCtrl" directory that holds the file, which is also named
        		// ReaderCtrl.
        		recordFile.getParentFile().mkdirs();
        		try {
					recordFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
	    
			// The file is opened in append mode and closed for each record, so each line reaches
			// the file when this block ends.
			try (BufferedWriter bw = new  BufferedWriter(new FileWriter(recordFile,true))) {
				bw.write(message);
				bw.newLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
        			
	    }
		
		public boolean isExitLogFile() {
			File recordFile = new File(filePath);
			if (recordFile.exists() && recordFile.length()>3) // 防止生成空或无效的日志问题文件
            {
				return true;
            }
			return false;
		}
		
		public void deleteLogFile() {
			try {
				// Strips the last path segment to get the log directory. A null filePath makes
				// this throw, and the exception is caught below.
				String temp = filePath.substring(0,filePath.lastIndexOf("/"));
			    delAllFile(temp);
			    // Deleting the directory succeeds only when it is empty, so any subdirectory left
			    // by delAllFile keeps it in place.
			    new File(temp).delete();
			 }
			 catch(Exception e) {
			     e.printStackTrace();    
			 }
			
			
		}
		
	    /**
	     * Deletes the plain files directly inside path, including rolled ones, but not
	     * subdirectories. flag is never set, so false is returned on every path.
	     */
	    public boolean delAllFile(String path) {    
	        boolean flag = false;    
	        File file = new File(path);    
	        if (!file.exists()) {    
	          return flag;    
	        }    
	        if (!file.isDirectory()) {    
	          return flag;    
	        }    
	        String[] tempList = file.list();    
	        File temp = null;    
	        for (int i = 0; i < tempList.length; i++) {    
	           if (path.endsWith(File.separator)) {    
	              temp = new File(path + tempList[i]);    
	           } else {    
	               temp = new File(path + File.separator + tempList[i]);    
	           }    
	           if (temp.isFile()) {    
	              temp.delete();    
	           }    
	        }    
	        return flag;    
	      }  
	    
		
	}

}
