/*
 * A double-checked singleton whose synchronized saveData stores one download at a time. Types 0
 * and 1 go to FileUtil.saveResData, with the last flag true only for type 0. Type 2 is written as
 * a font file under resPath or commonResPath, depending on GlobalData.commonFromAssets. Any other
 * type is ignored.
 */
package com.engine.openglesengine.network;

import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.tool.FileUtil;

public class ResManager {
    private volatile static ResManager instance;

    private ResManager(){

    }

    public static ResManager getInstance(){
        if(instance == null){
            synchronized (ResManager.class){
                if(instance == null){
                    instance = new ResManager();
                }
            }
        }
        return instance;
    }

    //保存数据，type为0、1时保存资源，为2时保存字体
    public synchronized void saveData(String url, byte[] data, int type,boolean needEncrypt){
        //判断资源类型存储
        if(type == 0 || type == 1){
            FileUtil.getInstance().saveResData(url, data,needEncrypt,type == 0 ? true : false);
        }else if(type == 2){
            //保存字体
            String key = FileUtil.getInstance().getFontName(url);
            String savePath = GlobalData.commonFromAssets ? GlobalData.resPath + key : GlobalData.commonResPath + key;
            FileUtil.getInstance().saveFile(savePath, data, false,false);
        }
    }
}
