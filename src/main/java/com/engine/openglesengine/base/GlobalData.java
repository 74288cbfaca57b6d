/*
 * Holds the engine's process-wide state as static fields: screen and game sizes with the derived
 * fit-to-screen zoom and centering offsets, the root element group, and lists that queue
 * callbacks, touch tasks, timers, network tasks, audio and elements to destroy. Static helpers
 * append to these lists, and clearAllTask empties most of them and swaps the held script functions
 * for null. initScreenSize should run before init, because resetParam scales the screen size by
 * the game size. exit stops the view and waits a bounded time for resources to be released.
 * jsonToV8Obj and jsonArrayToV8Arr copy JSON values into V8 values recursively.
 */
package com.engine.openglesengine.base;

import android.content.Context;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.engine.openglesengine.display.BaseObject;
import com.engine.openglesengine.event.TouchTask;
import com.engine.openglesengine.font.Font;
import com.engine.openglesengine.font.FontBitmap;
import com.engine.openglesengine.font.FontFreeType;
import com.engine.openglesengine.main.MySurfaceView;
import com.engine.openglesengine.media.Audio;
import com.engine.openglesengine.network.DownloadTask;
import com.engine.openglesengine.network.HttpRequest;
import com.engine.openglesengine.network.HttpUploadImageTask;
import com.engine.openglesengine.network.NetworkTask;
import com.engine.openglesengine.tool.JSTimer;
import com.engine.openglesengine.tool.SaveFileTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalData 
{
	//unit down size
	public static int UNIT_DOWN_STREAM_SIZE = 10240;
	//max down size
	public static int MAX_DOWN_BYTE_SIZE = 1024 * 1024;
	//max thread num
	public static int MAX_THREAD_NUM = 5;

	public enum BLEND_TYPE
	{
		BLEND_NORMAL,
		BLEND_MULTIPLY,
		BLEND_SCREEN,
		BLEND_LIGHTEN,
		BLEND_SUBTRACT,
		BLEND_COLOR,
		BLEND_SATURATION
	}

	public static final int REQUEST_TYPE_GET = 0;
	public static final int REQUEST_TYPE_POST = 1;

	public static final int RESPONSE_TYPE_BINARY = 0;
	public static final int RESPONSE_TYPE_TEXT = 1;
	public static final int RESPONSE_TYPE_JSON = 2;

	public static final int INTERRUPT_STATUS_NORMAL = 0;
	public static final int INTERRUPT_STATUS_INTERRUPT = 1;
	public static final int INTERRUPT_STATUS_RESUME = 2;

	public static final String CALL_BACK_RESULT_KEY = "_result_";

	public static final int ACTION_TYPE_MOVE = 0;
	public static final int ACTION_TYPE_ZOOM = 1;
	public static final int ACTION_TYPE_ROTATE = 2;
	public static final int ACTION_TYPE_FADE = 3;
	public static final int ACTION_TYPE_GROUP = 4;
	public static final int ACTION_TYPE_SEQUENCE = 5;

	//status of decode
	public static final int VIDEO_DECODE_STATUS_FINISH = 0;
	public static final int VIDEO_DECODE_STATUS_WAIT = 1;
	public static final int VIDEO_DECODE_STATUS_NORMAL = 2;

	//spine render info num
	public static final int SPINE_RENDER_INFO_SIZE = 7;

	//video key
	public static final String VIDEO_FORMAT_KEY_SLICE_HEIGHT = "slice-height";
	public static final String VIDEO_FORMAT_KEY_STRIDE = "stride";

	//save path type
	public static final String PATH_TYPE_SAVE = "save";

	//interrupt object
	public static V8Function interruptObj = null;
	/**
	 * Script function called by globalUpdate; setGlobalUpdate closes the previous handle before
	 * replacing it.
	 */
	private static V8Function mainLoop = null;

	//max stack size
	public static final int MAX_STACK_SIZE = 4096;

	//FPS
	public static int FPS = 60;

	public static final String ENGINE_JS_EX = "engineA";
	public static final String GAME_OGE = "resource.data";
	public static final String MAP_OGE = "map.data";
	public static final String HEAD_OGE = "head.dat";
	public static final String RESOURCE_OGE = "resource.dat";

	public static FontFreeType defaultTTF = new FontFreeType();

	//FreeType lists
	public static List<Font> fontList = new ArrayList<>();
	//font
	public static FontBitmap font;
	//special graphic
	public static final int GRAPHIC_CIRCLE_TRIANGLE = 40;

	//common Callback List
	public static List<CallbackObj> commonCBList = new ArrayList<>();
	//touch List
	public static List<TouchTask> touchCBList = new ArrayList<>();
	//element which has action
	public static List<BaseObject> objActionCBList = new ArrayList<>();
	//element which need to be destroy ,check touch task
	public static List<BaseObject> objDestroyList = new ArrayList<>();
	//network List
	public static List<NetworkTask> networkList = new ArrayList<>();
	//timer callback List
	public static List<JSTimer> timerList = new ArrayList<>();
	public static List<JSTimer> timerDestroyList = new ArrayList<>();
	//Audio;
	public static List<Audio> audioCBList = new ArrayList<>();
	public static List<SaveFileTask> saveCBList = new ArrayList<>();

	//default screen width
	public static int screenWidth = 0;
	//default screen height
	public static int screenHeight = 0;

	//element group ,is the rootGroup
	public static ElementGroup eg = new ElementGroup();

	//global zoom
	public static float globalZoom = 1;
	//global offset
	public static int globalOffsetX = 0;
	public static int globalOffsetY = 0;

	//game width & game height
	public static int gameWidth = 1;
	/**
	 * Starting at 1 rather than 0 keeps resetParam from dividing by zero if it runs before init.
	 */
	public static int gameHeight = 1;

	//is base on time
	public static boolean baseOnTime = false;

	//is base on percent coordinate
	public static boolean enablePercentCoordinate = false;

	//effect type
    public enum EFFECT_TYPE
    {
    	NONE,
    	BLUR,
    	PAGE_FOLD,
    	PAGE_CYLINDER,
    	PAGE_CONE,
    	PALPITATION,
    	DRUG,
    	SHAKE,
    	MOSAIC,
    	GLITCH,
    	GRAY,
    	SCALE,
    	WAVE,
    	CUTOUT,
    	LIQUID,
    	HUE,
    	ERASE,
    	BLEND,
		COLOR,
		ROUND_CORNER
    }
    
	//resource path
	public static String resPath = "";
	//common resources path
	public static String commonResPath = "";
	//save path
	public static String savePath = "";

	//Context
	public static Context context = null;

	public static MySurfaceView view = null;

	public static boolean stopEngine = false;

	/**
	 * exit polls this until it is true or 3 seconds pass; because it starts true, exit does not
	 * wait unless it has been set to false.
	 */
	public static boolean resourceReleased = true;

	//limit memory
	public static int maxLimitMemory = 0;

	//enable url redirect
	public static boolean enableRedirect = false;

	//touch events sequence
	public static boolean enableTouchSequence = true;

	public static boolean enableSaveThread = false;

	//show debug info
	public static boolean showDebug = false;

	public static boolean enableDownloadInfo = false;

	/**
	 * Argument array passed on every main-loop call; it stays null unless assigned.
	 */
	public static V8Array callBackParamNull = null;

	public static boolean commonFromAssets = false;

	public static boolean hasButtonActive = false;

	/**
	 * clearAllTask puts this back to INTERRUPT_STATUS_NORMAL.
	 */
	public static int interruptStatus = GlobalData.INTERRUPT_STATUS_NORMAL;

    public static void initScreenSize(int w,int h)
    {
        screenWidth = w;
        screenHeight = h;
    }
	
	//main init
	public static void init(int gameW,int gameH)
	{
		resetParam(gameW, gameH);
	}
	//call the main loop
	public static void globalUpdate()
	{
		// Until a loop function is registered, each update does nothing.
		if(mainLoop != null)
        {
			mainLoop.call(mainLoop, callBackParamNull);
        }
	}
	public static void setGlobalUpdate(V8Function updateObj)
	{
		// Closing the old handle releases its V8 reference; passing null closes the current one
		// and leaves none set.
		if(mainLoop != null)
		{
			mainLoop.close();
		}
		mainLoop = updateObj;
	}
	public static void setInterrupt(V8Function obj)
	{
		if(interruptObj != null)
		{
			interruptObj.close();
		}
		interruptObj = obj;
	}
	private static void resetParam(int gameW,int gameH)
    {
    	gameWidth = gameW;
    	gameHeight = gameH;
    	// Takes the smaller of the two ratios so the whole game area fits on screen; e.g. screen
    	// 1080x2400 with game 720x1280 gives min(1.5, 1.875) = 1.5.
    	float newZoom = Math.min(screenWidth * 1.0f / gameWidth, screenHeight * 1.0f / gameHeight);
    	globalZoom = newZoom;
    	// The float difference is cast to int before the integer halving; with the example above,
    	// X is (1080 - 1080) / 2 = 0 and Y is (2400 - 1920) / 2 = 240, so the game is centred
    	// vertically.
    	globalOffsetX = (int)(screenWidth - gameWidth * globalZoom) / 2;
    	globalOffsetY = (int)(screenHeight - gameHeight * globalZoom) / 2;
    }
    //resize the screen
	public static void resizeScreen(int width, int height)
	{
		boolean needResize = false;
		// Size and layout are always recomputed, but the full element refresh runs only when the
		// size actually changed.
		if (screenWidth != width || screenHeight != height) {
			needResize = true;

		}
		screenWidth = width;
		screenHeight = height;
		resetParam(gameWidth, gameHeight);
		if (needResize) {
			eg.forceRefreshAll();
		}
	}
    
    public static void switchGlobalFont(Font font)
    {
    	// The bitmap font and the default TTF are passed on as null, so the element group receives
    	// null for either built-in font.
    	if(font == GlobalData.font || font == GlobalData.defaultTTF)
    	{
    		font = null;
    	}
    	eg.resetFontInfo(font);
    }

	//release all task
    public static void clearAllTask()
    {
        // Both script functions are closed through their setters. An empty activity callback is
        // then appended to commonCBList rather than clearing it, and commonCBList and saveCBList
        // are left unemptied.
        setGlobalUpdate(null);
        setInterrupt(null);
        //set empty function
        setActivityCallback(null, false, null);
        if(fontList != null)
        {
        	// Each font is released before the list is cleared, so no font is dropped while still
        	// holding resources.
        	for(int i = 0;i < fontList.size();i++)
        	{
        		fontList.get(i).release();
        	}
            fontList.clear();
        }
        touchCBList.clear();
        objActionCBList.clear();
	    objDestroyList.clear();
		networkList.clear();
		timerList.clear();
		timerDestroyList.clear();
        audioCBList.clear();
		interruptStatus = GlobalData.INTERRUPT_STATUS_NORMAL;
    }
    
    public static void setActivityCallback(V8Function backObj,boolean loop,JSONObject param)
	{
		// Every call appends a new entry; duplicates are not checked.
		commonCBList.add(new CallbackObj(backObj,loop,param));
	}
	
	public static void sendRequest(String url, int responseType, int type, EngineCallback callback, Object data, HashMap<String, String> header, boolean enableCache)
	{
		// A GET ignores responseType, data, header and enableCache and queues a DownloadTask with
		// flag true and type 1; any other type value, POST included, goes to HttpRequest.
		if(type == REQUEST_TYPE_GET)
		{
			networkList.add(new DownloadTask(url, callback, true, 1));
		}
		else
		{
			networkList.add(new HttpRequest(url, responseType, type, callback, data, header, enableCache));
		}
	}
	
	public static void uploadImage(String serverHOST,String imagePath,EngineCallback callback,HashMap<String, String> headers)
	{
		networkList.add(new HttpUploadImageTask(serverHOST,imagePath,callback,headers));
	}

	public static void downloadRes(String[] array, EngineCallback callback, int type)
	{
		networkList.add(new DownloadTask(array, callback, false, type));
	}

	//create timer
	public static JSTimer createTimer(V8Function backFun, int interval, int tag)
	{
		JSTimer timer = new JSTimer(backFun, interval, tag);
		timerList.add(timer);
		return timer;
	}

	public static void destroyTimer(JSTimer timer)
	{
		// The timer is only marked here and stays in timerList; the contains checks make a repeat
		// call or an unknown timer a no-op.
		if(timerList.contains(timer) && !timerDestroyList.contains(timer))
		{
			timerDestroyList.add(timer);
		}
	}
	
	public static void addElement(BaseObject object)
	{
		eg.addElement(object);
	}
	
	public static void removeElement(BaseObject object)
	{
		eg.removeElement(object);
	}
	
	public static int getElementCount()
	{
		return eg.getElementCount();
	}
	
	public static void destroyElement(BaseObject re)
	{
		// Touch events are cleared at once, while the element is queued in objDestroyList rather
		// than removed from the group here.
		re.clearTouchEvent();
		objDestroyList.add(re);
	}
	
	public static void setElementIndex(BaseObject object, int index)
	{
		eg.setElementIndex(object, index);
	}

	public static void addAudioTask(Audio audio)
	{
		// Adding the same audio twice leaves a single entry.
		if(!audioCBList.contains(audio))
		{
			audioCBList.add(audio);
		}
	}

    public static byte[] createByteArray(int len)
    {
	    byte[] byteArray = null;
	    // Catching Throwable turns an OutOfMemoryError or a negative length into a null result, so
	    // callers must check for null.
	    try
	    {
			byteArray = new byte[len];
	    } 
	    catch(Throwable error)
	    {
		    error.printStackTrace();
	    }
	    return byteArray;
    }

	public static void exit()
	{
		// This guard makes exit run once; nothing in this class sets stopEngine back to false.
		if(stopEngine)
		{
			return;
		}
		stopEngine = true;
		if(view != null)
		{
			view.stop();
			view = null;
		}
		//wait for release
		long start = System.currentTimeMillis();
		// Polls every 10 ms and gives up after 3000 ms whether or not resources were released,
		// then drops the context.
		while(!resourceReleased && System.currentTimeMillis() - start < 3000)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				System.out.println("wait for v8 release!");
			}
		}
		context = null;
	}

	public static String getErrorInfo(Throwable arg1)
	{
		ByteArrayOutputStream baos = null;
		PrintStream ps = null;
		// Returns the printed stack trace, or this initial value if printing fails.
		String error = "";
		try
		{
			baos = new ByteArrayOutputStream();
			ps = new PrintStream(baos);
			arg1.printStackTrace(ps);
			error = baos.toString();
		}
		catch (Throwable t)
		{
			arg1.printStackTrace();
		}
		finally
		{
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// close.
			if(baos != null)
			{
				try
				{
					baos.close();
				}
				catch (Throwable t2)
				{
					t2.printStackTrace();
				}
			}
			if(ps != null)
			{
				try {
					ps.close();
				} catch (Throwable t3) {
					t3.printStackTrace();
				}
			}
		}
		return error;
	}

	public static void jsonArrayToV8Arr(V8Array array, JSONArray jsonArray)
	{
		if(array != null && jsonArray != null)
		{
			int len = jsonArray.length();
			for(int i = 0;i < len;i++)
			{
				// Element types map as follows: Integer is pushed as int, Double as float, String
				// and Boolean directly, nested containers recursively, and JSON null as 0; a Long
				// matches none of these branches and is not pushed.
				Object object = jsonArray.opt(i);
				if(object instanceof Integer)
				{
					array.push(((Integer) object).intValue());
				}
				else if(object instanceof Double)
				{
					// Narrowing to float loses precision; a value such as 0.1 arrives as the
					// nearest float.
					array.push(((Double) object).floatValue());
				}
				else if(object instanceof String)
				{
					array.push((String) object);
				}
				else if(object instanceof Boolean)
				{
					array.push(((Boolean) object).booleanValue());
				}
				else if(object instanceof JSONObject)
				{
					// The nested object is filled recursively and pushed, then its local handle is
					// closed because the array now holds its own reference.
					V8Object v8Object = new V8Object(array.getRuntime());
					jsonToV8Obj(v8Object, (JSONObject) object);
					array.push(v8Object);
					v8Object.close();
				}
				else if(object instanceof JSONArray)
				{
					V8Array v8Array = new V8Array(array.getRuntime());
					jsonArrayToV8Arr(v8Array, (JSONArray) object);
					array.push(v8Array);
					v8Array.close();
				}
				else if(object == JSONObject.NULL)
				{
					array.push(0);
				}
			}
		}
	}

	public static void jsonToV8Obj(V8Object obj, JSONObject item)
	{
		if(obj != null && item != null)
		{
			// Keys are visited in the iteration order of the JSONObject; unlike in arrays, Long
			// values are kept and JSON null becomes a real null.
			Iterator<String> keys = item.keys();
			String key;
			Object object;
			while(keys.hasNext())
			{
				key = keys.next();
				object = item.opt(key);
				if(object instanceof Integer)
				{
					obj.add(key, ((Integer) object).intValue());
				}
				else if(object instanceof Long)
				{
					obj.add(key, ((Long) object).longValue());
				}
				else if(object instanceof Double)
				{
					obj.add(key, ((Double) object).floatValue());
				}
				else if(object instanceof String)
				{
					obj.add(key, (String) object);
				}
				else if(object instanceof Boolean)
				{
					obj.add(key, (boolean) object);
				}
				else if(object instanceof JSONObject)
				{
					// Same pattern as in jsonArrayToV8Arr: build, attach under the key, then close
					// the local handle.
					V8Object v8Object = new V8Object(obj.getRuntime());
					jsonToV8Obj(v8Object, (JSONObject) object);
					obj.add(key, v8Object);
					v8Object.close();
				}
				else if(object instanceof JSONArray)
				{
					V8Array v8Array = new V8Array(obj.getRuntime());
					jsonArrayToV8Arr(v8Array, (JSONArray) object);
					obj.add(key, v8Array);
					v8Array.close();
				}
				else if(object == JSONObject.NULL)
				{
					obj.addNull(key);
				}
			}
		}
	}
}
