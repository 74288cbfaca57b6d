/*
 * Downloads either one URL or a list of URLs and reports the result to the engine callback. The
 * single-URL constructor makes execute run DownloadTool on one plain thread, and executeCallback
 * then returns the stored bytes. The list constructor makes execute build
 * GlobalData.MAX_THREAD_NUM TaskThreads; each finished thread calls the listener, which saves its
 * data through ResManager and hands that thread the next URL through proceedNext. executeCallback
 * reports only when finishCount has changed since its previous call, and once every entry is
 * counted it releases the task through checkDestroy.
 */
package com.engine.openglesengine.network;

import com.engine.openglesengine.base.EngineCallback;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InnerCallback;
import com.engine.openglesengine.tool.FileUtil;

import org.json.JSONArray;

public class DownloadTask extends NetworkTask {
    private String[] list;
    private int tempCount; //上次回调时的完成数量
    /**
     * Counts finished list entries, including empty ones and ones already on disk that are
     * skipped. Worker threads update it.
     */
    private volatile int finishCount;
    /**
     * Index of the next list entry to examine; proceedNext only moves it forward.
     */
    private int downingCount;

    /**
     * True only for the single-URL constructor; it selects the one-thread path in execute and the
     * byte payload in executeCallback.
     */
    private boolean needResponse;
    /**
     * Stays null until execute runs in list mode, and destroy resets it to null.
     */
    private TaskThread[] threads;
    /**
     * 0 and 1 save as resources and 2 saves as a font (see ResManager); it also picks which
     * already-downloaded check applies.
     */
    private int saveType;
    private boolean needEncrypt;

    //添加多个任务
    public DownloadTask(String[] list, EngineCallback callback,boolean needEncrypt,int saveType) {
        this.callback = callback;
        this.list = list;
        tempCount = 0;
        finishCount = 0;
        downingCount = 0;
        this.needEncrypt = needEncrypt;
        this.saveType = saveType;
        needResponse = false;
    }

    //添加单个任务
    public DownloadTask(String url, EngineCallback callback,boolean needEncrypt,int saveType) {
        this.callback = callback;
        this.list = new String[1];
        this.list[0] = url;
        tempCount = 0;
        finishCount = 0;
        downingCount = 0;
        this.needEncrypt = needEncrypt;
        this.saveType = saveType;
        needResponse = true;
    }

    //检查是否可以释放并删除任务
    private void checkDestroy() {
        // A thread that is still running keeps the task alive until a later executeCallback call.
        // In single-URL mode there are no threads, so the task is released at once.
        if(threads != null) {
            TaskThread thread;
            for(int i = 0;i < GlobalData.MAX_THREAD_NUM;i ++){
                thread = threads[i];
                if(thread != null && thread.isTaskRunning()){
                    return;
                }
            }
            destroy();
        }else{
            destroy();
        }
    }

    //加入一个进行中的任务
    private synchronized void proceedNext(int threadId,boolean needFinish){
        // After destroy both fields are null, so late listener calls do nothing.
        if(list == null || threads == null){
            return;
        }

        // The listener passes true for the download that just ended; the seeding calls in execute
        // pass false.
        if(needFinish){
            finishCount ++;
        }

        String url = "";
        // Skips entries that need no download but still counts them. Example: list {"", "a" (on
        // disk), "b"} with downingCount 0 gives finishCount 2 and downingCount 3, and "b" goes to
        // the thread.
        while(downingCount < list.length){
            //判断当前下载的文件是否存在
            if(list[downingCount].length() <= 0){
                downingCount ++;
                finishCount ++;
            }else{
                if(saveType < 2 && FileUtil.getInstance().checkResDownloaded(list[downingCount])){
                    downingCount ++;
                    finishCount ++;
                }else if(saveType == 2 && FileUtil.getInstance().checkFontDownloaded(list[downingCount])){
                    downingCount ++;
                    finishCount ++;
                }else{
                    url = list[downingCount];
                    downingCount ++;
                    break;
                }
            }
        }

        // When every remaining entry was skipped, this thread gets no new task.
        if(url.length() <= 0){
            return;
        }

        threads[threadId].addTask(url);
    }

    //回收资源
    @Override
    protected void destroy() {
        super.destroy();
        // Clearing the list first makes any later proceedNext return early. Each thread is then
        // stopped.
        list = null;
        TaskThread thread;
        if(threads != null){
            for(int i = 0;i < GlobalData.MAX_THREAD_NUM;i ++){
                thread = threads[i];
                if(thread != null){
                    thread.stop();
                }
            }
            threads = null;
        }
    }

    @Override
    public void execute() {
        if(isStart){
            return;
        }

        isStart = true;

        if(needResponse){
            //下载一个文件
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // finishCount is raised only after the download returns, so executeCallback
                    // sees a change exactly once in this mode.
                    new DownloadTool(saveType).downloadFile(list[0]);
                    finishCount ++;
                }
            }).start();
        }else{
            //下载队列文件
            threads = new TaskThread[GlobalData.MAX_THREAD_NUM];
            for(int i = 0;i < GlobalData.MAX_THREAD_NUM;i ++){
                threads[i] = new TaskThread(i,saveType);
                threads[i].setCallback(listener);
            }

            // Seeds at most one URL per thread, and stops early when the list is shorter than the
            // thread count.
            for(int i = 0;i < GlobalData.MAX_THREAD_NUM && downingCount < list.length;i ++){
                proceedNext(i,false);
            }
        }
    }

    @Override
    public void executeCallback() {
        // With nothing new to report, this still checks for completion so the task gets released
        // once its threads stop.
        if(finishCount == tempCount){
            if(tempCount >= list.length){
                checkDestroy();
            }
            return;
        }

        tempCount = finishCount;
        if(callback != null){
            try {
                // Reports status 200 with the bytes read back from storage, or -1 when nothing was
                // stored.
                if(needResponse){
                    byte[] data = FileUtil.getInstance().getData(list[0]);
                    if(data != null){
                        param.put(0, 200);
                        param.put(1,data);
                    }else{
                        param.put(0, -1);
                    }
                }else{
                    // Progress is a fraction: for example, 3 of 4 entries done gives 0.75.
                    param.put(0, tempCount * 1.0f / list.length);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            callback.callback(param);
        }

        if(tempCount >= list.length) {
            checkDestroy();
        }
    }

    /**
     * Runs on a worker thread. Element 0 of the array is the thread id and element 1 is the
     * finished URL.
     */
    private InnerCallback listener = new InnerCallback() {
        @Override
        public void callback(JSONArray param) {
            int threadId = param.optInt(0);
            String url = param.optString(1);
            byte[] data;
            // After destroy the data is dropped, and proceedNext returns early.
            if(threads != null){
                data = threads[threadId].getData();
            }else{
                data = null;
            }

            if(data != null){
                ResManager.getInstance().saveData(url, data,saveType,needEncrypt);
            }
            proceedNext(threadId,true);
        }
    };
}
