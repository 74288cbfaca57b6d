package calbevan;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import com.lanvilia.alone.util.TestEnhanceUtil;

/**
 * Process-wide handler installed by init. A crash is formatted and written to a log file through
 * TestEnhanceUtil, then handed on to the previous default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private String tag = "CrashException";
    //系统默认的UncaughtException处理
    private Thread.UncaughtExceptionHandler defaultHandler;
    //单例
    private static CrashHandler instance;
    //上下文
    private Context context;

    //单例模式
    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 格式化错误报告
     **/

    private String formatCrashReport(Context ctx, Throwable ex) {
        Map<String, String> infos = new HashMap<String, String>();
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        // Appends the trace of each nested cause in turn until getCause returns null.
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        return writer.toString();
    }

    //初始化
    public void init(Context context) {
        // init must run before any crash, or context is still null when uncaughtException uses it.
        this.context = context;
        // The previous default handler is captured before it is replaced, so it stays available in
        // defaultHandler.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 出现未捕获的错误
     **/
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String messages = formatCrashReport(context, e);

        //自己的方式处理错误信息
        TestEnhanceUtil.INSTANCE.writeLogFile(context, messages);
        // The crash is then handed on to the handler that was installed before this one.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }

    }
}
