/*
 * Bridges a JavaScript runtime (J2V8) to the rendering, media, storage, network and platform
 * layers, as one lazily created instance. init(v8) keeps the runtime, builds every callback object
 * through initFunction, and then binds each one to a global script name in registerSALFunction, so
 * init must run before any script calls a SAL_ function. Scripts never hold Java objects: each
 * created canvas, display object, font, action, timer, audio or video is stored in objMap under an
 * integer ID from addObjInMap. Every later call looks the ID up again and checks its type with
 * instanceof, and a call with a wrong ID or type does nothing. Platform calls go to the handler
 * given to setInteractionObj, and destroy() empties the map and drops the instance.
 */
package com.engine.sal;

import android.graphics.Bitmap;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.engine.openglesengine.base.Action;
import com.engine.openglesengine.base.EngineCallback;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InteractCallback;
import com.engine.openglesengine.cpluslib.CppTool;
import com.engine.openglesengine.data.AnimationFrame;
import com.engine.openglesengine.data.BaseInfo;
import com.engine.openglesengine.data.MaterialData;
import com.engine.openglesengine.data.SpineConfig;
import com.engine.openglesengine.data.SpineData;
import com.engine.openglesengine.display.Animation;
import com.engine.openglesengine.display.BaseObject;
import com.engine.openglesengine.display.Button;
import com.engine.openglesengine.display.Container;
import com.engine.openglesengine.display.ContainerFBO;
import com.engine.openglesengine.display.ContainerLogic;
import com.engine.openglesengine.display.DisplayObject;
import com.engine.openglesengine.display.GifObject;
import com.engine.openglesengine.display.Graphic;
import com.engine.openglesengine.display.Spine;
import com.engine.openglesengine.display.Sprite;
import com.engine.openglesengine.display.TextField;
import com.engine.openglesengine.display.Weather;
import com.engine.openglesengine.event.TouchTypeEnum;
import com.engine.openglesengine.font.Font;
import com.engine.openglesengine.font.FontBitmap;
import com.engine.openglesengine.font.FontData;
import com.engine.openglesengine.font.FontFreeType;
import com.engine.openglesengine.media.Audio;
import com.engine.openglesengine.media.AudioMedia;
import com.engine.openglesengine.media.AudioShort;
import com.engine.openglesengine.media.Video;
import com.engine.openglesengine.network.NetworkClient;
import com.engine.openglesengine.tool.FileUtil;
import com.engine.openglesengine.tool.JSTimer;
import com.engine.openglesengine.tool.SaveFileTask;
import com.engine.openglesengine.tool.TextureUtil;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于提供全局使用的接口
 */
public class SALInterface {
    /**
     * The single instance, created on the first getInstance call. destroy() sets it back to null,
     * so the next getInstance builds a fresh object that needs init(v8) again before scripts can
     * use it.
     */
    private static SALInterface instance = null;
    /**
     * JS引擎对象
     */
    private V8 v8;
    /**
     * Platform handler passed in through setInteractionObj. Several callbacks test it for null
     * first, but showAD, openWebView, collect, sendMessage, callInput, getSign and the public
     * sendMessage call it directly, so it must be set before a script reaches them.
     */
    private InteractionFactory funcObj = null; // 交互相关对象
    /**
     * 维护js对象映射表
     */
    private HashMap<Integer, Object> objMap = new HashMap<>(); // 显示对象Map
    /**
     * Next ID to hand out. addObjInMap uses it and then adds one, so IDs start at 0 and rise by
     * one per created object. Freed IDs are not reused until release() sets this back to 0. objMap
     * holds canvases, display objects, fonts, timers, audio, video and actions side by side, which
     * is why every lookup checks the type.
     */
    private int curObjID = 0; // ID自增

    // 返回参数
    private Object tempValue = null;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private SALInterface() {

    }

    // 内部方法

    /**
     * 将元素A增加到元素B之下，即元素A为B的子元素
     *
     * @param parentID   元素B的ID
     * @param childID    元素A的ID
     */
    private void SAL_addElement(int parentID, int childID) {
        // Only display objects (BaseObject) can be added. A canvas parent places the child in
        // GlobalData's top-level list, a container parent calls addChild on it, and any other
        // parent ID is ignored without an error.
        Object object = objMap.get(childID);
        if(!(object instanceof BaseObject)) return;
        Object parent = objMap.get(parentID);
        if(parent instanceof CommonCanvas) GlobalData.addElement((BaseObject) object);
        else if(parent instanceof Container) ((Container)parent).addChild((BaseObject) object);
    }

    /**
     * 打印日志，并追加写入save.txt
     *
     * @param str 打印内容
     */
    private void SAL_alert(String str) {
        // Unlike SAL_log, this also hands the text with a trailing newline to FileUtil.saveFile
        // for save.txt under GlobalData.resPath, so each alert call touches the file system.
        System.out.println("SAL log: " + str);
        FileUtil.getInstance().saveFile(GlobalData.resPath + "save.txt", str + "\n", true,false);
    }

    /**
     * 销毁元素、定时器或音频，并从映射表中移除
     *
     * @param elementID    元素的ID
     */
    private void SAL_destroyElement(int elementID) {
        // Handles exactly three kinds of entry: display objects, timers and audio. Fonts, actions,
        // video and canvases stay in the map and are not destroyed here.
        Object object = objMap.get(elementID);
        if(object instanceof BaseObject){
            // A container's descendants are dropped from objMap by walking its current child list
            // before the container itself is destroyed. After that, script IDs that pointed at any
            // of them act as unknown IDs.
            if(object instanceof Container){
                // 递归处理Map
                removeAllElementInMap((Container) object);
            }
            // The ID is removed from the map only after GlobalData.destroyElement has run, so the
            // destroyed object cannot be reached through this ID again.
            GlobalData.destroyElement((BaseObject) object);
            objMap.remove(elementID);
        }else if(object instanceof JSTimer){
            // Timers follow the same path as clearTimer: GlobalData.destroyTimer first, then
            // removal from the map.
            GlobalData.destroyTimer((JSTimer) object);
            objMap.remove(elementID);
        }else if(object instanceof Audio){
            ((Audio) object).destroy();
            objMap.remove(elementID);
        }
    }

    /**
     * 对指定的显示对象列表进行截图
     * @param eleList       元素列表
     * @param w             截图的宽
     * @param h             截图的高
     * @param saveName      保存的文件名
     * @return  截图的路径
     */
    private String SAL_getCapture(V8Array eleList,int w,int h,String saveName){
        // 获取复制元素
        List<BaseObject> cl = new ArrayList<>();
        // Each entry is read as an integer ID. IDs that do not map to a display object are
        // skipped, and the others keep the order the script gave, which is the list passed to
        // TextureUtil.getCapture.
        for(int a = 0;a < eleList.length();a ++){
            int id = getV8ArrInt(eleList,a);
            Object object = objMap.get(id);
            if(object instanceof BaseObject) cl.add((BaseObject) object);
        }
        // 生成截图
        Bitmap b = TextureUtil.getInstance().getCapture(cl,w,h);
        // The name gets a "Cap" prefix and a millisecond suffix, so saveName "shot" at time 12345
        // gives "Capshot?v=12345". The same string is used for saveBitmap (JPEG) and returned, so
        // the script receives exactly the name used for the save.
        String path = "Cap"+saveName + "?v=" + System.currentTimeMillis();
        FileUtil.getInstance().saveBitmap(path,b, Bitmap.CompressFormat.JPEG);
        return path;
    }

    /**
     * 获取容器中的元素数量
     *
     * @param containerID  容器或者画布的ID
     * @return 元素数量
     */
    private int SAL_getElementCount(int containerID) {
        // A canvas ID reports GlobalData's top-level element count and a container reports its
        // child count. Any other ID, including unknown ones, gives 0.
        Object object = objMap.get(containerID);
        if(object instanceof CommonCanvas) return GlobalData.getElementCount();
        if(object instanceof Container) return ((Container) object).getChildrenCount();
        return 0;
    }

    /**
     * 获取元素的绘制高度
     *
     * @param elementID 元素ID
     * @return 元素的绘制高度
     */
    private int SAL_getElementCurHeight(int elementID){
        // Drawn height is the base height times scaleY, cut to an int. A container's base is
        // getMaxSize()[1], any other display object uses getHeight(), a canvas uses 1 and an
        // unknown ID uses -1, both with scale 1. For example, a container with max height 101 and
        // scaleY 0.5 returns (int) 50.5 = 50.
        Object object = objMap.get(elementID);
        int[] maxSize ;
        float scaleY = object instanceof BaseObject ? ((BaseObject) object).getScaleY() : 1;
        int h = 1;
        if(object instanceof Container) {
            maxSize = ((Container) object).getMaxSize();
            h = maxSize[1];
        }else if(object instanceof BaseObject) h = ((BaseObject) object).getHeight();
        else if(!(object instanceof CommonCanvas)) h = -1;
        return (int) (h * scaleY);
    }

    /**
     * 获取元素的绘制宽度
     *
     * @param elementID  元素ID
     * @return 元素的绘制宽度
     */
    private int SAL_getElementCurWidth(int elementID){
        // Width counterpart of SAL_getElementCurHeight: getMaxSize()[0] for containers and
        // getWidth() for other display objects, times scaleX and cut to an int. A canvas gives 1
        // and an unknown ID gives -1. For example, width 120 with scaleX 1.5 returns 180.
        Object object = objMap.get(elementID);
        int[] maxSize ;
        float scaleX = object instanceof BaseObject ? ((BaseObject) object).getScaleX() : 1;
        int w = 1;
        if(object instanceof Container) {
            maxSize = ((Container) object).getMaxSize();
            w = maxSize[0];
        }else if(object instanceof BaseObject) w = ((BaseObject) object).getWidth();
        else if(object instanceof CommonCanvas) w = 1;
        else w = -1;
        return (int) (w * scaleX);
    }

    /**
     * 获取元素的高度
     *
     * @param elementID 元素ID
     * @return 元素的高度
     */
    private int SAL_getElementHeight(int elementID){
        // Unscaled height. For containers this is the maximum size, not getHeight(), while a
        // canvas reports 1 and unknown IDs report -1.
        Object object = objMap.get(elementID);
        if(object instanceof Container) {
            int[] maxSize = ((Container) object).getMaxSize();
            return maxSize[1];
        }else if(object instanceof BaseObject) return ((BaseObject) object).getHeight();
        else if(object instanceof CommonCanvas) return 1;
        else return -1;
    }

    /**
     * 获取元素信息
     *
     * @param elementID 元素ID
     * @return 相关信息的map
     */
    private String SAL_getElementInfo(int elementID){
        // Builds the info as JSON text, so the script has to parse it. A canvas reports x and y as
        // -1 and the game size as width and height. A display object reports its position, zoom
        // and getWidth()/getHeight(), including containers. maxWidth and maxHeight come from
        // getMaxSize() only for containers and are 1 otherwise, and unknown IDs report -1 for
        // position and size.
        Object object = objMap.get(elementID);
        float x = -1, y = -1,scaleX = 1,scaleY = 1;
        int maxWidth = 1,maxHeight = 1, width, height;
        if(object instanceof CommonCanvas){
            x = -1f;
            y = -1f;
            width = GlobalData.gameWidth;
            height = GlobalData.gameHeight;
            maxWidth = 1;
            maxHeight = 1;
            scaleX = 1;
            scaleY = 1;
        }
        else if(object instanceof BaseObject){
            BaseObject obj = (BaseObject) object;
            x = obj.getX();
            y = obj.getY();
            scaleX = obj.getScaleX();
            scaleY = obj.getScaleY();
            if(object instanceof Container){
                int[] maxSize = ((Container) object).getMaxSize();
                maxWidth = maxSize[0];
                maxHeight = maxSize[1];
            }
            // Here containers report getWidth()/getHeight(), unlike SAL_getElementWidth, which
            // gives a container's maximum size. Both values are returned so the script sees both.
            width = obj.getWidth();
            height = obj.getHeight();
        }else{
            x = -1;
            y = -1;
            width = -1;
            height = -1;
            scaleX = 1;
            scaleY = 1;
        }
        // A failing put, for example a NaN or infinite coordinate, which org.json rejects, is
        // caught and logged. The text returned then holds only the fields added before the
        // failure.
        JSONObject info = new JSONObject();
        try {
            info.put("x",x);
            info.put("y",y);
            info.put("width",width);
            info.put("height",height);
            info.put("zoomX",scaleX);
            info.put("zoomY",scaleY);
            // 特殊元素单独
            if(object instanceof Spine){
                SpineData data = ((Spine) object).getInfo();
                // 动画列表
                if(data.animNames != null){
                    JSONArray animArr = new JSONArray();
                    for(int a = 0;a < data.animNames.length;a ++) animArr.put(data.animNames[a]);
                    info.put("animations",animArr);
                }
                // 皮肤
                if(data.skinNames != null){
                    JSONArray skinArr = new JSONArray();
                    for(int a = 0;a < data.skinNames.length;a ++) skinArr.put(data.skinNames[a]);
                    info.put("skins",skinArr);
                }
            }
            info.put("maxWidth",maxWidth);
            info.put("maxHeight",maxHeight);
        } catch (Exception e){
            System.out.println("sal, element info parse error");
        }
        return info.toString();
    }

    /**
     * 获取元素的x坐标
     *
     * @param elementID  元素ID
     * @return 元素的x坐标
     */
    private float SAL_getElementPosX(int elementID){
        // Any ID that is not a display object, including the canvas and unknown IDs, gives -1.
        Object object = objMap.get(elementID);
        if(object instanceof BaseObject) return ((BaseObject) object).getX();
        return -1;
    }

    /**
     * 获取元素的y坐标
     *
     * @param elementID  元素ID
     * @return 元素的y坐标
     */
    private float SAL_getElementPosY(int elementID){
        // Y counterpart of SAL_getElementPosX, with the same -1 result for anything that is not a
        // display object.
        Object object = objMap.get(elementID);
        if(object instanceof BaseObject) return ((BaseObject) object).getY();
        return -1;
    }

    /**
     * 获取元素的宽度
     *
     * @param elementID 元素ID
     * @return 元素的宽度
     */
    private int SAL_getElementWidth(int elementID){
        // Containers report getMaxSize()[0] rather than getWidth(). A canvas reports 1 and unknown
        // IDs report -1, the same pattern as SAL_getElementHeight.
        Object object = objMap.get(elementID);
        if(object instanceof Container){
            int[] maxSize = ((Container) object).getMaxSize();
            return maxSize[0];
        }else if(object instanceof BaseObject) return ((BaseObject) object).getWidth();
        else if(object instanceof CommonCanvas) return 1;
        else return -1;
    }

    /**
     * 帧末缓冲区帧，可用来进行屏幕的调整
     *
     * @param elementID 画布的ID
     * @param cb      更新回调
     */
    private void SAL_globalUpdate(int elementID, V8Function cb) {
        // The callback is installed only when the ID is a canvas. A null callback is passed on to
        // GlobalData.setGlobalUpdate as it is.
        Object object = objMap.get(elementID);
        if(object instanceof CommonCanvas) GlobalData.setGlobalUpdate(cb);
    }

    /**
     * 作用同System.out.print
     *
     * @param str 打印内容
     */
    private void SAL_log(String str) {
        // Writes to standard output only, with no file write (see SAL_alert).
        System.out.println("SAL log: " + str);
    }

    /**
     * 进行内存管理手动处理接口
     * @param elementID 画布的ID
     * @param acMode        是否开启大图清除，普通图的智能清除
     */
    private void SAL_manualGC(int elementID,int acMode){

    }

    /**
     * 如果该文件支持9图，则设置该文件的9宫格缩放信息
     * @param elementID  元素ID
     * @param zoomInfo      上、下、左、右切分的像素
     * @param maxWidth      最大的显示宽度
     * @param maxHeight     最大的显示高度
     */
    private void SAL_ninePartDivide(int elementID,V8Array zoomInfo,int maxWidth,int maxHeight){
        // Applies only to Sprites. A null list or one without exactly four entries removes
        // nine-part scaling. Otherwise the four edge sizes, in the order given by the doc comment,
        // are read as ints, so non-numeric entries count as 0.
        Object object = objMap.get(elementID);
        if(object instanceof Sprite){
            if(zoomInfo == null || zoomInfo.length() != 4) ((Sprite) object).eraseNinePartsZoom();
            else {
                // 读取四个边界数据
                int[] edgePixel = new int[4];
                for(int a = 0;a < 4;a ++){
                    edgePixel[a] = getV8ArrInt(zoomInfo,a);
                }
                ((Sprite) object).setNinePartsZoom(edgePixel,maxWidth,maxHeight);
            }
        }
    }

    /**
     * 打开开发模式（显示内部调试信息）
     *
     * @param param 默认填0
     */
    private void SAL_openDebugger(int param) {
        // The argument is ignored. Nothing in this class sets showDebug back to false.
        GlobalData.showDebug = true;
    }

    /**
     * 循环播放或播放某一视频
     * @param elementID 画布的ID
     * @param path      视频的路径
     * @param loop      是否循环播放
     * @param volume    视频的音量
     */
    private void SAL_playVideo(int elementID,String path,float volume,boolean loop){
        // Only Video entries react. play is started before the volume is set, and the script's
        // order (path, volume, loop) is rearranged to match Video.play(path, loop).
        Object obj = objMap.get(elementID);
        if(!(obj instanceof Video)) return;
        ((Video) obj).play(path,loop);
        ((Video) obj).setVolume(volume);
    }

    /**
     * 预加载图片，这里同时也用来预加载音频或者详细信息
     * @param elementID  画布的ID
     * @param resArr        预加载一系列图片，json或者声音
     * @param resCb         预加载成功的回调，如果不进行预加载，会直接执行回调
     *@param minThreadPreload 是否启多线程加载
     */
    private void SAL_preload(int elementID, V8Array resArr, V8Function resCb,boolean minThreadPreload) {
        // When the list is null or empty, the callback runs at once with the one-element array
        // [1], because push returns the same array. This happens whatever elementID is, unless
        // there is no callback or GlobalData.stopEngine is set. The V8Array made for the call is
        // closed right after it.
        if(resArr == null || resArr.length() <= 0){
            // 如果没有预加载文件列表
            if(resCb == null || GlobalData.stopEngine) return;
            // 直接执行callback
            V8Array param = new V8Array(resCb.getRuntime());
            resCb.call(resCb,param.push(1));
            param.close();
            return ;
        }
        // With a non-empty list the ID must be a canvas. Otherwise the method returns and the
        // callback is never called.
        Object object = objMap.get(elementID);
        if(!(object instanceof CommonCanvas)) return;
        int len = resArr.length();
        String[] fileNames = new String[len];
        for(int a = 0;a < len;a ++){
            // Entries that are neither strings nor numbers become "" (see getV8ArrString).
            fileNames[a] = getV8ArrString(resArr,a);
        }
        // The boolean becomes the last downloadRes argument as 0 when true and 1 when false. The
        // script callback is wrapped in an EngineCallback, which GlobalData uses when loading
        // ends.
        GlobalData.downloadRes(fileNames, new EngineCallback(resCb), minThreadPreload ? 0 : 1);
    }

    /**
     * 将显示对象从父对象中删除（注意删除后必须重新add到画布上，否则无法使用）
     *
     * @param parentID   对象A的ID
     * @param childID    对象B的ID
     */
    private void SAL_removeElement(int parentID, int childID) {
        // Mirrors SAL_addElement. The child must be a display object, a canvas parent removes it
        // from the top-level list, a container parent calls removeChild, and other parents are
        // ignored.
        Object object = objMap.get(childID);
        if(!(object instanceof BaseObject)) return;
        Object parent = objMap.get(parentID);
        if(parent instanceof CommonCanvas) GlobalData.removeElement((BaseObject) object);
        else if(parent instanceof Container) ((Container)parent).removeChild((BaseObject) object);
    }

    /**
     * 发送网络请求
     *
     * @param url       路径
     * @param method    请求方式
     * @param callback  回调
     * @param headers   请求头
     * @param body      请求体
     * @param noTip     是否不展示等待提示
     */
    private void SAL_request(String url, String method, String responseType, V8Function callback, V8Object body, HashMap<String, String> headers, boolean noTip) {
        // Any method containing "post" in any case gives request type 1, for example "POST" or
        // "HttpPost". Everything else, including "", gives 0.
        int reqType = 0;
        if (method.toLowerCase().contains("post")) reqType = 1;
        // The response type maps "text" to 1 and "json" to 2, ignoring case, and anything else,
        // including "", to 0.
        int returnType = 0;
        if (responseType.toLowerCase().equals("text")) returnType = 1;
        else if (responseType.toLowerCase().equals("json")) returnType = 2;

        // The script callback, which may be null, is wrapped so that GlobalData can call it when
        // the request finishes.
        EngineCallback engineCallback = new EngineCallback(callback);
        Object realBody;
        // A JS array body is sent as its JSON text, made by the script engine's JSON.stringify.
        // Any other object is flattened into a one-level string map.
        if (body instanceof V8Array) {
            // Each handle fetched from the runtime (the JSON object, its stringify function and
            // the argument array) is closed once the text is made. The body handle itself belongs
            // to the request callback, which closes it after this method returns.
            V8Object json = (V8Object) v8.get("JSON");
            V8Function stringify = (V8Function) json.get("stringify");
            V8Array args = new V8Array(v8).push(body);
            realBody = stringify.call(json, args);
            args.close();
            stringify.close();
            json.close();
        } else {
            // A null or undefined body leaves this map empty, so the request still gets a map
            // object, just with no entries.
            HashMap<String, String> bodyMap = new HashMap<>();
            v8ToHashMap(bodyMap, body);
            realBody = bodyMap;
        }

        // headers is null when the script passed fewer than six arguments, and an empty map when
        // the sixth was not an object.
        GlobalData.sendRequest(url, reqType, returnType, engineCallback, realBody, headers, noTip);
    }

    /**
     * 重置元素（主要用于按钮的状态重置，文字的内容重置，状态的状态重置）
     *
     * @param elementID    元素的ID
     * @param info         重置相关参数
     */
    private void SAL_resetElement(int elementID, Object info) {
        // Picks one branch by the object's type, and the first branch that matches wins. Unknown
        // IDs return at once. The info value is whatever raw value the script passed as the second
        // argument.
        Object object = objMap.get(elementID);
        if(object == null) return;
        if(object instanceof Button){
            String upSource = "", downSource = "", disableSource = "";
            // 如果info是数组，则是三态，如果是字符串则是两态
            if(info instanceof V8Array){
                V8Array v8Array = (V8Array) info;
                int len = v8Array.length();
                if(len > 0) upSource = getV8ArrString(v8Array, 0);
                if(len > 1) downSource = getV8ArrString(v8Array, 1);
                if(len > 2) disableSource = getV8ArrString(v8Array, 2);
                v8Array.close();
            } else if(info instanceof String) upSource = downSource = (String) info;
            ((Button) object).load(upSource,downSource,disableSource);
        }else if(object instanceof Sprite){
            String picName = "";
            // A value that is not a string reloads the Sprite with "".
            if(info instanceof String) picName = (String) info;
            ((Sprite) object).load(picName);
        }else if(object instanceof TextField){
            // Text fields change only when given a string. Any other value leaves the text as it
            // was.
            if(info instanceof String) ((TextField) object).setShowText((String) info);
        }else if(object instanceof Weather){
            int w = 0;
            // Only an Integer value is used. Anything else, such as a fractional number or a
            // string, sets weather type 0.
            if(info instanceof Integer) w = (int) info;
            ((Weather) object).setWeatherType(w);
        }else if(object instanceof Graphic){
            // An Integer only changes the colour. An object {type, info, color} rebuilds the shape
            // through setGraphicInfo, but only when "info" is an array. The object and the array
            // are closed here.
            if(info instanceof Integer) {
                ((Graphic) object).setColor((Integer) info);
            } else if(info instanceof V8Object){
                // 重新设置图形信息
                V8Object v8Object = (V8Object) info;
                // 获取图形数据
                int type = getV8ObjInt(v8Object,"type");
                V8Array coordinates = getV8ObjV8Array(v8Object,"info");
                if (coordinates != null) {
                    int color = getV8ObjInt(v8Object,"color");
                    setGraphicInfo((Graphic) object,type,coordinates,color);
                    coordinates.close();
                }
                v8Object.close();
            }
        }else if(object instanceof Animation){
            int playType = 0;
            // playType is read from an object argument, and any other value sets play type 0. The
            // object is closed after reading.
            if(info instanceof V8Object) {
                V8Object animInfo = (V8Object) info;
                playType = getV8ObjInt(animInfo,"playType");
                animInfo.close();
            }
            ((Animation) object).setAnimType(playType);
        }else if(object instanceof Spine){
            String animName = "";
            float rate = 0;
            boolean loop = false;
            // 如果是动画数据
            if(info instanceof V8Object){
                V8Object v8Object = (V8Object) info;
                if(v8Object.contains("animName")){
                    animName = getV8ObjString(v8Object,"animName");
                    loop = getV8ObjBoolean(v8Object,"loop");
                    ((Spine) object).setAnimationByName(animName,loop);
                }
                rate = getV8ObjFloat(v8Object,"rate");
                if(rate > 0) ((Spine) object).setAnimationRate(rate);
                V8Array skins = getV8ObjV8Array(v8Object,"skins");
                if(skins != null){
                    int len = skins.length();
                    String[] skinList = new String[len];
                    for(int a = 0;a < len;a ++){
                        skinList[a] = getV8ArrString(skins,a);
                    }
                    ((Spine) object).setSkin(skinList);
                    skins.close();
                }
                v8Object.close();
            }
        }
    }

    /**
     * 创建位图字体或TTF字体，并返回字体的ID
     * @param canvasID 画布ID
     */
    private int SAL_setBitmapFont(int canvasID, V8Array frameInfo, V8Array materials, V8Function callBack, boolean global){
        // Returns -1 unless the ID is a canvas and at least one material path is given. On success
        // the font joins GlobalData.fontList and gets its own ID, which SAL_setFont and switchFont
        // use later.
        Object object = objMap.get(canvasID);
        if((!(object instanceof CommonCanvas)) || materials == null || materials.length() <= 0) return -1;
        // 兼容字体和像素字体
        Font font;
        // 判断是不是像素字体
        if(frameInfo == null || frameInfo.length() <= 0){
            font = buildFontTTF(getV8ArrString(materials,0),global);
        }else{
            font = buildFontBitmap(frameInfo,materials,global);
        }
        if(font != null){
            GlobalData.fontList.add(font);
            // The callback is handed to the font only when one is given. The font's code decides
            // when to call it.
            if(callBack != null) font.setCallBack(callBack);
            return addObjInMap(font);
        }
        return -1;
    }

    /**
     * 设置容器位移
     *
     * @param containerID  容器ID
     * @param offsetX 偏移x
     * @param offsetY 偏移y
     */
    private void SAL_setContainerOffset(int containerID,int offsetX,int offsetY){
        // Only containers take an offset. Other IDs are ignored.
        Object object = objMap.get(containerID);
        if(object instanceof Container) ((Container) object).setOffset(offsetX,offsetY);
    }

    /**
     * 设置图片的锚点
     *
     * @param elementID    元素ID
     * @param xAnchor   锚点x
     * @param yAnchor   锚点y
     */
    private void SAL_setElementAnchor(int elementID, float xAnchor, float yAnchor) {
        // Any display object can take an anchor. Unknown IDs are ignored.
        Object object = objMap.get(elementID);
        if(object instanceof BaseObject) ((BaseObject) object).setAnchor(xAnchor,yAnchor);
    }

    /**
     * 设置是否开启当前容器的互动阻断
     * @param containerID    容器ID
     * @param blockTouch   是否阻断
     */
    private void SAL_setElementBlockTouch(int containerID, boolean blockTouch) {
        // Works on any display object, not only containers, despite the parameter name.
        Object object = objMap.get(containerID);
        if(!(object instanceof BaseObject)) return;
        ((BaseObject) object).setTouchBlock(blockTouch);
    }

    /**
     * 设置元素的裁切区域
     * @param elementID    元素ID
     * @param width     元素宽度
     * @param height    元素高度
     * @param left      裁切起始坐标x
     * @param top       裁切起始坐标y
     */
    private void SAL_setElementClip(int elementID, int width, int height, int left, int top) {
        // The script passes width, height, left, top, but DisplayObject.setClip takes left, top,
        // width, height, so the arguments are reordered here.
        Object object = objMap.get(elementID);
        if(!(object instanceof DisplayObject)) return;
        ((DisplayObject) object).setClip(left,top,width,height);
    }

    /**
     * 设置元素在父对象中的索引排列顺序
     *
     * @param parentID    父容器ID
     * @param elementID   元素ID
     * @param index     索引值
     */
    private void SAL_setElementIndex(int parentID, int elementID, int index) {
        // Canvas parents reorder GlobalData's top-level list and container parents reorder their
        // children. The child must be a display object.
        Object object = objMap.get(elementID);
        if(!(object instanceof BaseObject)) return;
        Object parent = objMap.get(parentID);
        if(parent instanceof CommonCanvas) GlobalData.setElementIndex((BaseObject) object,index);
        else if(parent instanceof Container) ((Container)parent).setChildIndex((BaseObject) object,index);
    }

    /**
     * 设置图片的翻转属性
     *
     * @param elementID    元素ID
     * @param flagX     翻转标志
     *
     */
    private void SAL_setElementMirrorType(int elementID, int flagX) {
        // Only DisplayObjects, a narrower type than BaseObject, accept a mirror setting.
        Object object = objMap.get(elementID);
        if(object instanceof DisplayObject) ((DisplayObject) object).setMirrorType(flagX);
    }

    /**
     * 设置元素是否处理触摸事件
     *
     * @param elementID    元素ID
     * @param enable    是否处理触摸事件
     */
    private void SAL_setElementMouseEnable(int elementID, boolean enable) {
        // Touch handling can be switched for any display object. Unknown IDs are ignored.
        Object object = objMap.get(elementID);
        if(!(object instanceof BaseObject)) return ;
        ((BaseObject) object).setEnableTouch(enable);
    }

    /**
     * 设置图片的透明度
     *
     * @param elementID    元素ID
     * @param alpha     透明度
     */
    private void SAL_setElementOpacity(int elementID, float alpha) {
        // Applies to any display object. The value is passed on without a range check.
        Object object = objMap.get(elementID);
        if(object instanceof BaseObject) ((BaseObject) object).setOpacity(alpha);
    }

    /**
     * 设置图片的缩放程度
     *
     * @param k         缩放系数
     * @param elementID    元素ID
     */
    private void SAL_setElementScale(int elementID, float k, float y) {
        // k is the x factor and y the y factor, passed in that order to setZoom.
        Object object = objMap.get(elementID);
        if(object instanceof BaseObject) ((BaseObject) object).setZoom(k,y);
    }

    /**
     * 设置元素的大小
     * @param elementID 图片的ID
     * @param width 当前需要设置的宽度
     * @param height 当前需要设置的高度
     */
    private void SAL_setElementSize(int elementID, int width, int height) {
        // Sets the size on any display object. Containers also go through BaseObject.setSize here.
        Object object = objMap.get(elementID);
        if(object instanceof BaseObject) ((BaseObject) object).setSize(width,height);
    }

    /**
     * 设置显示对象是否可见
     *
     * @param elementID    元素ID
     * @param visible   是否可见
     */
    private void SAL_setElementVisible(int elementID, boolean visible) {
        // Works for any display object. Unknown IDs are ignored.
        Object object = objMap.get(elementID);
        if(object instanceof BaseObject) ((BaseObject) object).setVisible(visible);
    }

    /**
     * 设置文本或按钮的字体
     * @param containerID 文本或按钮的ID
     * @param fontID 字体ID
     */
    private void SAL_setFont(int containerID,int fontID){
        // The font ID must point to a Font created by SAL_setBitmapFont. Only text fields and
        // buttons accept it, and other targets are ignored.
        Object object = objMap.get(containerID);
        Object font = objMap.get(fontID);
        if(!(font instanceof Font)) return;
        if(object instanceof TextField) ((TextField) object).setFont((Font)font);
        else if(object instanceof Button) ((Button) object).setFont((Font)font);
    }

    /**
     * 设置指定的显示元素的遮罩信息
     * @param elementID 元素ID
     * @param materialInfo      遮罩的图片路径
     * @param shaderInfo      设置的shader数据
     */
    private void SAL_setMask(int elementID, String materialInfo, V8Object shaderInfo){
        // The mask path is set first, as "" when missing. So even calls that later return early,
        // or that have no shader data, still replace the mask image.
        Object object = objMap.get(elementID);
        if(!(object instanceof DisplayObject)) return;
        if(materialInfo == null || materialInfo.length() <= 0) materialInfo = "";
        DisplayObject displayObject = (DisplayObject) object;
        // 设置遮罩和loader信息
        displayObject.setMask(materialInfo);
        // Missing or undefined shader data clears the material, ending any earlier effect.
        if(shaderInfo == null || shaderInfo.isUndefined()){
            displayObject.setMaterialData(null);
            return ;
        }

        // The "strength" field is read into the local named delay, which MaterialData receives as
        // its last constructor argument.
        int type = getV8ObjInt(shaderInfo,"type");
        float duration = getV8ObjFloat(shaderInfo,"duration");
        float delay = getV8ObjFloat(shaderInfo,"strength");
        float deltaTime = getV8ObjFloat(shaderInfo,"deltaTime");
        int durationCount = getV8ObjInt(shaderInfo,"durationCount");
        // 解析type的类型
        GlobalData.EFFECT_TYPE effectType = GlobalData.EFFECT_TYPE.NONE;
        GlobalData.BLEND_TYPE blendType = GlobalData.BLEND_TYPE.BLEND_NORMAL;
        // Types 21 to 27 are all blend effects. 21 has no case and keeps BLEND_NORMAL, and 22 to
        // 27 pick the blend modes listed. The single numbers after the switch each select one
        // effect.
        if(type >= 21 && type<= 27){
            effectType = GlobalData.EFFECT_TYPE.BLEND;
            switch(type){
                case 22:
                    blendType = GlobalData.BLEND_TYPE.BLEND_MULTIPLY;
                    break;
                case 23:
                    blendType = GlobalData.BLEND_TYPE.BLEND_SCREEN;
                    break;
                case 24:
                    blendType = GlobalData.BLEND_TYPE.BLEND_LIGHTEN;
                    break;
                case 25:
                    blendType = GlobalData.BLEND_TYPE.BLEND_SUBTRACT;
                    break;
                case 26:
                    blendType = GlobalData.BLEND_TYPE.BLEND_COLOR;
                    break;
                case 27:
                    blendType = GlobalData.BLEND_TYPE.BLEND_SATURATION;
                    break;
            }
        }else if(type == 19) effectType = GlobalData.EFFECT_TYPE.HUE;
        else if(type == 8) effectType = GlobalData.EFFECT_TYPE.BLUR;
        else if(type == 9) effectType = GlobalData.EFFECT_TYPE.PALPITATION;
        else if(type == 12) effectType = GlobalData.EFFECT_TYPE.MOSAIC;
        else if(type == 13) effectType = GlobalData.EFFECT_TYPE.GLITCH;
        else if(type == 15) effectType = GlobalData.EFFECT_TYPE.SCALE;
        else if(type == 16) effectType = GlobalData.EFFECT_TYPE.ROUND_CORNER;
        else if(type == 17) effectType = GlobalData.EFFECT_TYPE.CUTOUT;
        else if(type == 3) effectType = GlobalData.EFFECT_TYPE.COLOR;
        else if(type == 20) effectType = GlobalData.EFFECT_TYPE.PAGE_CYLINDER;

        // An unrecognised type returns here. The new mask is set but whatever material data the
        // object already had stays in place.
        if(effectType == GlobalData.EFFECT_TYPE.NONE) return;

        // The constructor takes duration, deltaTime, then the "strength" value, which is a
        // different order from the one the fields are read in. durationCount is applied only when
        // it is above 0.
        MaterialData data = new MaterialData(effectType,duration,deltaTime,delay);
        if(durationCount > 0) data.setDurationCount(durationCount);
        // Blend and cutout effects need a mask transform. Offsets default to 0, zoom to 1, alpha
        // to 1 and angle to 0.
        if(effectType == GlobalData.EFFECT_TYPE.BLEND || effectType == GlobalData.EFFECT_TYPE.CUTOUT){
            // 图层混合和遮罩剪切需要很多遮罩的数据
            float offsetX = getV8ObjFloat(shaderInfo,"offsetX");
            float offsetY = getV8ObjFloat(shaderInfo,"offsetY");
            float scaleX = getV8ObjFloat(shaderInfo,"zoomX",1.0f);
            float scaleY = getV8ObjFloat(shaderInfo,"zoomY",1.0f);
            float alpha = getV8ObjFloat(shaderInfo,"alpha",1.0f);
            float angle = getV8ObjFloat(shaderInfo,"angle",0.0f);
            // The clip rectangle is stored as [left, right, top, bottom]. For example x 10, width
            // 50, y 20, height 30 gives [10, 60, 20, 50]. The clip handle is closed only when it
            // was defined.
            V8Object clipInfo = shaderInfo.getObject("clip");
            // 获取该遮罩所对应的裁剪信息
            if(clipInfo != null && !clipInfo.isUndefined()){
                float x = getV8ObjFloat(clipInfo,"x");
                float width = getV8ObjFloat(clipInfo,"width") + x;
                float y = getV8ObjFloat(clipInfo,"y");
                float height = getV8ObjFloat(clipInfo,"height") + y;
                float[] clip = new float[4];
                clip[0] = x;
                clip[1] = width;
                clip[2] = y;
                clip[3] = height;
                data.setClipInfo(clip);
                clipInfo.close();
            }
            // 获取图层位置
            int layer = getV8ObjInt(shaderInfo,"showLayer");
            data.setShowLayer(layer);
            // 获取图层混合模式
            data.setBlendType(blendType);
            // 获取裁剪数据
            data.setMaskInfo(new float[]{offsetX,offsetY,scaleX,scaleY,alpha,(float)Math.PI * angle / 180});
        } else if (effectType == GlobalData.EFFECT_TYPE.HUE || effectType == GlobalData.EFFECT_TYPE.COLOR) {
            // 颜色替换或者饱和度修改
            float r = getV8ObjFloat(shaderInfo,"r");
            float g = getV8ObjFloat(shaderInfo,"g");
            float b = getV8ObjFloat(shaderInfo,"b");
            float saturation = getV8ObjFloat(shaderInfo,"gray");
            int hue = getV8ObjInt(shaderInfo,"hue");
            data.setColorEffect(r,g,b,saturation,hue);
        }else if(effectType == GlobalData.EFFECT_TYPE.ROUND_CORNER){
            // 圆角
            float[] roundInfo = new float[6];
            roundInfo[0] = 0;
            roundInfo[1] = 0;
            roundInfo[2] = 0;
            roundInfo[3] = 0;
            roundInfo[4] = 0;
            roundInfo[5] = 0;
            data.setMaskInfo(roundInfo);
        }
        // Reached only for recognised effect types, so the object's material data is replaced only
        // here or by the null case above.
        displayObject.setMaterialData(data);
    }

    /**
     * 设置显示对象的位置
     *
     * @param elementID    元素ID
     * @param x         x坐标
     * @param y         y坐标
     */
    private void SAL_setPosition(int elementID, float x, float y) {
        // Any display object can be moved. Unknown IDs are ignored.
        Object object = objMap.get(elementID);
        if(object instanceof BaseObject) ((BaseObject) object).setPosition(x,y);
    }

    /**
     * 设置显示对象的旋转信息
     *
     * @param angle     旋转角度
     * @param elementID    元素ID
     * @param xAnchor   中心点x
     * @param yAnchor   中心点y
     */
    private void SAL_setRotate(int elementID, int angle,float xAnchor,float yAnchor) {
        // The angle is an int, so the callback cuts a value such as "45.9" down to 45 before it
        // arrives.
        Object object = objMap.get(elementID);
        if(object instanceof BaseObject) ((BaseObject) object).setRotate(angle,xAnchor,yAnchor);
    }

    /**
     * 设置文本或按钮的文字颜色
     *
     * @param elementID    文本或按钮的ID
     * @param color     字体的颜色
     */
    private void SAL_setTextColor(int elementID, int color) {
        // Only text fields and buttons have a text colour. Other IDs are ignored.
        Object object = objMap.get(elementID);
        if(object instanceof TextField) ((TextField) object).setTextColor(color);
        else if(object instanceof Button) ((Button) object).setTextColor(color);
    }

    /**
     * 设置游戏的字体，大小和行内间距
     *
     * @param textSize 字体的尺寸
     * @param lineSpace 行间距
     * @param charSpace 字符间距
     * @param elementID 文本控件的ID
     */
    private void SAL_setTextFontSize(int elementID, int textSize,int lineSpace,int charSpace) {
        // Spacing is applied before the size, and setCharacterSpace takes charSpace first, then
        // lineSpace, which is the reverse of this method's parameter order.
        Object object = objMap.get(elementID);
        if(object instanceof TextField) {
            TextField tf = (TextField) object;
            tf.setCharacterSpace(charSpace,lineSpace);
            tf.setTextFontSize(textSize);
        }else if(object instanceof Button) {
            Button button = (Button) object;
            button.setCharacterSpace(charSpace,lineSpace);
            button.setTextFontSize(textSize);
        }
    }

    /**
     * 设置游戏的字体样式
     *
     * @param elementID 文本控件的ID
     * @param textInfo  文本控件样式
     */
    private void SAL_setTextStyle(int elementID, V8Object textInfo) {
        // Reads style, color and "weight" from the object, each 0 when missing, and passes the
        // "weight" value as the third setStyle argument.
        Object object = objMap.get(elementID);
        // 进行字体的信息的设置
        int style = getV8ObjInt(textInfo,"style");
        int color = getV8ObjInt(textInfo,"color");
        int strokeColor = getV8ObjInt(textInfo,"weight");

        if(object instanceof TextField) ((TextField) object).setStyle(style,color,strokeColor);
        else if(object instanceof Button) ((Button) object).setStyle(style,color,strokeColor);
    }

    /**
     * 设置是否开启透明度过滤
     *
     * @param elementID    元素的ID
     * @param isLimit      是否开启透明度过滤
     */
    private void SAL_setTransparencyFiltering(int elementID, boolean isLimit) {
        // Only DisplayObjects accept the filter flag.
        Object object = objMap.get(elementID);
        if(!(object instanceof DisplayObject)) return;
        ((DisplayObject) object).setFilterTransparency(isLimit);
    }

    /**
     * The platform reports back through a JSON object. A true "_result_" routes to cb, while a
     * false or missing one, or a null object, routes to failCb. GlobalData.setActivityCallback
     * also gets the flag and the JSON. The method returns whatever text the handler's
     * SAL_showADVideo returns.
     */
    private String SAL_showAD(final V8Function cb, final V8Function failCb, String adType) {
        InteractCallback interactCallback = new InteractCallback() {
            @Override
            public void callback(JSONObject jsonObject) {
                boolean flag = false;
                if (jsonObject != null && jsonObject.optBoolean("_result_", false)) flag = true;
                GlobalData.setActivityCallback(flag ? cb : failCb, flag,jsonObject);
            }
        };
        return funcObj.SAL_showADVideo(adType, interactCallback);
    }

    /**
     * 停止所有的动作
     *
     * @param elementID    元素ID
     */
    private void SAL_stopElementAction(int elementID) {
        // Stops every action on any display object. Unknown IDs are ignored.
        Object object = objMap.get(elementID);
        if(!(object instanceof BaseObject)) return;
        ((BaseObject) object).stopAllAction();
    }


    // 工具方法
    private int addObjInMap(Object object) {
        // Post-increment, so the first object gets 0 and the next 1. Display objects also store
        // their ID in their ID field, which removeAllElementInMap reads to remove nested children.
        int id = curObjID++;
        if (object instanceof BaseObject) ((BaseObject) object).ID = id;
        objMap.put(id, object);
        return id;
    }

    /**
     * 添加触摸事件通用函数
     *
     * @param info 参数
     * @param tte 事件类型
     */
    private void addTouchEvent(V8Array info, TouchTypeEnum tte) {
        // The array layout is [elementID, callback, param, extra]. Without a callback nothing is
        // registered. param is passed as its raw value, and extra only when it is an object.
        int len = info.length();
        int elementID = -1;
        if (len > 0) elementID = getV8ArrInt(info, 0);
        V8Function cb = null;
        if (len > 1) cb = getV8ArrV8Function(info, 1);
        if (cb == null) return;
        Object param = null;
        if (len > 2) param = info.get(2);
        V8Object other = null;
        if (len > 3) other = getV8ArrV8Object(info, 3);

        // The element is looked up only after all the arguments have been read, so an unknown ID
        // just returns.
        Object object = objMap.get(elementID);
        if(!(object instanceof BaseObject)) return;
        ((BaseObject) object).addTouchEvent(tte, cb, param, other);
    }

    /**
     * 创建bitmap字体
     */
    private FontBitmap buildFontBitmap(V8Array frameInfo, V8Array materials,boolean isDefault) {
        // Every material path is copied into a plain array first, so the caller can close the V8
        // arrays once this returns.
        int len = materials.length();
        HashMap<String, FontData> dataMap = new HashMap<>();
        String[] mPath = new String[len];
        for (int a = 0; a < len; a++) {
            mPath[a] = getV8ArrString(materials, a);
        }
        int num = frameInfo.length();
        // Each glyph entry {key, page, x, y, width, height} is narrowed to fit FontData: page,
        // width and height to byte, and x and y to short. Values out of range wrap, so a width of
        // 200 becomes -56. A repeated key keeps the last entry.
        for (int a = 0; a < num; a++) {
            try{
                V8Object obj = getV8ArrV8Object(frameInfo, a);
                String key = getV8ObjString(obj,"key");
                int index = getV8ObjInt(obj,"page");
                int x = getV8ObjInt(obj,"x");
                int y = getV8ObjInt(obj,"y");
                int w = getV8ObjInt(obj,"width");
                int h = getV8ObjInt(obj,"height");
                dataMap.put(key, new FontData((byte) index, (short) x, (short) y, (byte) w, (byte) h));
                obj.close();
            }catch (Exception e){
                e.printStackTrace();
                System.out.println("index: " + a);
            }
        }
        // The font is built from the finished glyph map and then loads its pages. When isDefault
        // is set it also becomes GlobalData.font.
        FontBitmap fontBitmap = new FontBitmap(dataMap);
        fontBitmap.load(mPath);
        if(isDefault) GlobalData.font = fontBitmap;
        return fontBitmap;
    }

    /**
     * 获取ttf格式的自适应字体
     * @param path      字体名的路径
     * @param isDefault 确认绑定的字体
     * @return 获取字体的对象
     */
    private FontFreeType buildFontTTF(String path,boolean isDefault){
        // Loads a single TTF path. When isDefault is set the font also becomes
        // GlobalData.defaultTTF.
        FontFreeType ttf = new FontFreeType();
        ttf.load(new String[]{path});
        if(isDefault) GlobalData.defaultTTF = ttf;
        return ttf;
    }

    /**
     * 提取JS里面动画的相关信息
     *
     * @param animData  动画原始信息
     * @return 该动画相关的数据信息
     */
    private List<List<AnimationFrame>> getAnimFrameListData(JSONArray animData) {
        // Returns one list per animation. An entry that is not an array adds null, so indexes
        // still line up with the script's array. Inside a list, entries that are not objects are
        // skipped, which shifts later frames down.
        List<List<AnimationFrame>> animationFrames = new ArrayList<>();
        int animNum = animData.length();
        for (int a = 0; a < animNum; a++) {
            JSONArray singleData = animData.optJSONArray(a);
            if (singleData == null) animationFrames.add(null);
            else {
                List<AnimationFrame> singleAnim = new ArrayList<>();
                for (int b = 0; b < singleData.length(); b++) {
                    JSONObject frameData = singleData.optJSONObject(b);
                    if (frameData == null) continue;
                    // optInt fields default to 0, and width and height default to -1. zoomX, zoomY
                    // and opacity use optDouble with no fallback, so a missing value becomes NaN.
                    AnimationFrame animationFrame = new AnimationFrame(frameData.optString("picPath"));
                    animationFrame.depth = frameData.optInt("depth");
                    animationFrame.posX = frameData.optInt("posX");
                    animationFrame.posY = frameData.optInt("posY");
                    animationFrame.width = frameData.optInt("width", -1);
                    animationFrame.height = frameData.optInt("height", -1);
                    animationFrame.zoomX = (float) frameData.optDouble("zoomX");
                    animationFrame.zoomY = (float) frameData.optDouble("zoomY");
                    animationFrame.rotate = frameData.optInt("rotate");
                    animationFrame.opacity = (float) frameData.optDouble("opacity");
                    animationFrame.mirrorType = frameData.optInt("mirrorType");
                    singleAnim.add(animationFrame);
                }
                animationFrames.add(singleAnim);
            }
        }
        return animationFrames;
    }

    // 获取单例对象
    public static SALInterface getInstance() {
        // Lazily created the first time it is needed. destroy() clears the field, so later calls
        // build a new instance.
        if (instance == null) instance = new SALInterface();
        return instance;
    }

    /**
     * Array reads share the tempValue field, and each helper overwrites it. Booleans come back as
     * they are, and an Integer counts as true when above 0, so 2 gives true and 0 or -1 give
     * false. Doubles, strings and missing values give false.
     */
    private boolean getV8ArrBoolean(V8Array arr, int i) {
        tempValue = arr.get(i);
        if (tempValue instanceof Boolean) return (boolean) tempValue;
        else if (tempValue instanceof Integer) {
            int a = (int) tempValue;
            return a > 0;
        }
        return false;
    }

    /**
     * Doubles and Integers are converted, and anything else, including undefined, gives 0.
     */
    private float getV8ArrFloat(V8Array arr, int i) {
        tempValue = arr.get(i);
        float b = 0f;
        if (tempValue instanceof Double) b = ((Double) tempValue).floatValue();
        else if (tempValue instanceof Integer) {
            int a = (int) tempValue;
            b = (float) a;
        }
        return b;
    }

    // 通用方法，提取V8Array里面的数据类型
    private int getV8ArrInt(V8Array arr, int i) {
        // J2V8 hands whole numbers over as Integer and fractional ones as Double. Doubles are cut
        // toward zero, so 2.9 gives 2 and -2.9 gives -2, and any non-number gives 0.
        tempValue = arr.get(i);
        int b = 0;
        if (tempValue instanceof Double) b = ((Double) tempValue).intValue();
        else if (tempValue instanceof Integer) {
            b = (int) tempValue;
        }
        return b;
    }

    /**
     * Numbers are turned into text, so 5 gives "5" and 2.5 gives "2.5". Other types, including
     * null and undefined, give "".
     */
    private String getV8ArrString(V8Array arr, int i) {
        tempValue = arr.get(i);
        if (tempValue instanceof String) return (String) tempValue;
        if (tempValue instanceof Integer || tempValue instanceof Double) return tempValue + "";
        return "";
    }

    /**
     * A missing or non-array value gives a new empty array on the same runtime, never null. That
     * is why the callbacks close whatever this returns.
     */
    private V8Array getV8ArrV8Array(V8Array arr, int i) {
        tempValue = arr.get(i);
        if (tempValue instanceof V8Array) return (V8Array) tempValue;
        else return new V8Array(arr.getRuntime());
    }

    /**
     * Returns null for anything that is not a function, which the callers use to mean no callback.
     */
    private V8Function getV8ArrV8Function(V8Array arr, int i) {
        tempValue = arr.get(i);
        if (tempValue instanceof V8Function) return (V8Function) tempValue;
        else return null;
    }

    /**
     * Returns null only for non-objects. J2V8's undefined value, arrays and functions are all
     * V8Objects, which is why SAL_setMask checks isUndefined.
     */
    private V8Object getV8ArrV8Object(V8Array arr, int i) {
        tempValue = arr.get(i);
        if (tempValue instanceof V8Object) return (V8Object) tempValue;
        return null;
    }

    /**
     * Object booleans are looser than array booleans. A Boolean counts as it is, the strings "1"
     * and "true" count as true (case-sensitive), and a Double or Integer counts as true only when
     * its whole part is 1, so 1.7 gives true but 2 gives false.
     */
    private boolean getV8ObjBoolean(V8Object obj, String key) {
        tempValue = obj.get(key);
        if (tempValue instanceof Boolean) return (boolean) tempValue;
        else if (tempValue instanceof String) {
            return tempValue.equals("1") || tempValue.equals("true");
        } else if (tempValue instanceof Double) {
            return ((Double) tempValue).intValue() == 1;
        }else if (tempValue instanceof Integer) {
            return ((Integer)tempValue) == 1;
        }
        return false;
    }

    // 通用方法，提取V8Object里面的数据类型
    private float getV8ObjFloat(V8Object obj, String key) {
        // Missing or non-numeric fields give 0.
        return getV8ObjFloat(obj, key, 0);
    }

    /**
     * The default is used only when the value is neither Double nor Integer. For example, a
     * missing zoomX in SAL_setMask gives 1.0, while an explicit 0 stays 0.
     */
    private float getV8ObjFloat(V8Object obj, String key, float defaultFloat) {
        float b = defaultFloat;
        tempValue = obj.get(key);
        if (tempValue instanceof Double) b = ((Double) tempValue).floatValue();
        else if (tempValue instanceof Integer) {
            b = ((Integer) tempValue).floatValue();
        }
        return b;
    }

    /**
     * Same conversion as getV8ArrInt, but by key: Doubles are cut toward zero and non-numbers give
     * 0.
     */
    private int getV8ObjInt(V8Object obj, String key) {
        tempValue = obj.get(key);
        int b = 0;
        if (tempValue instanceof Double) b = ((Double) tempValue).intValue();
        else if (tempValue instanceof Integer) {
            b = (int) tempValue;
        }
        return b;
    }

    /**
     * Same rules as getV8ArrString, but by key: numbers become text and everything else becomes
     * "".
     */
    private String getV8ObjString(V8Object obj, String key) {
        tempValue = obj.get(key);
        if (tempValue instanceof String) return (String) tempValue;
        if (tempValue instanceof Integer || tempValue instanceof Double)
            return tempValue + "";
        return "";
    }

    /**
     * Unlike getV8ArrV8Array, this returns null for a missing or non-array value, so callers test
     * for null before using it.
     */
    private V8Array getV8ObjV8Array(V8Object obj, String key) {
        tempValue = obj.get(key);
        if (tempValue instanceof V8Array) {
            return (V8Array) tempValue;
        } else return null;
    }

    /**
     * Canvas-level callbacks. initCanvasFunction fills these fields and registerSALFunction binds
     * them to script names. getCanvas and setCanvas have identical bodies.
     */
    private JavaCallback getCanvas;
    private JavaCallback setCanvas;
    private JavaVoidCallback openDebugger;
    private JavaVoidCallback setFPS;
    private JavaVoidCallback globalUpdate;
    private JavaCallback setBitmapFont;
    private JavaCallback getCapture;
    private JavaVoidCallback switchFont;
    private JavaCallback toolFunc;
    // 初始化画布相关函数
    private void initCanvasFunction() {
        // 获取游戏画布
        getCanvas = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // The first two arguments are not read. Arguments 2 and 3 set the file type and
                // resolution, both defaulting to 1, and GlobalData.init runs again on every call.
                int len = parameters.length();
                int fileType = 1;
                if(len > 2) fileType = parameters.getInteger(2);
                int resolution = 1;
                if(len > 3) resolution = parameters.getInteger(3);
                GlobalData.init(fileType,resolution);
                if (receiver != null) receiver.close();
                // Each call registers a new CommonCanvas with a new ID. Canvas checks elsewhere
                // only test the type, so IDs from earlier calls still count as canvases.
                return addObjInMap(new CommonCanvas());
            }
        };
        // 设置画布的相关参数，并且返回画布对应的在全局的ID
        setCanvas = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Same steps as getCanvas: re-initialise GlobalData with fileType and resolution,
                // then return the ID of a new canvas.
                int len = parameters.length();
                int fileType = 1;
                if(len > 2) fileType = parameters.getInteger(2);
                int resolution = 1;
                if(len > 3) resolution = parameters.getInteger(3);
                GlobalData.init(fileType,resolution);
                if (receiver != null) receiver.close();
                return addObjInMap(new CommonCanvas());
            }
        };
        // 开启开发者模式
        openDebugger = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                SAL_openDebugger(0);
                if (receiver != null) receiver.close();
            }
        };
        // 设置游戏FPS等信息
        setFPS = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                int len = parameters.length();
                // The FPS value is the second argument (index 1), and the first is not read. It
                // defaults to 60 with fewer than two arguments and is applied only once
                // GlobalData.view exists.
                int elementID = len > 1 ? getV8ArrInt(parameters,1) : 60;
                if(GlobalData.view != null) GlobalData.view.setFPS(elementID);
                if (receiver != null) receiver.close();
            }
        };
        /**
         * 全局状态的刷新
         */
        globalUpdate = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [canvasID, callback]. The ID must be an int, read with getInteger,
                // and the callback is optional.
                int len = parameters.length();
                int elementID = -1;
                if (len > 0) elementID = parameters.getInteger(0);
                V8Function cb = null;
                if (len > 1) cb = getV8ArrV8Function(parameters, 1);
                SAL_globalUpdate(elementID, cb);
                if (receiver != null) receiver.close();
            }
        };
        // 设置位图字体或TTF字体
        setBitmapFont = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [canvasID, glyph frames, material paths, callback, global], and
                // global defaults to true. Both arrays are closed here after the font is built,
                // which works because the builders copy out every value they need.
                int len = parameters.length();
                int canvasID = len > 0 ? getV8ArrInt(parameters, 0) : -1;
                V8Array frameInfo = len > 1 ? getV8ArrV8Array(parameters, 1) : null;
                V8Array materials = len > 2 ? getV8ArrV8Array(parameters, 2) : null;
                V8Function callBack = len > 3 ? getV8ArrV8Function(parameters,3) : null;
                boolean global = len > 4 ? getV8ArrBoolean(parameters,4) : true;
                int b = SAL_setBitmapFont(canvasID,frameInfo,materials,callBack,global);
                if (frameInfo != null) frameInfo.close();
                if (materials != null) materials.close();
                if (receiver != null) receiver.close();
                return b;
            }
        };
        getCapture = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [element IDs, width, height, save name]. The ID array is closed
                // once the capture is saved.
                int len = parameters.length();
                V8Array eleList = len > 0 ? getV8ArrV8Array(parameters, 0) : null;
                int w = len > 1 ? getV8ArrInt(parameters, 1) : 0;
                int h = len > 2 ? getV8ArrInt(parameters, 2) : 0;
                String path = len > 3 ? getV8ArrString(parameters, 3) : "";
                String b = SAL_getCapture(eleList,w,h,path);
                if (eleList != null) eleList.close();
                if (receiver != null) receiver.close();
                return b;
            }
        };
        // 切换全局字体
        switchFont = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Both IDs default to 0. After the canvas check, a font ID that is not a Font
                // passes null to GlobalData.switchGlobalFont.
                int len = parameters.length();
                int canvasID = len > 0 ? getV8ArrInt(parameters, 0) : 0;
                int fontID = len > 1 ? getV8ArrInt(parameters, 1) : 0;
                if (!(objMap.get(canvasID) instanceof CommonCanvas)) return;
                Object font = objMap.get(fontID);
                GlobalData.switchGlobalFont(font instanceof Font ? (Font) font : null);
                if (receiver != null) receiver.close();
            }
        };
        // 工具函数，目前支持按单词或字符拆分文本
        toolFunc = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Only "splitText" is handled, and any other name or a missing text returns null.
                // A non-empty third argument splits at word boundaries. Otherwise the text is
                // split into characters as BreakIterator defines them, which keeps surrogate pairs
                // together.
                int len = parameters.length();
                String funcName = len > 0 ? getV8ArrString(parameters, 0) : "";
                if (funcName.equals("splitText") && len > 1) {
                    String text = getV8ArrString(parameters, 1);
                    V8Array result = new V8Array(v8);
                    String splitMode = len > 2 ? getV8ArrString(parameters, 2) : "";
                    BreakIterator iterator;
                    if (splitMode.length() > 0) iterator = BreakIterator.getWordInstance();
                    else iterator = BreakIterator.getCharacterInstance();
                    iterator.setText(text);
                    // The loop emits the text between each pair of boundaries. "ab cd" gives
                    // ["ab"," ","cd"] by word and ["a","b"," ","c","d"] by character, and an empty
                    // text returns an empty array.
                    int start = iterator.first();
                    int end = iterator.next();
                    while (end != BreakIterator.DONE) {
                        result.push(text.substring(start, end));
                        start = end;
                        end = iterator.next();
                    }
                    if (receiver != null) receiver.close();
                    return result;
                }
                if (receiver != null) receiver.close();
                return null;
            }
        };
    }
    // 初始化显示对象相关函数
    private JavaCallback salAnimation;
    private JavaCallback salColor;
    private JavaCallback salSprite;
    private JavaCallback salTexture;
    private JavaCallback salButton;
    private JavaCallback salGraphic;
    private JavaCallback salWeather;
    private JavaCallback salText;
    private JavaCallback salContainer;
    private JavaCallback salShowContainer;
    private JavaCallback salAction;
    private JavaCallback salSpine;
    private JavaCallback salGifObject;
    private JavaVoidCallback addElement;
    private JavaVoidCallback setElementIndex;
    private JavaVoidCallback removeElement;
    private JavaVoidCallback destroyElement;
    private JavaCallback getElementCount;
    private JavaVoidCallback resetElement;
    private JavaVoidCallback setPosition;
    private JavaVoidCallback setRotate;
    private JavaVoidCallback setTextColor;
    private JavaCallback setInterval;
    private JavaCallback setTimeout;
    private JavaVoidCallback clearTimer;
    private JavaVoidCallback setElementClip;
    private JavaVoidCallback resetElementClip;
    private JavaVoidCallback setElementMirrorType;
    private JavaVoidCallback setElementAnchor;
    private JavaVoidCallback setElementVisible;
    private JavaVoidCallback setContainerOffset;
    private JavaVoidCallback setElementSize;
    private JavaVoidCallback setElementScale;
    private JavaVoidCallback setElementOpacity;
    private JavaVoidCallback setTextStyle;
    private JavaVoidCallback setTextFont;
    private JavaCallback getTextSize; // 文本相关的
    private JavaCallback getContainerSize; // 容器相关的
    private JavaVoidCallback setTextFontSize;
    private JavaCallback getElementPosX;
    private JavaCallback getElementPosY;
    private JavaCallback getElementWidth;
    private JavaCallback getElementHeight;
    private JavaCallback getElementCurWidth;
    private JavaCallback getElementCurHeight;
    private JavaVoidCallback stopElementAction;
    private JavaCallback getElementInfo;
    private JavaVoidCallback ninePartDivide;
    private JavaVoidCallback runAction;

    private JavaVoidCallback setTransparencyFiltering;
    private JavaVoidCallback setMask;
    private JavaVoidCallback setAnimationPlay;
    private JavaVoidCallback setElementViewport;
    private JavaVoidCallback setPropertiesByList;
    private JavaVoidCallback setElementMouseEnable;
    private JavaVoidCallback setElementBlockTouch;
    /**
     * Builds the display-object callbacks. Many of them read parameters.toString(), which in
     * JavaScript joins the arguments with commas, so SAL_setPosition(5, 10.5, 20) becomes
     * "5,10.5,20". A string argument that contains a comma therefore splits into extra fields.
     * With no arguments the joined text is empty but split still returns one empty field, so len
     * is 1.
     */
    private void initDisplayObjectFunction() {
        // 创建帧动画
        salAnimation = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // The arguments are joined into one text, so the script passes the whole animation
                // description as a single JSON string. Text that does not parse returns -1.
                String params = parameters.toString();
                JSONObject animationData = null;
                try {
                    animationData = new JSONObject(params);
                } catch (Exception e) {
                    System.out.println("sal animation data error!");
                }
                if (animationData == null) {
                    if (receiver != null) receiver.close();
                    return -1;
                }
                // "loop" gives the play type, and "frames" must be an array of frame lists,
                // otherwise the call returns -1.
                int viewWidth = animationData.optInt("width");
                int viewHeight = animationData.optInt("height");
                int animType = animationData.optInt("loop");
                JSONArray animData = animationData.optJSONArray("frames");
                if (animData == null) {
                    if(receiver != null) receiver.close();
                    return -1;
                }
                List<List<AnimationFrame>> frameListData = getAnimFrameListData(animData);
                Animation animation = new Animation(viewWidth, viewHeight);
                animation.setAnimType(animType);
                animation.loadFrameData(frameListData,true);
                if (receiver != null) receiver.close();
                return addObjInMap(animation);
            }
        };
        // 创建颜色控件
        salColor = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;

                // Components come from the joined text, and alpha defaults to 255. Each one is
                // masked to 8 bits before packing, so 300 wraps to 44. For example (255, 0, 0)
                // packs to 0xFFFF0000, which is -65536 as an int.
                int r = len > 0 ? parseInt(arr[0]) : 0;
                int g = len > 1 ? parseInt(arr[1]) : 0;
                int b = len > 2 ? parseInt(arr[2]) : 0;
                int a = len > 3 ? parseInt(arr[3]) : 255;

                int c = ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
                if (receiver != null) receiver.close();
                return c;
            }
        };
        // 创建图片显示对象
        salSprite = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // The image path is the first field of the joined text. The two callbacks are read
                // from the array itself at indexes 1 and 2, and the field count only decides
                // whether they are read.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                String resPath = "";
                if (len > 0) resPath = arr[0];

                V8Function leftCb = null, rightCb = null;
                if (len > 1) leftCb = getV8ArrV8Function(parameters, 1);
                if (len > 2) rightCb = getV8ArrV8Function(parameters, 2);
                Sprite sprite = new Sprite();
                // Callbacks are attached before load, so they are already in place when loading
                // starts.
                sprite.setCallback(leftCb, rightCb);
                sprite.load(resPath);

                if(receiver != null) receiver.close();
                return addObjInMap(sprite);
            }
        };
        salTexture = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Not supported: logs the name and returns null instead of an ID.
                printNotSupported("SALTexture");
                if (receiver != null) receiver.close();
                return null;
            }
        };
        // 创建带状态切换的按钮
        salButton = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // The first three text fields are the off, on and disabled images, with "" where
                // missing. Callbacks sit at indexes 3 and 4. Index 5 enables the animation when it
                // is true or a positive integer.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;

                String off = len > 0 ? arr[0] : "";
                String on = len > 1 ? arr[1] : "";
                String dis = len > 2 ? arr[2] : "";

                V8Function leftCb = null, rightCb = null;
                if (len > 3) leftCb = getV8ArrV8Function(parameters, 3);
                if (len > 4) rightCb = getV8ArrV8Function(parameters, 4);
                boolean withAnim = false;
                if (len > 5) withAnim = getV8ArrBoolean(parameters, 5);
                Button button = new Button(withAnim,false);
                button.setCallback(leftCb, rightCb);
                button.load(off, on, dis);
                if(receiver != null) receiver.close();
                return addObjInMap(button);
            }
        };
        // 创建graphic
        salGraphic = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // 读取数据
                int len = parameters.length();
                int type = 0;
                if (len > 0) type = getV8ArrInt(parameters, 0);
                V8Array coordinates = null;
                if (len > 1) coordinates = getV8ArrV8Array(parameters, 1);
                int color = 0xFFFFFFFF;
                if (len > 2) color = getV8ArrInt(parameters, 2);
                if (coordinates == null) return -1;
                // 获取显示对象
                Graphic graphic = new Graphic();
                setGraphicInfo(graphic,type,coordinates,color);
                coordinates.close();

                if(receiver != null) receiver.close();
                return addObjInMap(graphic);
            }
        };
        // 创建weather
        salWeather = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // The weather type is passed as text straight to the Weather constructor.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;

                String weatherType = len > 0 ? arr[0] : "";
                Weather weather = new Weather(weatherType);

                if(receiver != null) receiver.close();
                return addObjInMap(weather);
            }
        };
        // 创建文本
        salText = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Index 1 is not read. Index 2 turns on multi-line layout, and index 3, which
                // defaults to true, picks bitmap text.
                int len = parameters.length();
                String text = len > 0 ? getV8ArrString(parameters, 0) : "";
                boolean multiLine = len > 2 ? getV8ArrBoolean(parameters, 2) : false;
                boolean bitmap = len > 3 ? getV8ArrBoolean(parameters, 3) : true;
                TextField obj = new TextField(multiLine,bitmap);
                obj.setShowText(text);

                if(receiver != null) receiver.close();
                return addObjInMap(obj);
            }
        };
        // 创建容器或者画布
        salContainer = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // A ContainerLogic gets a fixed size only when both values are above 0. For
                // example (0, 100) leaves it unsized.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;

                int w = len > 0 ? parseInt(arr[0]) : 0;
                int h = len > 1 ? parseInt(arr[1]) : 0;
                ContainerLogic logic = new ContainerLogic();
                if(w > 0 && h > 0) logic.setSize(w,h);
                if(receiver != null) receiver.close();
                return addObjInMap(logic);
            }
        };
        // 创建展示容器或者画布
        salShowContainer = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // A ContainerFBO needs a positive width and height. Otherwise no object is made
                // and null comes back instead of an ID.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;

                int w = len > 0 ? parseInt(arr[0]) : 0;
                int h = len > 1 ? parseInt(arr[1]) : 0;

                if(w > 0 && h > 0){
                    ContainerFBO obj = new ContainerFBO(w,h);
                    if(receiver != null) receiver.close();
                    return addObjInMap(obj);
                }
                return null;
            }
        };
        // 创建自定义动作
        salAction = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Builds an Action from a script object. Composite types reference actions created
                // earlier by ID, and all other types are described by their fields.
                int len = parameters.length();
                V8Object actionObj = null;
                if (len > 0) actionObj = getV8ArrV8Object(parameters, 0);
                if(actionObj == null) {
                    if (receiver != null) receiver.close();
                    return -1;
                }
                String type = getV8ObjString(actionObj,"type");
                JSONObject actionInfo = new JSONObject();
                try {
                    // "group" is checked first, so a type containing both words counts as a group
                    // (4). Only "sequence" gives 5.
                    if(type.contains("group") || type.contains("sequence")){
                        // 顺序组合、多动作组合（4为组合，5为顺序）
                        V8Array actionList = getV8ObjV8Array(actionObj,"actions");
                        int num = actionList == null ? 0 : actionList.length();
                        List<Integer> cancelArr = new ArrayList<>();
                        actionInfo.put("type",type.contains("group") ? 4 : 5);
                        Action[] actions = new Action[num];
                        // IDs that are not actions leave a null slot, so the array length always
                        // matches the script's list. Example: {type:"sequence", actions:[3,4]}
                        // gives type 5 with actions 3 and 4.
                        for(int a = 0;a < num;a ++){
                            int actionID = getV8ArrInt(actionList,a);
                            Object action = objMap.get(actionID);
                            if(action instanceof Action) {
                                actions[a] = (Action) action;
                                cancelArr.add(actionID);
                            }
                        }
                        actionInfo.put("actions",actions);
                        // 动作注册后将对应的删除
                        for(int a = 0;a < cancelArr.size();a ++){
                            objMap.remove(cancelArr.get(a));
                        }
                        if(actionList != null) actionList.close();
                    }else{
                        // 一般动作：1缩放，2旋转，3渐变
                        int formatType = 0;
                        // "zoom" is checked first, then "fade", then "rotate", and an unmatched
                        // type becomes 0. Every type except fade (3) takes targetX and targetY,
                        // which default to 0.5, and rotate (2) also takes an angle and a loop
                        // flag.
                        if (type.contains("zoom")) formatType = 1;
                        else if (type.contains("fade")) formatType = 3;
                        else if (type.contains("rotate")) formatType = 2;
                        actionInfo.put("type", formatType);
                        actionInfo.put("duration", getV8ObjInt(actionObj, "duration"));
                        if (formatType == 3) {
                            actionInfo.put("opacity", getV8ObjFloat(actionObj, "opacity"));
                        } else {
                            actionInfo.put("targetX", getV8ObjFloat(actionObj, "targetX", 0.5f));
                            actionInfo.put("targetY", getV8ObjFloat(actionObj, "targetY", 0.5f));
                        }
                        if (formatType == 2) {
                            actionInfo.put("angle", getV8ObjInt(actionObj, "angle"));
                            actionInfo.put("loop", getV8ObjBoolean(actionObj, "loop"));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    System.out.println("SAL action error!");
                }
                actionObj.close();
                Action action = new Action(actionInfo);
                if(receiver != null) receiver.close();
                return addObjInMap(action);
            }
        };
        // 创建骨骼动画
        salSpine = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [config, playCb, leftCb, rightCb]. Without a config object the
                // Spine is created unloaded and only the callbacks and the default rate of 1 are
                // applied.
                int len = parameters.length();
                V8Object config = null;
                if (len > 0) config = getV8ArrV8Object(parameters, 0);
                V8Function playCb = null;
                if(len > 1) playCb = getV8ArrV8Function(parameters, 1);
                V8Function leftCb = null;
                if(len > 2) leftCb = getV8ArrV8Function(parameters, 2);
                V8Function rightCb = null;
                if(len > 3) rightCb = getV8ArrV8Function(parameters, 3);
                String animName = "";
                float animRate = 1;
                boolean loop = false;
                String[] skinList = null;
                // 处理configJSON
                SpineConfig spineConfig = null;
                if(config != null){
                    spineConfig = new SpineConfig();
                    spineConfig.atlasURL = getV8ObjString(config,"atlas");
                    // A non-empty "binary" path is used as the skeleton. Otherwise the "json" path
                    // is used and isJson is set.
                    String binary = getV8ObjString(config,"binary");
                    if(binary != null && binary.length() > 0) spineConfig.skeletonURL = binary;
                    else {
                        spineConfig.skeletonURL = getV8ObjString(config,"json");
                        spineConfig.isJson = true;
                    }
                    V8Array textureList = getV8ObjV8Array(config,"texture");
                    int num = textureList == null ? 0 : textureList.length();
                    spineConfig.textureURL = new String[num];
                    for(int a = 0;a < num;a ++) spineConfig.textureURL[a] = getV8ArrString(textureList,a);
                    if(textureList != null) textureList.close();
                    // Inside the optional animation object, a missing rate reads as -1, so the
                    // rate step below is skipped. Without that object animRate stays at 1 and is
                    // applied.
                    Object animObj = config.get("animation");
                    if(animObj instanceof V8Object && !((V8Object) animObj).isUndefined()){
                        V8Object animationObj = (V8Object)animObj;
                        animName = getV8ObjString(animationObj,"animName");
                        loop = getV8ObjBoolean(animationObj,"loop");
                        animRate = getV8ObjFloat(animationObj,"rate",-1f);
                        animationObj.close();
                    }
                    V8Array skins = getV8ObjV8Array(config,"skins");
                    if(skins != null){
                        int skinNum = skins.length();
                        skinList = new String[skinNum];
                        for(int a = 0;a < skinNum;a ++){
                            skinList[a] = getV8ArrString(skins,a);
                        }
                        skins.close();
                    }
                    config.close();
                }
                // The config is loaded before the animation name, skins and rate are applied, in
                // that order.
                Spine spine = new Spine();
                spine.setCallback(leftCb,rightCb);
                if(playCb != null) spine.setPlayCallback(playCb);
                if(spineConfig != null) spine.load(spineConfig);
                if(animName.length() > 0) spine.setAnimationByName(animName,loop);
                if(skinList != null) spine.setSkin(skinList);
                if(animRate > 0) spine.setAnimationRate(animRate);

                if(receiver != null) receiver.close();
                return addObjInMap(spine);
            }
        };

        // 创建Gif对象
        salGifObject = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                int len = parameters.length();
                String info = "";
                // An empty path creates a GIF object without loading anything.
                if (len > 0) info = getV8ArrString(parameters, 0);
                GifObject gifObject = new GifObject();
                if(info.length() > 0) gifObject.load(info);
                if(receiver != null) receiver.close();
                return addObjInMap(gifObject);
            }
        };

        // 添加到对应的容器下
        addElement = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // The joined text holds "parent,child", both read as ints.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int parent = len > 0 ? parseInt(arr[0]) : -1;
                int child = len > 1 ? parseInt(arr[1]) : -1;
                SAL_addElement(parent,child);
                if(receiver != null) receiver.close();
            }
        };
        // 设置元素的索引值
        setElementIndex = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // The index defaults to 0 when it is missing.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int parent = len > 0 ? parseInt(arr[0]) : -1;
                int child = len > 1 ? parseInt(arr[1]) : -1;
                int index = len > 2 ? parseInt(arr[2]) : 0;
                SAL_setElementIndex(parent,child,index);
                if (receiver != null) receiver.close();
            }
        };
        // 将显示对象从父对象中删除（注意删除后必须重新add到画布上，否则无法使用）
        removeElement = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int parent = len > 0 ? parseInt(arr[0]) : -1;
                int child = len > 1 ? parseInt(arr[1]) : -1;
                SAL_removeElement(parent,child);
                if(receiver != null) receiver.close();
            }
        };
        // 删除显示对象（注意删除后无法重新add到画布对象上。）
        destroyElement = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Only the first field is used, and SAL_destroyElement decides what that ID can
                // destroy.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                SAL_destroyElement(id);
                if(receiver != null) receiver.close();
            }
        };
        // 获取容器中的元素数量
        getElementCount = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Returns the child count for containers, the top-level count for canvases, and 0
                // otherwise.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                int b = SAL_getElementCount(id);
                if(receiver != null) receiver.close();
                return b;
            }
        };
        // 执行元素回复函数，用于执行某些元素的动作重置
        resetElement = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // The second argument is passed raw so that SAL_resetElement can tell strings,
                // Integers, arrays and objects apart. That method closes the array or object
                // handles it reads.
                int len = parameters.length();
                int id = -1;
                if (len > 0) id = getV8ArrInt(parameters, 0);
                Object resetInfo = null;
                if (len > 1) resetInfo = parameters.get(1);
                SAL_resetElement(id,resetInfo);
                if(receiver != null) receiver.close();
            }
        };
        // 设置图片的x和y坐标
        setPosition = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Coordinates default to 0 and are parsed as floats, so fractional positions
                // survive.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                float x = len > 1 ? parseFloat(arr[1]) : 0;
                float y = len > 2 ? parseFloat(arr[2]) : 0;
                SAL_setPosition(id,x,y);
                if (receiver != null) receiver.close();
            }
        };
        // 设置图片的旋转属性
        setRotate = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // The angle goes through parseInt and is cut to an int. Missing anchors default to
                // 0.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                int angle = len > 1 ? parseInt(arr[1]) : 0;
                float xAnchor = len > 2 ? parseFloat(arr[2]) : 0;
                float yAnchor = len > 3 ? parseFloat(arr[3]) : 0;
                SAL_setRotate(id,angle,xAnchor,yAnchor);
                if (receiver != null) receiver.close();
            }
        };
        // 设置字体颜色
        setTextColor = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // A missing colour defaults to -1 (0xFFFFFFFF). Numbers above 2147483647, such as
                // 4278190080 for 0xFF000000, clamp to 2147483647 when the double is cast to int,
                // so opaque colours need their signed form, here -16777216.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;

                int id = len > 0 ? parseInt(arr[0]) : -1;
                int color = len > 1 ? parseInt(arr[1]) : -1;
                SAL_setTextColor(id,color);
                if (receiver != null) receiver.close();
            }
        };
        // 设置裁剪
        setElementClip = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // The text order is id, width, height, left, top, with 0 for missing fields.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                int w = len > 1 ? parseInt(arr[1]) : 0;
                int h = len > 2 ? parseInt(arr[2]) : 0;
                int x = len > 3 ? parseInt(arr[3]) : 0;
                int y = len > 4 ? parseInt(arr[4]) : 0;
                SAL_setElementClip(id,w,h,x,y);
                if(receiver != null) receiver.close();
            }
        };
        // 重设裁剪
        resetElementClip = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Only DisplayObjects have a clip to reset.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int id = arr.length > 0 ? parseInt(arr[0]) : -1;
                Object object = objMap.get(id);
                if(object instanceof DisplayObject) ((DisplayObject) object).resetClip();
                if(receiver != null) receiver.close();
            }
        };
        // 设置镜像
        setElementMirrorType = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // The mirror type defaults to 0 when it is missing.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                int type = len > 1 ? parseInt(arr[1]) : 0;
                SAL_setElementMirrorType(id,type);
                if(receiver != null) receiver.close();
            }
        };
        // 设置锚点
        setElementAnchor = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Missing anchor values default to 0.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                float x = len > 1 ? parseFloat(arr[1]) : 0f;
                float y = len > 2 ? parseFloat(arr[2]) : 0f;
                SAL_setElementAnchor(id,x,y);
                if(receiver != null) receiver.close();
            }
        };
        // 设置对象的可观测性
        setElementVisible = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Boolean.parseBoolean treats only "true", in any case, as true, so a script
                // passing 1 hides the element.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                boolean visible = len > 1 ? parseBoolean(arr[1]) : false;
                SAL_setElementVisible(id,visible);
                if(receiver != null) receiver.close();
            }
        };
        // 设置容器的偏移
        setContainerOffset = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Offsets are parsed as ints, so fractions are cut.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                int x = len > 1 ? parseInt(arr[1]) : 0;
                int y = len > 2 ? parseInt(arr[2]) : 0;
                SAL_setContainerOffset(id,x,y);
                if(receiver != null) receiver.close();
            }
        };
        // 设置缩放后的大小
        setElementSize = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Width and height are parsed as ints and default to 0.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                int w = len > 1 ? parseInt(arr[1]) : 0;
                int h = len > 2 ? parseInt(arr[2]) : 0;
                SAL_setElementSize(id,w,h);
                if(receiver != null) receiver.close();
            }
        };
        // 设置KxKy缩放属性
        setElementScale = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Missing factors default to 1, but an empty field reaches parseFloat and becomes
                // 0.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                float x = len > 1 ? parseFloat(arr[1]) : 1;
                float y = len > 2 ? parseFloat(arr[2]) : 1;
                SAL_setElementScale(id,x,y);
                if(receiver != null) receiver.close();
            }
        };
        // 设置对象的透明度
        setElementOpacity = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // A missing alpha defaults to 0.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                float alpha = len > 1 ? parseFloat(arr[1]) : 0;
                SAL_setElementOpacity(id,alpha);
                if(receiver != null) receiver.close();
            }
        };
        // 设置字体的相关信息
        setTextStyle = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [id, {style, color, weight}]. The style object is closed here
                // after SAL_setTextStyle has read it.
                int len = parameters.length();
                int id = len > 0 ? getV8ArrInt(parameters,0) : -1;
                V8Object textInfo = len > 1 ? getV8ArrV8Object(parameters,1) : null;
                SAL_setTextStyle(id,textInfo);
                if (textInfo != null) textInfo.close();
                if (receiver != null) receiver.close();
            }
        };
        // 设置字体对象
        setTextFont = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Both the element ID and the font ID come from the joined text.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                int font = len > 1 ? parseInt(arr[1]) : -1;
                SAL_setFont(id,font);
                if(receiver != null) receiver.close();
            }
        };
        // Returns [width, height] for text fields and an empty array for any other ID. The array
        // is made on the receiver's runtime.
        getTextSize = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                V8Array ret = new V8Array(receiver.getRuntime());
                Object object = objMap.get(id);
                if(object instanceof TextField){
                    int[] size = ((TextField) object).getTextSize();
                    ret.push(size[0]);
                    ret.push(size[1]);
                }
                receiver.close();
                return ret;
            }
        };
        // Returns a container's maximum size as [width, height], or an empty array for
        // non-containers.
        getContainerSize = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                V8Array ret = new V8Array(receiver.getRuntime());
                Object object = objMap.get(id);
                if(object instanceof Container){
                    int[] size = ((Container)object).getMaxSize();
                    ret.push(size[0]);
                    ret.push(size[1]);
                }
                receiver.close();
                return ret;
            }
        };
        // 设置字体的大小
        setTextFontSize = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Fields are id, size, line spacing, character spacing, and missing ones become 0.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                int textSize = len > 1 ? parseInt(arr[1]) : 0;
                int lineSpace = len > 2 ? parseInt(arr[2]) : 0;
                int charSpace = len > 3 ? parseInt(arr[3]) : 0;
                SAL_setTextFontSize(id,textSize,lineSpace,charSpace);
                if (receiver != null) receiver.close();
            }
        };
        // 获取X坐标
        getElementPosX = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Returns a float. Non-display IDs give -1 (see SAL_getElementPosX).
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                float b = SAL_getElementPosX(id);
                if(receiver != null) receiver.close();
                return b;
            }
        };
        // 获取Y坐标
        getElementPosY = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Returns a float. Non-display IDs give -1 (see SAL_getElementPosY).
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                float b = SAL_getElementPosY(id);
                if(receiver != null) receiver.close();
                return b;
            }
        };
        // 获取宽度（容器是最大宽度）
        getElementWidth = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Returns an int, the maximum width for containers.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                int b = SAL_getElementWidth(id);
                if(receiver != null) receiver.close();
                return b;
            }
        };
        // 获取高度（容器是最大高度）
        getElementHeight = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Returns an int, the maximum height for containers.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                int b = SAL_getElementHeight(id);
                if(receiver != null) receiver.close();
                return b;
            }
        };
        // 获取缩放后的宽度
        getElementCurWidth = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Returns the width scaled by scaleX, cut to an int.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                int b = SAL_getElementCurWidth(id);
                if(receiver != null) receiver.close();
                return b;
            }
        };
        // 获取缩放后的高度
        getElementCurHeight = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Returns the height scaled by scaleY, cut to an int.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                int b = SAL_getElementCurHeight(id);
                if(receiver != null) receiver.close();
                return b;
            }
        };
        // 获取当前元素的数据信息
        getElementInfo = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Returns the JSON text built by SAL_getElementInfo, which the script has to
                // parse.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                String b = SAL_getElementInfo(id);
                if(receiver != null) receiver.close();
                return b;
            }
        };
        // 9宫格数据设置
        ninePartDivide = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [id, [top, bottom, left, right], maxWidth, maxHeight]. A non-array
                // second argument arrives as an empty array, which removes nine-part scaling.
                int len = parameters.length();
                int id = len > 0 ? getV8ArrInt(parameters, 0) : -1;
                V8Array edgePixel = len > 1 ? getV8ArrV8Array(parameters, 1) : null;
                int maxWidth = len > 2 ? getV8ArrInt(parameters, 2) : 0;
                int maxHeight = len > 3 ? getV8ArrInt(parameters, 3) : 0;
                SAL_ninePartDivide(id,edgePixel,maxWidth,maxHeight);
                if(edgePixel != null) edgePixel.close();
                if (receiver != null) receiver.close();
            }
        };
        // 执行对应对象的动作
        runAction = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [elementID, actionID, finish callback]. Both IDs must resolve to
                // the right types before the callback argument is read.
                int len = parameters.length();
                int elementID = len > 0 ? getV8ArrInt(parameters, 0) : -1;
                int actionID = -1;
                if(len > 1) actionID = getV8ArrInt(parameters,1);
                Object object = objMap.get(elementID);
                Object action = objMap.get(actionID);
                // A wrong element ID or action ID closes the receiver and returns, and the
                // action stays in the map.
                if (!(object instanceof BaseObject) || !(action instanceof Action)) {
                    if(receiver != null) receiver.close();
                    return;
                }
                V8Function finishCb = null;
                if(len > 2) finishCb = getV8ArrV8Function(parameters,2);
                ((BaseObject) object).runAction((Action) action,finishCb);
                // After a successful run the action ID is removed, so each action object can be
                // run once through its ID.
                objMap.remove(actionID);
                if(receiver != null) receiver.close();
            }
        };
        // 停止元素动作
        stopElementAction = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Stops every action of the element with the given ID.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                SAL_stopElementAction(id);
                if(receiver != null) receiver.close();
            }
        };
        // 设置是否开启透明度过滤
        setTransparencyFiltering = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array v8Array) {
                // Fields are id and a flag. The flag is true only for the text "true".
                String info = v8Array.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                boolean alpha = len > 1 ? parseBoolean(arr[1]) : false;
                SAL_setTransparencyFiltering(id,alpha);
                if(v8Object != null) v8Object.close();
            }
        };
        // 设置对象的遮罩层
        setMask = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array v8Array) {
                // Arguments are [id, mask path, shader object]. The shader object is closed here
                // after SAL_setMask has read it.
                int len = v8Array.length();
                int elementID = len > 0 ? getV8ArrInt(v8Array,0) : -1;
                String url = len > 1 ? getV8ArrString(v8Array,1) : "";
                V8Object shaderInfo = len > 2 ? getV8ArrV8Object(v8Array,2) : null;
                SAL_setMask(elementID,url,shaderInfo);
                if(shaderInfo != null) shaderInfo.close();
                if(receiver != null) receiver.close();
            }
        };
        // 设置对象是否接受触摸事件
        setElementMouseEnable = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array v8Array) {
                // Fields are id and a flag. The flag is true only for "true" in any case.
                String info = v8Array.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                boolean enable = len > 1 ? parseBoolean(arr[1]) : false;
                SAL_setElementMouseEnable(id,enable);
                if(v8Object != null) v8Object.close();
            }
        };
        // 是否阻断容器下对象的交互事件
        setElementBlockTouch = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array v8Array) {
                // Fields are id and a flag. The flag is true only for "true" in any case.
                String info = v8Array.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                boolean block = len > 1 ? parseBoolean(arr[1]) : false;
                SAL_setElementBlockTouch(id,block);
                if(v8Object != null) v8Object.close();
            }
        };
        // 设置动画播放状态
        setAnimationPlay = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object object, V8Array v8Array) {
                // Animations start or pause. Spine receives the opposite flag, so play "true"
                // calls setPlayMode(false).
                String info = v8Array.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                boolean play = len > 1 && parseBoolean(arr[1]);
                Object child = objMap.get(id);
                if(child instanceof Animation){
                    if(play) ((Animation) child).startAnim();
                    else ((Animation) child).pauseAnim();
                }else if(child instanceof Spine) ((Spine) child).setPlayMode(!play);
                if(object != null) object.close();
            }
        };
        // 设置滚动区域
        setElementViewport = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object object, V8Array v8Array) {
                // Only ContainerLogic accepts a viewport, not ContainerFBO. Missing sizes pass -1.
                String info = v8Array.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                int w = len > 1 ? parseInt(arr[1]) : -1;
                int h = len > 2 ? parseInt(arr[2]) : -1;
                Object child = objMap.get(id);
                if(child instanceof ContainerLogic) ((ContainerLogic) child).setViewport(w,h);
                if(object != null) object.close();
            }
        };
        // 根据ElementID快速设置对应的变量
        setPropertiesByList = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object object, V8Array v8Array) {
                // The single argument is a JSON array text such as
                // [{"element":3,"info":{"x":10}}]. Entries that are not objects are skipped, and a
                // parse failure drops the whole batch.
                int len = v8Array.length();
                if(len > 0){
                    try{
                        String handleStr = getV8ArrString(v8Array,0);
                        JSONArray handleList = new JSONArray(handleStr);
                        int num = handleList.length();
                        for(int a = 0;a < num;a ++) {
                            JSONObject handle = handleList.optJSONObject(a);
                            if(handle == null) continue;
                            int elementID = handle.optInt("element");
                            setElementInfo(elementID,handle.optJSONObject("info"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if(object != null) object.close();
            }
        };
    }
    // 初始化属性设置相关函数
    private JavaVoidCallback addClick;
    private JavaVoidCallback addTouchDown;
    private JavaVoidCallback addTouchUp;
    private JavaVoidCallback addTouchCancel;
    private JavaVoidCallback addTouchMove;
    private JavaVoidCallback removeClick;
    private JavaVoidCallback removeTouchDown;
    private JavaVoidCallback removeTouchUp;
    private JavaVoidCallback removeTouchCancel ;
    private JavaVoidCallback removeTouchMove;
    private JavaVoidCallback addTouchEnter;
    private JavaVoidCallback removeTouchEnter;
    /**
     * Builds the add and remove callbacks for the six touch types. Every one of them passes its
     * TouchTypeEnum value to the shared addTouchEvent or removeTouchEvent.
     */
    private void initEventFunction(){
        // 添加点击事件
        addClick = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array v8Array) {
                // Arguments are [elementID, callback, param, extra], as read by addTouchEvent.
                addTouchEvent(v8Array,TouchTypeEnum.click);
                if(v8Object != null) v8Object.close();
            }
        };
        // 添加触摸相关事件
        addTouchDown = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array v8Array) {
                addTouchEvent(v8Array,TouchTypeEnum.touchDown);
                if(v8Object != null) v8Object.close();
            }
        };

        addTouchUp = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array v8Array) {
                addTouchEvent(v8Array,TouchTypeEnum.touchUp);
                if(v8Object != null) v8Object.close();
            }
        };

        addTouchCancel = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array v8Array) {
                addTouchEvent(v8Array,TouchTypeEnum.touchCancel);
                if(v8Object != null) v8Object.close();
            }
        };

        addTouchMove = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array v8Array) {
                addTouchEvent(v8Array,TouchTypeEnum.touchMove);
                if(v8Object != null) v8Object.close();
            }
        };
        // 添加移入相关事件
        addTouchEnter = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array v8Array) {
                addTouchEvent(v8Array,TouchTypeEnum.touchEnter);
                if(v8Object != null) v8Object.close();
            }
        };
        // 移除点击事件
        removeClick = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array v8Array) {
                // Removal needs the same [elementID, callback] pair that was used when adding.
                removeTouchEvent(v8Array,TouchTypeEnum.click);
                if(v8Object != null) v8Object.close();
            }
        };
        // 移除触摸相关事件
        removeTouchDown = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array v8Array) {
                removeTouchEvent(v8Array,TouchTypeEnum.touchDown);
                if(v8Object != null) v8Object.close();
            }
        };

        removeTouchUp = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array v8Array) {
                removeTouchEvent(v8Array,TouchTypeEnum.touchUp);
                if(v8Object != null) v8Object.close();
            }
        };

        removeTouchCancel = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array v8Array) {
                removeTouchEvent(v8Array,TouchTypeEnum.touchCancel);
                if(v8Object != null) v8Object.close();
            }
        };

        removeTouchMove = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array v8Array) {
                removeTouchEvent(v8Array,TouchTypeEnum.touchMove);
                if(v8Object != null) v8Object.close();
            }
        };
        // 移除移入相关事件
        removeTouchEnter = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array v8Array) {
                removeTouchEvent(v8Array,TouchTypeEnum.touchEnter);
                if(v8Object != null) v8Object.close();
            }
        };
    }
    // 初始化文件相关函数
    private JavaVoidCallback clearStorage;
    private JavaVoidCallback setStorage;
    private JavaVoidCallback getStorage;
    private JavaVoidCallback removeStorage;
    private JavaVoidCallback getStorageInfo;
    private void initStorageFunction() {
        clearStorage = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array av8Array) {
                // Not supported: prints a message and closes the receiver.
                System.out.println("this function is not available now!");
                if (receiver != null) receiver.close();
            }
        };
        // 存储本地文件
        setStorage = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array storageInfo) {
                // Arguments are [fileName, content, callback]. An empty name saves nothing.
                int len = storageInfo.length();
                String fileName = "";
                if (len > 0) fileName = getV8ArrString(storageInfo, 0);
                String content = "";
                if (len > 1) content = getV8ArrString(storageInfo, 1);
                V8Function setCb = null;
                if (len > 2) setCb = getV8ArrV8Function(storageInfo, 2);
                if (fileName != null && fileName.length() > 0) {
                    System.out.println("save file: " + fileName);
                    String realPath = FileUtil.getInstance().getFilePath(fileName);
                    // In threaded mode the task queued on GlobalData.saveCBList takes the
                    // callback. In the other mode the file is written here first.
                    if(GlobalData.enableSaveThread){
                        // 通过多线程处理保存任务
                        GlobalData.saveCBList.add(new SaveFileTask(realPath,content,setCb));
                    }else{
                        FileUtil.getInstance().saveFile(realPath, content,false,true);
                    }
                }
                // Outside threaded mode the callback runs after the write, or at once when the
                // name was empty, with the shared empty argument array, and is then closed. In
                // threaded mode with an empty name it is neither queued nor called.
                if(!GlobalData.enableSaveThread) {
                    if(setCb != null){
                        setCb.call(setCb,GlobalData.callBackParamNull);
                        setCb.close();
                    }
                }
                if (receiver != null) receiver.close();
            }
        };
        // 读取文件数据
        getStorage = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array xhrInfo) {
                // Arguments are [fileName, callback]. The file is read only when there is a
                // callback, and its content goes back as the single argument.
                int len = xhrInfo.length();
                String fileName = "";
                if (len > 0) fileName = getV8ArrString(xhrInfo, 0);
                V8Function successCb = null;
                if (len > 1) successCb = getV8ArrV8Function(xhrInfo, 1);
                if (successCb != null) {
                    String data = FileUtil.getInstance().loadFile(fileName);
                    V8Array params = new V8Array(receiver.getRuntime());
                    params.push(data);
                    successCb.call(successCb,params);
                    params.close();
                    successCb.close();
                }
                if (receiver != null) receiver.close();
            }
        };
        // 移除原文件
        removeStorage = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array xhrInfo) {
                // Arguments are [fileName, callback]. The delete runs even without a callback, and
                // the callback runs after it with no arguments.
                int len = xhrInfo.length();
                String fileName = "";
                if (len > 0) fileName = getV8ArrString(xhrInfo, 0);
                V8Function successCb = null;
                if (len > 1) successCb = getV8ArrV8Function(xhrInfo, 1);
                FileUtil.getInstance().deleteFile(fileName,true);
                if (successCb != null) {
                    successCb.call(successCb,GlobalData.callBackParamNull);
                    successCb.close();
                }
                if (receiver != null) receiver.close();
            }
        };
        // 获取文件相关信息
        getStorageInfo = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array xhrInfo) {
                // Without a callback nothing is listed. Otherwise every name from
                // FileUtil.getAllFile goes back in one array.
                int len = xhrInfo.length();
                V8Function doneCb = null;
                if (len > 0) doneCb = getV8ArrV8Function(xhrInfo, 0);
                if (doneCb != null) {
                    V8Array fileArr = new V8Array(receiver.getRuntime());
                    String[] arr = FileUtil.getInstance().getAllFile();
                    for(int a = 0;a < arr.length;a ++){
                        fileArr.push(arr[a]);
                    }
                    doneCb.call(doneCb,fileArr);
                    fileArr.close();
                    doneCb.close();
                }
                if (receiver != null) receiver.close();
            }
        };
    }
    // 初始化网络相关函数
    private JavaVoidCallback request;
    private JavaVoidCallback uploadImage;
    private void initNetworkFunction() {
        // 网络请求
        request = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array requestInfo) {
                // Arguments are [url, method, responseType, callback, body, headers, hideTip],
                // each read only when present.
                int len = requestInfo.length();

                String url = "";
                if (len > 0) url = getV8ArrString(requestInfo, 0);
                String method = "";
                if (len > 1) method = getV8ArrString(requestInfo, 1);
                String returnType = "";
                if (len > 2) returnType = getV8ArrString(requestInfo, 2);
                V8Function successCb = null;
                if (len > 3) successCb = getV8ArrV8Function(requestInfo, 3);
                V8Object body = null;
                if (len > 4) body = getV8ArrV8Object(requestInfo, 4);
                HashMap<String, String> headerMap = null;
                if (len > 5) {
                    headerMap = new HashMap<>();
                    V8Object header = getV8ArrV8Object(requestInfo, 5);
                    if (header != null) {
                        // 注入信息
                        v8ToHashMap(headerMap, header);
                        header.close();
                    }
                }
                boolean hideTip = false;
                if (len > 6) hideTip = getV8ArrBoolean(requestInfo, 6);
                SAL_request(url, method, returnType, successCb, body, headerMap,hideTip);
                // SAL_request has already converted the body into JSON text or a map, so the
                // handle can be closed here.
                if (body != null) body.close();
                if (receiver != null) receiver.close();
            }
        };
        // 上传图片
        uploadImage = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [url, headers, path, callback]. The headers are flattened by
                // v8ToHashMap and the callback is wrapped in an EngineCallback.
                int len = parameters.length();
                String url = len > 0 ? getV8ArrString(parameters, 0) : "";
                HashMap<String,String> headers = new HashMap<>();
                if(len > 1){
                    V8Object headerObj = getV8ArrV8Object(parameters,1);
                    if(headerObj != null) {
                        v8ToHashMap(headers,headerObj);
                        headerObj.close();
                    }
                }
                String path = len > 2 ? getV8ArrString(parameters, 2) : "";
                V8Function cb = len > 3 ? getV8ArrV8Function(parameters, 3) : null;
                GlobalData.uploadImage(url,path,new EngineCallback(cb),headers);
                if(receiver != null) receiver.close();
            }
        };
    }
    // 初始化媒体播放文件相关函数
    private JavaCallback salAudio;
    private JavaVoidCallback playAudio;
    private JavaVoidCallback resumeAudio;
    private JavaVoidCallback pauseAudio;
    private JavaVoidCallback stopAudio;
    private JavaVoidCallback setAudioVolume;
    private JavaCallback salVideo;
    private JavaVoidCallback playVideo;
    private JavaVoidCallback pauseVideo;
    private JavaVoidCallback resumeVideo;
    private JavaVoidCallback stopVideo;
    private JavaVoidCallback setVideoVolume;
    private JavaVoidCallback setVideoLoop;
    private JavaVoidCallback videoSeekTo;
    private JavaCallback getVideoTimeInfo;
    private void initMediaFunction() {
        // 创建音频加载
        salAudio = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // A true or positive first argument creates an AudioShort, and anything else an
                // AudioMedia. Both are stored and controlled through the same Audio calls.
                int len = parameters.length();
                boolean isShortAudio = len > 0 && getV8ArrBoolean(parameters,0);
                int objID;
                // 短音频与音频流使用不同的实现
                if(isShortAudio){
                    AudioShort audio = new AudioShort();
                    objID = addObjInMap(audio);
                }else{
                    AudioMedia audio = new AudioMedia();
                    objID = addObjInMap(audio);
                }
                if (receiver != null) receiver.close();
                return  objID;
            }
        };
        playAudio = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array audioInfo) {
                // The receiver is closed at the start, before any early return. Arguments are [id,
                // path, volume, loop, endCallback], with volume defaulting to 1 and loop to false.
                if(receiver != null) receiver.close();
                int len = audioInfo.length();
                int audioID = len > 0 ? getV8ArrInt(audioInfo,0) : -1;
                Object object = objMap.get(audioID);
                if(!(object instanceof Audio)) return;
                String resPath = len > 1 ? getV8ArrString(audioInfo,1) : "";
                float volume = len > 2 ? getV8ArrFloat(audioInfo,2) : 1f;
                boolean loop = len > 3 && getV8ArrBoolean(audioInfo, 3);
                // 设置循环模式和音量
                ((Audio) object).setVolume(volume);
                ((Audio) object).setLoop(loop);
                // 如果是音频流
                if(object instanceof AudioMedia){
                    // Only AudioMedia takes an end callback. It is also registered through
                    // GlobalData.addAudioTask, but only when a callback is given.
                    V8Function endCb = len > 4 ? getV8ArrV8Function(audioInfo,4) : null;
                    if(endCb != null) {
                        ((Audio) object).setCompleteCallback(endCb);
                        GlobalData.addAudioTask((Audio) object);
                    }
                }
                // 启动播放
                ((Audio) object).play(resPath);
            }
        };
        resumeAudio = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array audioID) {
                // Also resumes a Video ID, so this one call works for both kinds of media.
                String info = audioID.toString();
                String[] arr = info.split(",");
                if(arr.length > 0){
                    int id = parseInt(arr[0]);
                    Object object = objMap.get(id);
                    if(object instanceof Audio) ((Audio) object).resume();
                    else if(object instanceof Video) ((Video) object).resume();
                }
                if (receiver != null) receiver.close();
            }
        };
        pauseAudio = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array audioID) {
                // Also pauses a Video ID.
                String info = audioID.toString();
                String[] arr = info.split(",");
                if(arr.length > 0){
                    int id = parseInt(arr[0]);
                    Object object = objMap.get(id);
                    if(object instanceof Audio) ((Audio) object).pause();
                    else if(object instanceof Video) ((Video) object).pause();
                }
                if (receiver != null) receiver.close();
            }
        };
        stopAudio = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array audioID) {
                // Stops only Audio entries. Other IDs change nothing.
                String info = audioID.toString();
                String[] arr = info.split(",");
                Audio audio = null;
                if(arr.length > 0){
                    int id = parseInt(arr[0]);
                    Object object = objMap.get(id);
                    if(object instanceof Audio) audio = (Audio) object;
                }
                // A non-audio ID closes the receiver and returns here. Video cannot be
                // stopped through this call.
                if(audio == null) {
                    if (receiver != null) receiver.close();
                    return;
                }
                audio.stop();
                if (receiver != null) receiver.close();
            }
        };
        setAudioVolume = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // The volume defaults to 1 when missing. An empty field goes through parseFloat
                // and becomes 0.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                Audio audio = null;
                if(len > 0){
                    int id = parseInt(arr[0]);
                    Object object = objMap.get(id);
                    if(object instanceof Audio) audio = (Audio) object;
                }
                if(audio == null) {
                    if(receiver != null) receiver.close();
                    return;
                }
                float volume = 1;
                if(len > 1) volume = parseFloat(arr[1]);
                audio.setVolume(volume);
                if(receiver != null) receiver.close();
            }
        };
        // 视频相关操作
        // 创建视频显示对象
        salVideo = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [xStretch, callback, clickCallback, finishCallback]. The first two
                // callbacks go to setCallback and the last to setFinishCallBack.
                int len = parameters.length();
                boolean xStretch = len > 0 && getV8ArrBoolean(parameters,0);
                V8Function callBack = len > 1 ? getV8ArrV8Function(parameters,1) : null;
                V8Function clickCb = len > 2 ? getV8ArrV8Function(parameters,2) : null;
                V8Function playCb = len > 3 ? getV8ArrV8Function(parameters,3) : null;
                Video video = new Video(xStretch);
                video.setCallback(callBack,clickCb);
                video.setFinishCallBack(playCb);
                if(receiver != null) receiver.close();
                return addObjInMap(video);
            }
        };
        // 播放视频
        playVideo = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Fields are id, url, volume and loop. A url containing a comma would shift the
                // later fields, and loop is true only for the exact text "true".
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                String url = len > 1 ? (arr[1]) : "";
                float volume;
                try{
                    volume = len > 2 ? parseFloat(arr[2]) : 1f;
                }catch (Exception e){
                    volume = 1f;
                }
                boolean loop = len > 3 && (arr[3].equals("true"));
                SAL_playVideo(id,url,volume,loop);
                if(receiver != null) receiver.close();
            }
        };
        // 视频暂停播放
        pauseVideo = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Reads the ID as a typed int. Non-video IDs are ignored.
                int id = getV8ArrInt(parameters,0);
                Object object = objMap.get(id);
                if(object instanceof Video) ((Video) object).pause();
                if(receiver != null) receiver.close();
            }
        };
        // 视频恢复播放
        resumeVideo = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Reads the ID as a typed int. Non-video IDs are ignored.
                int id = getV8ArrInt(parameters,0);
                Object object = objMap.get(id);
                if(object instanceof Video) ((Video) object).resume();
                if(receiver != null) receiver.close();
            }
        };
        // 视频结束播放
        stopVideo = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Reads the ID as a typed int. Non-video IDs are ignored.
                int id = getV8ArrInt(parameters,0);
                Object object = objMap.get(id);
                if(object instanceof Video) ((Video) object).stop();
                if(receiver != null) receiver.close();
            }
        };
        // 视频音量设置
        setVideoVolume = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // The volume defaults to 1 when it is missing.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                float volume = 1;
                if(len > 1){
                    try{
                        volume = parseFloat(arr[1]);
                    }catch (Exception e){
                        volume = 1;
                    }
                }
                Object object = objMap.get(id);
                if(object instanceof Video) ((Video) object).setVolume(volume);
                if(receiver != null) receiver.close();
            }
        };
        // 设置视频循环
        setVideoLoop = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                // Loop is true only for the exact, case-sensitive text "true".
                boolean loop = len > 1 && arr[1].equals("true");
                Object object = objMap.get(id);
                if(object instanceof Video) ((Video) object).setLoop(loop);
                if(receiver != null) receiver.close();
            }
        };
        // 视频跳转
        videoSeekTo = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // The seek time is cut to an int and defaults to 0.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                int time = 0;
                if(len > 1){
                    try{
                        time = parseInt(arr[1]);
                    }catch (Exception e){
                    }
                }
                Object object = objMap.get(id);
                if(object instanceof Video) ((Video) object).seekTo(time);
                if(receiver != null) receiver.close();
            }
        };
        // 获取视频播放的进度
        getVideoTimeInfo = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Returns JSON text {"total":…,"cur":…} built by hand from the Video's getters, or
                // zeros for any non-video ID.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                Object object = objMap.get(id);
                StringBuffer format = new StringBuffer();
                // 获取当前视频的总时长和播放到当前的位置
                if(object instanceof Video){
                    format.append("{");
                    format.append("\"total\":");
                    format.append(((Video) object).getTotalTime());
                    format.append(",");
                    format.append("\"cur\":");
                    format.append(((Video) object).getCurTime());
                    format.append("}");
                }else{
                    format.append("{\"total\":0,\"cur\":0}");
                }
                if(receiver != null) receiver.close();
                return format.toString();
            }
        };
    }
    // 初始化定时器相关函数
    private void initTimerFunction() {
        // 设置定时器函数
        setTimeout = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [callback, delay]. Without a callback no timer is made and -1 is
                // returned.
                int len = parameters.length();

                V8Function cb = null;
                if (len > 0) cb = getV8ArrV8Function(parameters, 0);
                // The delay defaults to 1000 when no second argument is given. A non-numeric
                // second argument reads as 0. A delay under 1 ms becomes 1 ms (the next frame),
                // because JSTimer treats a zero delay as finished.
                int time = 1000;
                if (len > 1) time = Math.max(1, getV8ArrInt(parameters, 1));

                int id = -1;
                if (cb != null) {
                    // A one-shot timer passes the delay as the second createTimer argument and -1
                    // as the third, while setInterval passes 0 and the period.
                    JSTimer timer = GlobalData.createTimer(cb, time, -1);
                    id = addObjInMap(timer);
                }

                if(receiver != null) receiver.close();
                return id;
            }
        };
        // 设置循环函数
        setInterval = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Same argument layout as setTimeout, and -1 comes back without a callback.
                int len = parameters.length();

                V8Function cb = null;
                if (len > 0) cb = getV8ArrV8Function(parameters, 0);
                int time = 1000;
                // As above: a period under 1 ms becomes 1 ms, so the interval fires every frame.
                if (len > 1) time = Math.max(1, getV8ArrInt(parameters, 1));
                int id = -1;
                if (cb != null) {
                    JSTimer t = GlobalData.createTimer(cb, 0, time);
                    id = addObjInMap(t);
                }

                if(receiver != null) receiver.close();
                return id;
            }
        };
        // Bound to both SAL_clearTimeout and SAL_clearInterval. Only JSTimer entries are destroyed
        // and removed, and other IDs are ignored.
        clearTimer = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                int id = -1;
                int len = parameters.length();
                if (len > 0) {
                    id = getV8ArrInt(parameters, 0);
                }
                Object object = objMap.get(id);
                if (object instanceof JSTimer) {
                    JSTimer timer = (JSTimer) object;
                    GlobalData.destroyTimer(timer);
                    objMap.remove(id);
                }
                if (receiver != null) receiver.close();
            }
        };
    }

    private JavaVoidCallback addUploadLog;
    private JavaVoidCallback showLog;
    private JavaVoidCallback alert;
    private JavaVoidCallback preLoad;
    private JavaVoidCallback openWebView;
    private JavaVoidCallback manualGC;
    private JavaVoidCallback share;
    private JavaVoidCallback openShareMenu;
    private JavaCallback showADVideo;
    private JavaVoidCallback recordScreen;
    private JavaVoidCallback getCurrency;
    private JavaVoidCallback recharge;
    private JavaVoidCallback login;
    private JavaCallback isLogin;
    private JavaVoidCallback checkSession;
    private JavaVoidCallback payMoney;
    private JavaCallback getUserData;
    private JavaCallback getGameInfo;
    private JavaCallback getProtocol;
    private JavaVoidCallback exitGame;
    private JavaVoidCallback openGameInfo;
    private JavaCallback getScreenState;
    private JavaVoidCallback exitOrFullScreen;
    private JavaCallback checkSRCPreloaded;
    private JavaVoidCallback interrupt;
    private JavaCallback localToGlobal;
    private JavaVoidCallback callInput;
    private JavaCallback getSign;
    private JavaVoidCallback collect;
    private JavaVoidCallback sendMessage;
    private void initOtherFunction() {
        // 输出普通日志
        showLog = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array code) {
                // Prints the first argument. A missing or non-text value prints an empty line
                // after the prefix.
                int len = code.length();
                String logInfo = "";
                if (len > 0) logInfo = getV8ArrString(code, 0);
                SAL_log(logInfo);
                if (receiver != null) receiver.close();
            }
        };
        // 输出错误警告
        alert = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array text) {
                // Prints and saves the first argument through SAL_alert.
                int len = text.length();
                String outPut = "";
                if (len > 0) outPut = getV8ArrString(text, 0);
                SAL_alert(outPut);
                if (receiver != null) receiver.close();
            }
        };
        // 添加需要上传的日志文件
        addUploadLog = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array filePaths) {
                // Not supported: prints the name only.
                printNotSupported("SAL_addUploadLog");
                if (receiver != null) receiver.close();
            }
        };
        // 预加载函数
        preLoad = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [canvasID, files, callback, (unused), multiThread], so index 3 is
                // skipped. The file array is closed after SAL_preload has copied its names.
                int len = parameters.length();
                int context = len > 0 ? getV8ArrInt(parameters,0) : -1;
                V8Array resArr = null;
                if(len > 1) resArr = getV8ArrV8Array(parameters, 1);
                V8Function resCb = null;
                if (len > 2) resCb = getV8ArrV8Function(parameters, 2);
                boolean minPreLoad = false;
                if(len > 4) minPreLoad = getV8ArrBoolean(parameters,4);
                SAL_preload(context,resArr, resCb,minPreLoad);
                if(resArr != null) resArr.close();
                if(receiver != null) receiver.close();
            }
        };
        // 中断处理
        interrupt = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Bound as SAL_setVisibleChangeListener. A missing callback passes null to
                // GlobalData.setInterrupt.
                V8Function cb = null;
                if(parameters.length() > 0) cb = getV8ArrV8Function(parameters, 0);
                GlobalData.setInterrupt(cb);
                if(receiver != null) receiver.close();
            }
        };
        // 将本地坐标映射到全局坐标
        localToGlobal = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Not supported: logs and returns null.
                printNotSupported("SAL_localToGlobal");
                if(receiver != null) receiver.close();
                return null;
            }
        };
        // 打开WebView
        openWebView = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [url, callback]. With a callback, the platform's JSON result
                // passes its "_result_" flag and the JSON itself to
                // GlobalData.setActivityCallback.
                int len = parameters.length();

                String url = len > 0 ? getV8ArrString(parameters, 0) : "";
                V8Function cb = len > 1 ? getV8ArrV8Function(parameters, 1) : null;
                InteractCallback interactCallback = null;
                if (cb != null) {
                    final V8Function purchase = cb;
                    interactCallback = new InteractCallback() {
                        @Override
                        public void callback(JSONObject jsonObject) {
                            boolean result = jsonObject.optBoolean("_result_");
                            GlobalData.setActivityCallback(purchase, result,jsonObject);
                        }
                    };
                }
                funcObj.SAL_openWebView(url, interactCallback);
                if(receiver != null) receiver.close();
            }
        };
        // 手动处理GC
        manualGC = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // The canvas ID defaults to -1 and the level to 2, and both go to SAL_manualGC.
                int len = parameters.length();
                int canvasID = len > 0 ? getV8ArrInt(parameters,0) : -1;
                int level = len > 1 ? getV8ArrInt(parameters,1) : 2;
                SAL_manualGC(canvasID,level);
                if(receiver != null) receiver.close();
            }
        };
        // 厂商分享
        share = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [title, imageUrl, callback]. The callback always receives false as
                // its result flag.
                if (funcObj != null) {
                    int len = parameters.length();

                    String title = len > 0 ? getV8ArrString(parameters, 0) : "";
                    String imageUrl = len > 1 ? getV8ArrString(parameters, 1) : "";
                    V8Function cb = len > 2 ? getV8ArrV8Function(parameters, 2) : null;
                    InteractCallback interactCallback = null;
                    if (cb != null) {
                        final V8Function purchase = cb;
                        interactCallback = new InteractCallback() {
                            @Override
                            public void callback(JSONObject jsonObject) {
                                GlobalData.setActivityCallback(purchase, false,jsonObject);
                            }
                        };
                    }
                    funcObj.SAL_share(title, imageUrl, interactCallback);
                }
                if(receiver != null) receiver.close();
            }
        };
        // 展开分享菜单
        openShareMenu = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Not supported: logs and closes.
                printNotSupported("SAL_openShareMenu");
                if(receiver != null) receiver.close();
            }
        };
        // 播放广告视频
        showADVideo = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [finish callback, cancel callback, ad key]. Returns the text from
                // SAL_showAD.
                int len = parameters.length();
                V8Function finishCB = len > 0 ? getV8ArrV8Function(parameters, 0) : null;
                V8Function cancelCb = len > 1 ? getV8ArrV8Function(parameters, 1) : null;
                String adKey = len > 2 ? getV8ArrString(parameters, 2) : "";
                String b = SAL_showAD(finishCB, cancelCb, adKey);
                if(receiver != null) receiver.close();
                return b;
            }
        };
        // 录屏
        recordScreen = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Not supported: logs the name.
                printNotSupported("SAL_Recorder");
                if(receiver != null) receiver.close();
            }
        };
        // 获取虚拟货币
        getCurrency = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Not supported: logs the name.
                printNotSupported("SAL_getCurrency");
                if(receiver != null) receiver.close();
            }
        };
        // 充值
        recharge = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Forwards to the handler only when one is set.
                if (funcObj != null) funcObj.SAL_recharge();
                if(receiver != null) receiver.close();
            }
        };
        // 登录
        login = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // The optional first-argument callback always receives false as its result flag.
                if (funcObj != null) {
                    int len = parameters.length();
                    V8Function fun = null;
                    if (len > 0) fun = getV8ArrV8Function(parameters, 0);
                    InteractCallback cb = null;
                    if (fun != null) {
                        final V8Function func = fun;
                        cb = new InteractCallback() {
                            @Override
                            public void callback(JSONObject jsonObject) {
                                GlobalData.setActivityCallback(func, false,jsonObject);
                            }
                        };
                    }
                    funcObj.SAL_Login(cb);
                }
                if(receiver != null) receiver.close();
            }
        };
        // 查看在线情况
        isLogin = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Not supported: always returns false.
                printNotSupported("SAL_isLogin");
                if(receiver != null) receiver.close();
                return false;
            }
        };
        // 检查SessionID
        checkSession = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Not supported: logs the name.
                printNotSupported("SAL_checkSession");
                if(receiver != null) receiver.close();
            }
        };
        // 支付接口
        payMoney = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [productID, item JSON text, images object, (unused), callback].
                // Item text that does not parse leaves info null, and the images are then skipped.
                if (funcObj != null) {
                    int len = parameters.length();

                    int id = len > 0 ? getV8ArrInt(parameters, 0) : 0;

                    JSONObject info = null;
                    if (len > 1) {
                        String stringInfo = getV8ArrString(parameters, 1);
                        try {
                            info = new JSONObject(stringInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("no item info!");
                        }
                    }
                    if(len > 2 && info != null){
                        V8Object allImageInfo = parameters.getObject(2);
                        if(allImageInfo != null){
                            // Each key of the images object names a local path. That file is read
                            // as a bitmap, encoded to base64 at quality 100 and stored in info
                            // under the same key.
                            int index = 0;
                            String[] objList = allImageInfo.getKeys();
                            String base64Str = "";
                            // 获取每一个图片
                            while(index < objList.length){
                                String key = objList[index];
                                // 获取当前的客户端返回路径
                                String resultPath = allImageInfo.getString(key);
                                // 文件转换完整数据再保存
                                Bitmap bitmap = FileUtil.getInstance().getBitmap(resultPath,false);
                                if(bitmap != null) base64Str = FileUtil.getInstance().convertBitmapToBase64(bitmap,100);
                                try{
                                    info.put(key,base64Str);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    System.out.println("image convert error: " + index);
                                }
                                index++;
                            }
                            allImageInfo.close();
                        }
                    }
                    V8Function fun = null;
                    if (len > 4) fun = getV8ArrV8Function(parameters, 4);

                    InteractCallback cb = null;
                    if (fun != null) {
                        final V8Function func = fun;
                        cb = new InteractCallback() {
                            @Override
                            public void callback(JSONObject jsonObject) {
                                // A null reply gives false, and otherwise "_result_" is passed
                                // along with the JSON.
                                boolean result = jsonObject != null && jsonObject.optBoolean("_result_");
                                GlobalData.setActivityCallback(func, result,jsonObject);
                            }
                        };
                    }
                    funcObj.SAL_payMoney(id, info, cb);
                }
                if(receiver != null) receiver.close();
            }
        };
        // 获取用户信息
        getUserData = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Copies the handler's user JSON into a new script object, which stays empty when
                // there is no handler.
                V8Object userData = new V8Object(receiver.getRuntime());
                if (funcObj != null) {
                    GlobalData.jsonToV8Obj(userData, funcObj.SAL_getUserData());
                }
                if(receiver != null) receiver.close();
                return userData;
            }
        };
        // 获取游戏相关信息（不同于支付相关）
        getGameInfo = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Same as getUserData, but filled from SAL_getGameInfo.
                V8Object gameInfo = new V8Object(receiver.getRuntime());
                if (funcObj != null) {
                    GlobalData.jsonToV8Obj(gameInfo, funcObj.SAL_getGameInfo());
                }
                if(receiver != null) receiver.close();
                return gameInfo;
            }
        };
        // 获取HTTP协议
        getProtocol = new JavaCallback() {
            @Override
            public Object invoke(V8Object v8Object, V8Array v8Array) {
                // Returns NetworkClient's protocol text.
                if(v8Object != null) v8Object.close();
                return NetworkClient.getInstance().getProtocol();
            }
        };
        // 游戏退出
        exitGame = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Runs only when a handler is set.
                if (funcObj != null) funcObj.SAL_exit();
                if(receiver != null) receiver.close();
            }
        };
        // 打开游戏信息
        openGameInfo = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Bound as SAL_openMenu. The optional callback always receives false as its result
                // flag.
                if (funcObj != null) {
                    int len = parameters.length();

                    V8Function fun = null;
                    if (len > 0) fun = getV8ArrV8Function(parameters, 0);

                    InteractCallback cb = null;
                    if (fun != null) {
                        final V8Function func = fun;
                        cb = new InteractCallback() {
                            @Override
                            public void callback(JSONObject jsonObject) {
                                GlobalData.setActivityCallback(func, false,jsonObject);
                            }
                        };
                    }
                    funcObj.SAL_openMenu(cb);
                }
                if(receiver != null) receiver.close();
            }
        };
        // 获取游戏的屏幕状态
        getScreenState = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Not supported: always returns 1.
                printNotSupported("SAL_getScreenState");
                if(receiver != null) receiver.close();
                return 1;
            }
        };
        // 进行游戏的退出或者全屏
        exitOrFullScreen = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                printNotSupported("SAL_exitOrFullScreen");
                if(receiver != null) receiver.close();
            }
        };
        // 检查资源是否加载完成
        checkSRCPreloaded = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Fields are canvasID and url. The result is false only when the ID is a canvas,
                // the url is non-empty and FileUtil reports it is not downloaded yet, and in every
                // other case it is true.
                String info = parameters.toString();
                String[] arr = info.split(",");
                int len = arr.length;
                int id = len > 0 ? parseInt(arr[0]) : -1;
                String url = len > 1 ? arr[1] : "";
                // 必须在判断object的合理性情况下来做校验
                boolean result =  false;
                if(!(objMap.get(id) instanceof CommonCanvas) || url.length() <= 0 || FileUtil.getInstance().checkResDownloaded(url)) result = true;
                if(receiver != null) receiver.close();
                return result;
            }
        };
        collect = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Arguments are [text, callback]. The callback always receives false as its result
                // flag.
                int len = parameters.length();
                String result = "";
                if(len > 0) result = getV8ArrString(parameters,0);
                V8Function cb = null;
                if(len > 1) cb = getV8ArrV8Function(parameters,1);
                InteractCallback interactCallback = null;
                if(cb != null) {
                    V8Function func = cb;
                    interactCallback = new InteractCallback() {
                        @Override
                        public void callback(JSONObject jsonObject) {
                            GlobalData.setActivityCallback(func, false,jsonObject);
                        }
                    };
                }
                funcObj.SAL_collect(result,interactCallback);
                if(receiver != null) receiver.close();
            }
        };
        sendMessage = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Same shape as collect, forwarded to SAL_sendMessage.
                int len = parameters.length();
                String result = "";
                if(len > 0) result = getV8ArrString(parameters,0);
                V8Function cb = null;
                if(len > 1) cb = getV8ArrV8Function(parameters,1);
                InteractCallback interactCallback = null;
                if(cb != null) {
                    V8Function func = cb;
                    interactCallback = new InteractCallback() {
                        @Override
                        public void callback(JSONObject jsonObject) {
                            GlobalData.setActivityCallback(func, false,jsonObject);
                        }
                    };
                }
                funcObj.SAL_sendMessage(result,interactCallback);
                if(receiver != null) receiver.close();
            }
        };
        callInput = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Each key of the first argument is copied into a JSON object as text, and values
                // that are neither strings nor numbers become "". The callback at index 1 always
                // receives false.
                int len = parameters.length();
                JSONObject info = new JSONObject();
                if(len > 0){
                    V8Object createV8Obj = getV8ArrV8Object(parameters,0);
                    String[] objList = createV8Obj.getKeys();
                    if(objList != null){
                        for(int a = 0;a < objList.length;a ++){
                            try{
                                String keyStr = objList[a];
                                info.put(keyStr,getV8ObjString(createV8Obj,keyStr));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    createV8Obj.close();
                }
                // 获取回调
                V8Function cb = null;
                if(len > 1) cb = getV8ArrV8Function(parameters,1);
                InteractCallback interactCallback = null;
                if(cb != null) {
                    V8Function func = cb;
                    interactCallback = new InteractCallback() {
                        @Override
                        public void callback(JSONObject jsonObject) {
                            GlobalData.setActivityCallback(func, false,jsonObject);
                        }
                    };
                }
                funcObj.SAL_callInput(info,interactCallback);
                if(receiver != null) receiver.close();
            }
        };
        getSign = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Returns the handler's signature for the message at once, without a callback.
                int len = parameters.length();
                String message = len > 0 ? getV8ArrString(parameters,0) : "";
                if(receiver != null) receiver.close();
                return funcObj.SAL_getSign(message);
            }
        };
    }

    /**
     * 将SAL方法注册到V8中
     */
    private void registerSALFunction() {
        // Binds each callback to its global script name, so every field must already be filled by
        // initFunction. Some script names differ from the field names: interrupt is
        // SAL_setVisibleChangeListener, setPropertiesByList is SAL_setElementListInfo,
        // openGameInfo is SAL_openMenu, and clearTimer is bound twice.
        v8.registerJavaMethod(openDebugger,"SAL_openDebugger");
        v8.registerJavaMethod(setFPS,"SAL_setFPS");
        v8.registerJavaMethod(globalUpdate,"SAL_globalUpdate");
        v8.registerJavaMethod(getCanvas,"SAL_getCanvas");
        v8.registerJavaMethod(setCanvas,"SAL_setCanvas");
        v8.registerJavaMethod(setBitmapFont,"SAL_setBitmapFont");
        v8.registerJavaMethod(getCapture,"SAL_getCapture");
        v8.registerJavaMethod(switchFont,"SAL_switchFont");
        v8.registerJavaMethod(toolFunc,"SAL_toolFunc");

        v8.registerJavaMethod(salAnimation,"SALAnimation");
        v8.registerJavaMethod(salColor,"SALColor");
        v8.registerJavaMethod(salSprite,"SALSprite");
        v8.registerJavaMethod(salTexture,"SALTexture");
        v8.registerJavaMethod(salButton,"SALButton");
        v8.registerJavaMethod(salGraphic,"SALGraphic");
        v8.registerJavaMethod(salWeather,"SALWeather");
        v8.registerJavaMethod(salText,"SALText");
        v8.registerJavaMethod(salContainer,"SALContainer");
        v8.registerJavaMethod(salShowContainer,"SALShowContainer");
        v8.registerJavaMethod(salAction,"SALAction");
        v8.registerJavaMethod(salSpine,"SALSpine");
        v8.registerJavaMethod(salGifObject,"SALGifObject");

        v8.registerJavaMethod(addElement,"SAL_addElement");
        v8.registerJavaMethod(setElementIndex,"SAL_setElementIndex");
        v8.registerJavaMethod(removeElement,"SAL_removeElement");
        v8.registerJavaMethod(setPosition,"SAL_setPosition");
        v8.registerJavaMethod(setRotate,"SAL_setRotate");
        v8.registerJavaMethod(resetElement,"SAL_resetElement");
        v8.registerJavaMethod(runAction,"SAL_runAction");

        v8.registerJavaMethod(getElementPosX,"SAL_getElementPosX");
        v8.registerJavaMethod(getElementPosY,"SAL_getElementPosY");
        v8.registerJavaMethod(getElementWidth,"SAL_getElementWidth");
        v8.registerJavaMethod(getElementHeight,"SAL_getElementHeight");
        v8.registerJavaMethod(getElementCurWidth,"SAL_getElementCurWidth");
        v8.registerJavaMethod(getElementCurHeight,"SAL_getElementCurHeight");
        v8.registerJavaMethod(getElementInfo,"SAL_getElementInfo");

        v8.registerJavaMethod(ninePartDivide,"SAL_ninePartDivide");
        v8.registerJavaMethod(destroyElement,"SAL_destroyElement");
        v8.registerJavaMethod(setTextColor,"SAL_setTextColor");
        v8.registerJavaMethod(setElementClip, "SAL_setElementClip");
        v8.registerJavaMethod(resetElementClip, "SAL_resetElementClip");
        v8.registerJavaMethod(setElementMirrorType, "SAL_setElementMirrorType");
        v8.registerJavaMethod(setElementAnchor, "SAL_setElementAnchor");
        v8.registerJavaMethod(setElementVisible, "SAL_setElementVisible");
        v8.registerJavaMethod(setContainerOffset, "SAL_setContainerOffset");
        v8.registerJavaMethod(setElementSize, "SAL_setElementSize");
        v8.registerJavaMethod(setElementScale, "SAL_setElementScale");
        v8.registerJavaMethod(setElementOpacity, "SAL_setElementOpacity");
        v8.registerJavaMethod(setTextFont, "SAL_setTextFont");
        v8.registerJavaMethod(setTextStyle, "SAL_setTextStyle");
        v8.registerJavaMethod(getTextSize,"SAL_getTextSize");
        v8.registerJavaMethod(setTextFontSize, "SAL_setTextFontSize");
        v8.registerJavaMethod(stopElementAction, "SAL_stopElementAction");
        v8.registerJavaMethod(getElementCount, "SAL_getElementCount");
        v8.registerJavaMethod(getContainerSize, "SAL_getContainerSize");
        v8.registerJavaMethod(setTransparencyFiltering,"SAL_setTransparencyFiltering");
        v8.registerJavaMethod(setMask,"SAL_setMask");
        v8.registerJavaMethod(setElementMouseEnable,"SAL_setElementMouseEnable");
        v8.registerJavaMethod(setElementBlockTouch,"SAL_setElementBlockTouch");
        v8.registerJavaMethod(setAnimationPlay,"SAL_setAnimationPlay");
        v8.registerJavaMethod(setElementViewport,"SAL_setElementViewport");
        v8.registerJavaMethod(setPropertiesByList,"SAL_setElementListInfo");

        v8.registerJavaMethod(addClick,"SAL_addClick");
        v8.registerJavaMethod(addTouchDown, "SAL_addTouchDown");
        v8.registerJavaMethod(addTouchUp, "SAL_addTouchUp");
        v8.registerJavaMethod(addTouchCancel,"SAL_addTouchCancel");
        v8.registerJavaMethod(addTouchMove,"SAL_addTouchMove");
        v8.registerJavaMethod(removeClick,"SAL_removeClick");
        v8.registerJavaMethod(removeTouchDown, "SAL_removeTouchDown");
        v8.registerJavaMethod(removeTouchUp, "SAL_removeTouchUp");
        v8.registerJavaMethod(removeTouchCancel,"SAL_removeTouchCancel");
        v8.registerJavaMethod(removeTouchMove,"SAL_removeTouchMove");
        v8.registerJavaMethod(addTouchEnter, "SAL_addTouchEnter");
        v8.registerJavaMethod(removeTouchEnter, "SAL_removeTouchEnter");

        v8.registerJavaMethod(clearStorage, "SAL_clearStorage");
        v8.registerJavaMethod(setStorage, "SAL_setStorage");
        v8.registerJavaMethod(getStorage, "SAL_getStorage");
        v8.registerJavaMethod(removeStorage, "SAL_removeStorage");
        v8.registerJavaMethod(getStorageInfo, "SAL_getStorageInfo");

        v8.registerJavaMethod(request, "SAL_request");
        v8.registerJavaMethod(uploadImage,"SAL_uploadImage");
        v8.registerJavaMethod(salAudio,"SALAudio");
        v8.registerJavaMethod(playAudio,"SAL_playAudio");
        v8.registerJavaMethod(resumeAudio,"SAL_resumeAudio");
        v8.registerJavaMethod(pauseAudio,"SAL_pauseAudio");
        v8.registerJavaMethod(stopAudio,"SAL_stopAudio");
        v8.registerJavaMethod(setAudioVolume,"SAL_setAudioVolume");
        v8.registerJavaMethod(salVideo,"SALVideo");
        v8.registerJavaMethod(playVideo,"SAL_playVideo");
        v8.registerJavaMethod(pauseVideo,"SAL_pauseVideo");
        v8.registerJavaMethod(resumeVideo,"SAL_resumeVideo");
        v8.registerJavaMethod(stopVideo,"SAL_stopVideo");
        v8.registerJavaMethod(setVideoVolume,"SAL_setVideoVolume");
        v8.registerJavaMethod(setVideoLoop,"SAL_setVideoLoop");
        v8.registerJavaMethod(videoSeekTo,"SAL_videoSeekTo");
        v8.registerJavaMethod(getVideoTimeInfo,"SAL_getVideoTimeInfo");

        v8.registerJavaMethod(setTimeout, "SAL_setTimeout");
        v8.registerJavaMethod(setInterval, "SAL_setInterval");
        v8.registerJavaMethod(clearTimer, "SAL_clearTimeout");
        v8.registerJavaMethod(clearTimer, "SAL_clearInterval");

        v8.registerJavaMethod(showLog, "SAL_log");
        v8.registerJavaMethod(alert, "SAL_alert");
        v8.registerJavaMethod(addUploadLog, "SAL_addUploadLog");
        v8.registerJavaMethod(preLoad, "SAL_preload");
        v8.registerJavaMethod(interrupt,"SAL_setVisibleChangeListener");
        v8.registerJavaMethod(localToGlobal,"SAL_localToGlobal");
        v8.registerJavaMethod(openWebView, "SAL_openWebView");
        v8.registerJavaMethod(manualGC, "SAL_manualGC");

        v8.registerJavaMethod(share, "SAL_share");
        v8.registerJavaMethod(openShareMenu, "SAL_openShareMenu");
        v8.registerJavaMethod(showADVideo, "SAL_showADVideo");
        v8.registerJavaMethod(recordScreen, "SAL_Recorder");
        v8.registerJavaMethod(getCurrency, "SAL_getCurrency");
        v8.registerJavaMethod(recharge, "SAL_recharge");
        v8.registerJavaMethod(login, "SAL_Login");
        v8.registerJavaMethod(isLogin, "SAL_isLogin");
        v8.registerJavaMethod(checkSession,"SAL_checkSession");
        v8.registerJavaMethod(payMoney, "SAL_payMoney");
        v8.registerJavaMethod(getUserData, "SAL_getUserData");
        v8.registerJavaMethod(getGameInfo,"SAL_getGameInfo");
        v8.registerJavaMethod(getProtocol,"SAL_getHTTPProtocol");
        v8.registerJavaMethod(exitGame, "SAL_exit");
        v8.registerJavaMethod(openGameInfo, "SAL_openMenu");
        v8.registerJavaMethod(getScreenState,"SAL_getScreenState");
        v8.registerJavaMethod(exitOrFullScreen,"SAL_exitOrFullScreen");
        v8.registerJavaMethod(checkSRCPreloaded,"SAL_checkSRCPreloaded");
        v8.registerJavaMethod(collect,"SAL_collect");
        v8.registerJavaMethod(sendMessage,"SAL_sendMessage");
        v8.registerJavaMethod(callInput,"SAL_callInput");
        v8.registerJavaMethod(getSign,"SAL_getSign");
    }

    private void release() {
        // Only Audio entries get destroy(). Every other entry is just dropped when the map is
        // cleared.
        for(Integer key : objMap.keySet()){
            Object object = objMap.get(key);
            if(object instanceof Audio){
                ((Audio) object).destroy();
            }
        }
        objMap.clear();
        // IDs start again from 0, so script IDs from before release may point at new objects.
        curObjID = 0;
        funcObj = null;
    }
    // 递归清理Map标注的数据
    private void removeAllElementInMap(Container container){
        // Depth first: a nested container's descendants are removed before its own ID. The
        // container passed in is not removed here, because SAL_destroyElement removes it.
        List<BaseObject> objList = container.getElementList();
        int num = objList == null ? 0 : objList.size();
        for(int a = 0;a < num;a ++){
            BaseObject object = container.getElement(a);
            if(object == null) continue;
            if(object instanceof Container){
                removeAllElementInMap((Container) object);
            }
            objMap.remove(object.ID);
        }
    }

    // 移除触摸事件通用函数
    private void removeTouchEvent(V8Array info, TouchTypeEnum tte) {
        // Arguments are [elementID, callback]. Without a callback, or with an unknown element,
        // nothing is removed.
        int len = info.length();
        int elementID = -1;
        if (len > 0) elementID = getV8ArrInt(info, 0);
        V8Function cb = null;
        if (len > 1) cb = getV8ArrV8Function(info, 1);
        if(cb == null) return;
        Object object = objMap.get(elementID);
        if(!(object instanceof BaseObject)) return;
        ((BaseObject) object).removeTouchEvent(tte,cb);
    }
    // 根据元素信息修改对应的对象
    private void setElementInfo(int id,JSONObject info){
        // Fields are opacity, x, y, scaleX, scaleY, width, height, angle, centerX and centerY,
        // each applied only when present. A missing x or y falls back to getOriginalInfo(), not to
        // the current position, so {"x":10} sets y to its original value.
        if(info == null) return;
        Object object = objMap.get(id);
        if(!(object instanceof BaseObject)) return;
        BaseObject originObj = (BaseObject) object;
        // 重设透明度
        if(info.has("opacity")){
            originObj.setOpacity((float)info.optDouble("opacity"));
        }
        // 首先获取原始信息，然后调整
        BaseInfo originInfo = originObj.getOriginalInfo();
        if(info.has("x") || info.has("y")) originObj.setPosition((float)info.optDouble("x",originInfo.x),(float)info.optDouble("y",originInfo.y));
        if(info.has("scaleX") || info.has("scaleY")) originObj.setZoom((float)info.optDouble("scaleX",originInfo.zoomX),(float)info.optDouble("scaleY",originInfo.zoomY));
        // Setting only one size field sets the other to 0.
        if(info.has("width") || info.has("height")) originObj.setSize(info.optInt("width",0),info.optInt("height",0));
        // The rotation centre defaults to 0.5 on both axes.
        if(info.has("angle")) originObj.setRotate(info.optInt("angle"),(float) info.optDouble("centerX",0.5f),(float) info.optDouble("centerY",0.5f));
    }
    // 设置图形的相关信息
    private void setGraphicInfo(Graphic graphic, int type, V8Array coordinates, int color) {
        // Values are read as ints even where float arrays are built, so 1.5 becomes 1. Lists too
        // short for their type, and unknown types, leave the Graphic unchanged.
        int len = coordinates.length();
        switch (type) {
            case 0: {
                // 矩形
                if (len < 4) break;
                // A rectangle is [x, y, width, height].
                graphic.setPosition(getV8ArrInt(coordinates, 0), getV8ArrInt(coordinates, 1));
                graphic.setRectInfo(getV8ArrInt(coordinates, 2), getV8ArrInt(coordinates, 3), color);
                break;
            }
            case 1: {
                // 三角形
                if (len < 6) break;
                // A triangle needs at least six values, and every value given is passed on.
                float[] cor = new float[len];
                for (int a = 0; a < len; a++) {
                    cor[a] = getV8ArrInt(coordinates, a);
                }
                graphic.setTriangleInfo(cor, color);
                break;
            }
            case 2: {
                // 扇形
                if (len < 3) break;
                // A pie is [x, y, radius, start, end]. The angles are read only when there are
                // five values and otherwise default to 0 and 360, so a fourth value on its own is
                // ignored.
                graphic.setPosition(getV8ArrInt(coordinates, 0), getV8ArrInt(coordinates, 1));
                int radius = getV8ArrInt(coordinates, 2);
                int start = 0;
                int endAngle = 360;
                if (coordinates.length() > 4) {
                    start = getV8ArrInt(coordinates, 3);
                    endAngle = getV8ArrInt(coordinates, 4);
                }
                graphic.setPieInfo(radius, start, endAngle, color);
                break;
            }
            case 3: {
                // 线段
                if (len < 2) break;
                // Lines need at least two values, and all the values are passed on.
                float[] cor = new float[len];
                for (int a = 0; a < len; a++) {
                    cor[a] = getV8ArrInt(coordinates, a);
                }
                graphic.setLinesInfo(cor, color);
                break;
            }
            case 4: {
                // 圆角矩形
                if (len < 4) break;
                int[] cor = new int[len];
                for (int a = 0; a < len; a++) {
                    cor[a] = getV8ArrInt(coordinates, a);
                }
                graphic.setPosition(cor[0], cor[1]);
                // A fifth value turns the rectangle into a rounded one, and otherwise a plain
                // rectangle is drawn.
                if (len > 4)
                    graphic.setRoundRectInfo(cor[2], cor[3], cor[4], 0, color);
                else graphic.setRectInfo(cor[2], cor[3], color);
                break;
            }
        }
    }
    // 将js对象，转换为单层次数据，用于传递在SDK
    private void v8ToHashMap(HashMap<String, String> headerMap, V8Object header) {
        // Flattens one level only. Booleans and numbers become text, for example "true", "3" or
        // "2.5", strings are copied, and nested objects, arrays and null become "". Keys already
        // in the map are overwritten.
        if (header == null || header.isUndefined()) return;
        // 往裸HashMap中插入对象即可
        String[] keys = header.getKeys();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            Object val = header.get(key);
            tempValue = val;
            String str = "";
            if (tempValue instanceof Boolean || tempValue instanceof Double || tempValue instanceof Integer) {
                str = tempValue + "";
            } else if (tempValue instanceof String) {
                str = (String) tempValue;
            }
            headerMap.put(key, str);
        }
    }

    private int parseInt(String v){
        // Integer fields arrive as text and are parsed as a double, which holds every int exactly
        // (a float would round colours such as 0x80FF00FF), then truncate toward zero. For
        // example, "3.7" gives 3, "-3.7" gives -3 and "1e3" gives 1000. Empty, null or unparsable
        // text gives 0, so an ID read this way falls back to 0, not to -1.
        if(v != null && v.length() > 0){
            try{
                return (int) Double.parseDouble(v);
            }catch (Exception e){
                System.out.println("sal error param type, int: " + v);
            }
        }
        return 0;
    }

    /**
     * Text that does not parse is logged and gives 0, as empty text does. So the callbacks'
     * defaults, such as scale 1, apply only when a field is missing, not when it is empty.
     */
    private float parseFloat(String v){
        if(v != null && v.length() > 0){
            try{
                return Float.parseFloat(v);
            }catch (Exception e){
                System.out.println("sal error param type, float: " + v);
            }
        }
        return 0f;
    }

    /**
     * Boolean.parseBoolean accepts "true" in any case, so "TRUE" gives true while "1" and "yes"
     * give false.
     */
    private boolean parseBoolean(String v){
        if(v != null && v.length() > 0){
            try{
                return Boolean.parseBoolean(v);
            }catch (Exception e){
                System.out.println("sal error param type, boolean: " + v);
            }
        }
        return false;
    }

    /**
     * 打印不支持的方法名
     * @param text 方法名
     */
    private void printNotSupported(String text) {
        // Used by every unsupported script function, so all of them log the same way.
        System.out.println("SAL not supported function: " + text);
    }

    /**
     * 创建一个function
     *
     * @param str function的主体
     * @param id 函数的名称
     *
     * @return 返回创建成功的对象
     */
    public V8Function createV8Function(String str, String id) {
        // Runs the script first so that it can define the global function, then fetches it by
        // name. The result is null if the name does not hold a function.
        v8.executeVoidScript(str);
        return getV8Function(id);
    }

    // 对外提供方法

    /**
     * 销毁sal对象
     */
    public void destroy() {
        // Releases the map first, then clears the singleton, then the native side. The runtime and
        // GlobalData.callBackParamNull are not touched here.
        release();
        instance = null;
        // 清理cpp侧对象
        CppTool.destroy();
    }

    /**
     * 获取方法
     *
     * @param id 获取方法的id
     *
     * @return 返回对应的方法
     */
    public V8Function getV8Function(String id) {
        // Returns the handle for a global function, or null when the name holds something else.
        Object object = v8.get(id);
        if (object instanceof V8Function) return (V8Function) object;
        return null;
    }

    /**
     * 初始化
     *
     * @param v8 JS引擎对象，另外很多js传参使用的是单例对象callBackParamNull来传递null变量
     */
    public void init(V8 v8) {
        // The runtime must be stored before initFunction, because toolFunc and SAL_request create
        // arrays on it and read from it. callBackParamNull is the shared empty argument array the
        // callbacks pass when they have nothing to send.
        this.v8 = v8;
        // 保证空参数使用的安全性
        GlobalData.callBackParamNull = new V8Array(v8);
        initFunction();
        registerSALFunction();
        GlobalData.stopEngine = false;
        CppTool.init();
    }

    /**
     * 通过交互对象发送一个信息
     * @param info      信息内容
     */
    public void sendMessage(String info){
        // Sends the text with no callback. A handler must already be set.
        funcObj.SAL_sendMessage(info,null);
    }

    private void initFunction() {
        // Fills every callback field before registerSALFunction binds them, and the timer fields
        // are filled by initTimerFunction.
        initCanvasFunction();
        initDisplayObjectFunction();
        initEventFunction();
        initStorageFunction();
        initNetworkFunction();
        initMediaFunction();
        initTimerFunction();
        initOtherFunction();
    }

    /**
     * 设置交互对象
     *
     * @param funcObj 交互虚函数
     */
    public void setInteractionObj(InteractionFactory funcObj) {
        // Handler used by every platform call, such as login, payment, sharing, ads and web views.
        this.funcObj = funcObj;
    }

    /**
     * 触发交互对象的错误回调
     *
     * @param message 错误信息，即msg
     */
    public void triggerErrorCatch(String message) {
        // Forwards the message only when a handler is set.
        if(funcObj != null) funcObj.errorCatch(message);
    }

    // 画布对象的占位类型
    class CommonCanvas {}
}
