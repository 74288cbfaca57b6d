/*
 * Draws a wind, rain or snow particle effect through TextureUtil.drawParticle. Type 1 is wind, 2
 * is rain, 3 is snow, and any other value draws nothing. setWeatherType only records the request,
 * and the next update applies it through initWeather, which rebuilds the particle data and the GPU
 * buffer before time advances. draw renders into the parent's framebuffer when there is one and
 * then restores the global viewport.
 */
package com.engine.openglesengine.display;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;

import com.engine.openglesengine.base.EngineCallback;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InnerCallback;
import com.engine.openglesengine.base.TextureInfo;
import com.engine.openglesengine.tool.FileUtil;
import com.engine.openglesengine.tool.TextureUtil;

import java.nio.Buffer;

import org.json.JSONArray;

public class Weather extends Graphic {
	/**
	 * The requested type; it becomes _weatherType only inside update.
	 */
	private int _nextType = 0;
	private int _weatherType = 0;
	private int _totalCount = 30;
	private int _speedY = 0;
	private int _speedX = 0;
	
	/**
	 * The wind and rain textures are generated in code and created on first use. textureID holds
	 * the snow texture loaded from snowURL. A value of -1 means none exists, and the draw methods
	 * then skip.
	 */
	private int textureIDWind = -1;
	private int textureIDRain = -1;
	private int textureID = -1;
	private int bufferDataID = -1;
	
	private float gravity = 0;
	private float wind = 0;
	
	private float time = 0;
	private String snowURL;
	
	/**
	 * Creates the particle buffer for every instance. Without a url, snow stays invisible because
	 * textureID remains -1.
	 */
	public Weather(String url) {
		bufferDataID = TextureUtil.getInstance().createBuffer();
		if (url != null && url.length() > 0) {
			snowURL = url;
			boolean isLocal = FileUtil.getInstance().checkResDownloaded(snowURL);
			if (!isLocal) {
				GlobalData.downloadRes(new String[]{snowURL}, new EngineCallback(new InnerCallback() {
					public void callback(JSONArray arr) {
						loadTexture();
					}
				}), 0);
			} else {
				loadTexture();
			}
		}		
	}
	
	/**
	 * Releases the snow texture by its url, both generated textures and the buffer. All ids go
	 * back to -1, so any later draw call does nothing.
	 */
	public void destroy() {
		super.destroy();
	
		TextureUtil.getInstance().deleteTexture(snowURL);
		TextureUtil.getInstance().deleteTexture(textureIDRain);
		TextureUtil.getInstance().deleteTexture(textureIDWind);
		TextureUtil.getInstance().deleteBuffer(bufferDataID);
		textureIDWind = -1;
		textureIDRain = -1;
		textureID = -1;
		bufferDataID = -1;
		gravity = 0;
		wind = 0;
		time = 0;
		snowURL = "";
	}
	
	private void loadTexture() {
		TextureInfo info = TextureUtil.getInstance().addTextureMap(snowURL);
		if (info != null)
			textureID = info.ID;
	}
	
	private void drawSnow() {
		if (textureID != -1 && bufferDataID != -1 )
			TextureUtil.getInstance().drawParticle(textureID, time, wind, gravity, bufferDataID,_totalCount);		
	}
	
	private void drawRain() {
		if (textureIDRain != -1 && bufferDataID != -1)
			TextureUtil.getInstance().drawParticle(textureIDRain, time, wind, gravity, bufferDataID,_totalCount);		
	}
	
	private void drawWind() {
		if (textureIDWind != -1 && bufferDataID != -1)
			TextureUtil.getInstance().drawParticle(textureIDWind, time, wind, gravity, bufferDataID,_totalCount);
	}
	
	private void updateWeather() {
		// Advances by 0.001 per update while an effect is active. The value is passed to
		// drawParticle and is reset to 0 whenever an effect starts.
		time += 0.001f;
	}
	
	private void initWeather() {
		// Setting the current type again keeps the running particles. A type of 0 or above 3 is
		// stored without running any init, and update and draw then ignore it.
		if (_nextType == _weatherType)
			return;
		_weatherType = _nextType;
		switch (_weatherType) {
		case 1:
			initWind();
			break;
		case 2:
			initRain();
			break;
		case 3:
			initSnow();
			break;
		}
	}
	
	/**
	 * Packs ten floats per particle. Slots 0 to 2 are random in [-1,1), slots 3 and 4 in [1,2),
	 * and slot 5 in [0,1). Slots 6 to 8 are a random angle below 2π and values below 20 and 10, or
	 * zeros without rotation. Slot 9 is maxY plus up to 10. For example, 90 particles give 900
	 * floats. Each caller uploads _vertexBuffer to bufferDataID right after this returns.
	 */
	private void initData(boolean useRotate, int maxY) {
		_vertexInfo = new float[_totalCount * 10];
		for (int i = 0; i < _totalCount; i++) {
			_vertexInfo[10 * i] = (float) (Math.random() * 2 -1);
			_vertexInfo[10 * i + 1] = (float) (Math.random() * 2 -1);
			_vertexInfo[10 * i + 2] = (float) (Math.random() * 2 -1);
			_vertexInfo[10 * i + 3] = (float) (1 + Math.random());
			_vertexInfo[10 * i + 4] = (float) (1 + Math.random());
			_vertexInfo[10 * i + 5] = (float)(Math.random());
			if (useRotate) {
				_vertexInfo[10 * i + 6] = (float)(Math.random() * 2 * Math.PI);
				_vertexInfo[10 * i + 7] = (float)(Math.random() * 20);
				_vertexInfo[10 * i + 8] = (float)(Math.random() * 10);
			} else {
				_vertexInfo[10 * i + 6] = 0;
				_vertexInfo[10 * i + 7] = 0;
				_vertexInfo[10 * i + 8] = 0;
			}
			_vertexInfo[10 * i + 9] = (float) (maxY + Math.random() * 10);
		}
		bindBuffer();
	}
	
	private void initWind() {
		if (textureIDWind == -1) {
			// Draws two adjacent slanted white lines on a transparent 64x64 bitmap.
			Bitmap bitmap = Bitmap.createBitmap(64, 64, Config.ARGB_8888);  
			Canvas canvas = new Canvas(bitmap);
			Paint mPaint = new Paint();
			mPaint.setColor(Color.WHITE); 
			canvas.drawLine(0, 40, 64, 30, mPaint);
			canvas.drawLine(0, 41, 64, 31, mPaint);
			textureIDWind = TextureUtil.getInstance().loadTexture(bitmap);
		}
		// Wind uses 20 particles, strong negative wind and light gravity, with slot 9 between 45
		// and 55.
		_totalCount = 20;
		time = 0;
		gravity = 0.8f;
		wind = -18;
		initData(false, 45);
		TextureUtil.getInstance().bindBufferData(bufferDataID, _vertexBuffer, _vertexBuffer.capacity(), 0);
	}
	
	private void initRain() {
		if (textureIDRain == -1) {
			Bitmap bitmap = Bitmap.createBitmap(64, 64, Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint mPaint = new Paint();
			mPaint.setColor(Color.WHITE); 
			// The raindrop is a white bar 4 pixels wide and 60 tall, centred horizontally.
			canvas.drawRect(30, 2, 34, 62, mPaint);
			textureIDRain = TextureUtil.getInstance().loadTexture(bitmap);
		}
		// Rain uses 90 particles with much heavier gravity than wind or snow.
		_totalCount = 90;
		time = 0;
		gravity = 9;
		wind = 0.5f;
		initData(false, 5);
		TextureUtil.getInstance().bindBufferData(bufferDataID, _vertexBuffer, _vertexBuffer.capacity(), 0);
	}
	
	/**
	 * Snow uses the downloaded texture and is the only effect with random rotation values.
	 */
	private void initSnow() {
		_totalCount = 90;
		time = 0;
		gravity = 3;
		wind = 0.5f;
		initData(true, 5);
		TextureUtil.getInstance().bindBufferData(bufferDataID, _vertexBuffer, _vertexBuffer.capacity(), 0);
	}
	
	public void draw() {
		if (_weatherType <= 0 || _weatherType > 3)
			return ;
		DisplayObject parent = this.parent;
		TextureInfo parentInfo = null;
		if (parent != null)
			parentInfo = parent.getViewportInfo();
		if (parentInfo != null) {
			// An ID of -1 means the parent has no framebuffer of its own, but the viewport is
			// still set to the parent's size.
			if (parentInfo.ID != -1)
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, parentInfo.ID);
			GLES20.glViewport(0, 0, parentInfo.width, parentInfo.height);
		}
		// A negative first scissor value means no clipping rectangle.
		if (scissorInfo[0] >= 0)
			TextureUtil.getInstance().EnableScissor(scissorInfo);
		if (_weatherType == 3)
			drawSnow();
		else if (_weatherType == 2)
			drawRain();
		else if (_weatherType == 1)
			drawWind();
		if (scissorInfo[0] >= 0)
			TextureUtil.getInstance().DisableScissor();
		if (parentInfo != null) {
			// Restores the screen framebuffer and the scaled game viewport. For example, a game
			// width of 720 at zoom 1.5 gives a viewport 1080 pixels wide, starting at
			// globalOffsetX.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			GLES20.glViewport(GlobalData.globalOffsetX, GlobalData.globalOffsetY, (int)(GlobalData.gameWidth * GlobalData.globalZoom), (int)(GlobalData.gameHeight * GlobalData.globalZoom));

		}
	}
	
	public void setWeatherType(int _type) {
		_nextType = _type;
	}
	
	public void update() {
		// Runs before the type check, so a pending change still takes effect when the current type
		// is 0.
		initWeather();
		if (_weatherType <= 0 || _weatherType > 3)
			return ;
		updateWeather();
		super.update();
	}
}
