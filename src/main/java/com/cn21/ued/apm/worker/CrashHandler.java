/*
 * Singleton installed as the default uncaught-exception handler. On a crash it turns the stack
 * trace into text and skips reporting when ApmState.hasConfigValue is true for the MD5 hex of that
 * text. Otherwise it fills a CrashInfo and waits for a ReportSendThread to save it. It then hands
 * the exception to the handler that was installed before, or kills the process. init must run
 * before any crash is caught, and it stores the application context the send thread uses.
 */
package com.cn21.ued.apm.worker;

import android.content.Context;

import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.report.CrashInfo;
import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 程序崩溃捕捉类
 * 发生未捕捉异常时记录崩溃信息并交由发送线程处理
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

  private static Context mContext;
 
  private Thread.UncaughtExceptionHandler defaultHandler = null;
 
  private static CrashHandler instance = new CrashHandler();

    private CrashHandler() {
    }
 
    public static CrashHandler getInstance() {
        return instance;
    }

    public static void setContext(Context context) {
        CrashHandler.mContext = context;
    }
 
    /**
     * 注册此服务
     * @param context 应用程序上下文
     */
    public final void init(Context context)
    {
    	// The guard means a repeated init keeps the first captured handler and does not reinstall
    	// this one; only the context is refreshed.
    	if (defaultHandler == null)
    	{
    		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    		Thread.setDefaultUncaughtExceptionHandler(this);
    	}

        mContext = context.getApplicationContext();
    }
 
 
 /**
     * 将异常堆栈转化为字符串形式
     */
    private static String stackTraceToString(Throwable ex)
    {
        StringWriter info = new StringWriter();
        PrintWriter printWriter;
        try 
        {
            printWriter = new PrintWriter(info, true);  
            ex.printStackTrace(printWriter);
            printWriter.flush();
            printWriter.close();
            
            //以下两行对StringWriter无实际作用
            info.flush();
            info.close();
        } 
        catch  (IOException e2) 
        {
        }
        return info.toString();
    }
    
    @Override
    public final void uncaughtException(Thread thread, Throwable ex)
    {
        // Any failure while building or saving the report is swallowed, so control always reaches
        // the handoff or kill below.
        try
        {
        	String stringTrace = stackTraceToString(ex);
        	if (!ApmState.hasConfigValue(ReportUploader.md5Hex(StringUtils.trimOrDefault(stringTrace, ""))))
        	{
        		CrashInfo crashInfo = new CrashInfo();
        		crashInfo.setErrorMessage(ex.getLocalizedMessage());
        		crashInfo.setStackTrace(stringTrace);
        		// An empty trace has no line number.
        		crashInfo.setLineNumber(ex.getStackTrace().length > 0 ? String.valueOf(ex.getStackTrace()[0].getLineNumber()) : "");
            
        		ReportSendThread crashThread = new ReportSendThread(mContext, crashInfo);
        		// Sending runs on a separate thread, which is waited for before the process is
        		// handed on or killed below.
        		crashThread.start();
        		crashThread.join();
        		
        	}
          
        }
        catch (Exception e)
        {
        }
        // The check against this keeps the handler from calling itself when no distinct earlier
        // handler was captured.
        if (defaultHandler != null && defaultHandler != this)
        {
        	defaultHandler.uncaughtException(thread, ex);
        }
        else
        {
        	// Reached when there was no earlier handler, so the process is ended directly.
        	android.os.Process.killProcess(android.os.Process.myPid());
        }
        
    }	


}
