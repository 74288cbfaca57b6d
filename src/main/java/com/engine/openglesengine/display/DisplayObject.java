/*
 * Draws a single textured element and keeps its own vertex and texture-coordinate buffers, handing
 * the GL draw to the TextureUtil singleton. update() rebuilds the geometry while
 * _needRefreshVertex is set. It picks the nine-slice grid when _divideLine exists, the rotated
 * quad when angle is non-zero, and the plain quad otherwise, then recomputes the cull flag and the
 * scissor rectangle. draw() reads that flag and scissor, binds the nearest ancestor framebuffer if
 * there is one, and renders either through the material effect or with optional mask weights. The
 * clip, mirror and nine-slice setters rewrite texture coordinates or call forceRefreshVertex, so
 * their effect shows after the next update().
 */
package com.engine.openglesengine.display;

import android.opengl.GLES20;

import com.engine.openglesengine.base.EngineCallback;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InnerCallback;
import com.engine.openglesengine.base.TextureInfo;
import com.engine.openglesengine.data.BaseInfo;
import com.engine.openglesengine.data.MaterialData;
import com.engine.openglesengine.font.Font;
import com.engine.openglesengine.tool.FileUtil;
import com.engine.openglesengine.tool.TextureUtil;
import com.engine.openglesengine.tool.ToolsUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.json.JSONArray;

/**
 * 
 * 可显示元素；
 * 继承自BaseObject，包含可显示元素最基本的属性和功能，比如纹理、顶点坐标、占位空间、透明裁剪等等
 */
public class DisplayObject extends BaseObject {
	/**
	 * 遮罩使用的纹理信息
	 */
	public TextureInfo mask = null;
	/**
	 * 当前元素的纹理信息
	 */
	public TextureInfo texture = null;
    /**
     * 顶点坐标bufffer
     */
	private FloatBuffer _vertexBuffer;
    /**
     * 纹理坐标的buffer
     */
	private FloatBuffer _coordinateBuffer;
	/**
	 * 图片翻转类型，
	 * 0表示不翻转，1表示水平翻转，2表示垂直翻转，3表示中心翻转
	 */
	protected int mirrorType;
	/**
	 * 九宫格缩放之后目标图的高度
	 */
	protected int _targetHeight;
	/**
	 * 九宫格缩放之后目标图的宽度
	 */
	protected int _targetWidth;
	/**
	 * 用于记录九宫格缩放时图片上切分线的四个坐标
	 * 按照左右上下的顺序记录切分线的坐标
	 */
	protected int[] _divideLine;
	/**
	 * 九宫格缩放的时候需要使用到该索引数组，记录不同切片位置的顶点坐标顺序
	 */
	private ShortBuffer _indicesBuffer;
	/**
	 * 记录当前纹理的FBO信息；只有把当前元素作为FBO进行渲染绘制的时候，才会进行使用；
	 * 普通元素都不需要使用此参数
	 */
	private TextureInfo fboInfo;
    /**
     * 用于计算元素的顶点矩形区域，按左右上下的顺序记录坐标
     */
	private float[] rect;
	/**
	 * 当前元素的裁剪(Scissor)范围；
	 * 通过裁掉不需要显示的像素来优化渲染性能；不在剪切范围内的像素不会被渲染
	 * 按照X、Y、Width、Height取值
	 */
	private int[] scissorInfo;
	/**
	 * 当前元素是否处于显示区域内部
	 */
	private boolean isInView;
	/**
	 * 是否需要过滤透明像素，true表示开启，false表示关闭；
	 * 开启后，当用户点击到透明像素上面的时候不会响应元素各种事件
	 */
	private boolean _filterTransparency;
	/**
	 * 当前元素是否已经被销毁
	 */
	protected boolean isDestroyed;
	/**
	 * 当前元素使用的遮罩纹理的URL，空字符串表示没有遮罩层
	 */
	private String maskURL;
	/**
	 * 当前url记录的纹理是否是一直FBO，false表示普通纹理
	 */
	private boolean isMaskFBO;
	/**
	 * 当前动画经过的时间
	 */
	private float startTime;
	/**
	 * 当前元素的材质信息，用于特效的渲染等等
	 */
	private MaterialData _material;

    /**
     * 构造方法
     */
	public DisplayObject() {
		// Both buffers start at 32 bytes, that is eight floats, one x and y pair for each of four
		// corners; the nine-slice paths replace them with 32-float buffers.
		setTouchBlock(true);
		_vertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		_coordinateBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mirrorType = 0;
		_targetHeight = 0;
		_targetWidth = 0;
		_divideLine = null;
		_indicesBuffer = null;
		// A clip width and height of zero means no clip, which is the case setMirrorType and
		// setMirrorTypeNineParts test for.
		resetClipInfo();
		fboInfo = null;
		rect = new float[4];
		// A negative first entry marks the scissor as off; draw() and openScissor only scissor
		// when scissorInfo[0] is zero or more.
		scissorInfo = new int[]{-1, -1, -1, -1};
		isInView = false;
		_filterTransparency = false;
		isDestroyed = false;
		// Starts as an empty string so setMask can compare with equals without a null check.
		maskURL = "";
		isMaskFBO = false;
		startTime = 0;
	}

	/**
	 * 计算当前元素的裁剪矩形区域(scissor),并且检查当前元素是否在显示区域内部；
	 * 只有处于显示区域内部的元素才会执行渲染，其他元素跳过渲染直接进行下一个元素的渲染绘制；
	 */
	private void calculateScissorAndCheckNeedDraw() {
		// Starts visible, and each bound test below can only clear the flag.
		isInView = true;
		float maxWidth = (float) GlobalData.gameWidth;
		float maxHeight = (float) GlobalData.gameHeight;

        BaseInfo baseInfo = getBaseInfo();
		float tempX = baseInfo.x;
		float tempY = baseInfo.y;
		float tempScaleX = baseInfo.zoomX;
		float tempScaleY = baseInfo.zoomY;
		int tempWidth = getWidth();
		int tempHeight = getHeight();
		float minX = 0;
		float minY = 0;
		TextureInfo viewportInfo = null;
		if (parent != null) {
			viewportInfo = parent.getViewportInfo();
		}
		// Children of a framebuffer container are culled against the framebuffer size and never
		// scissored.
		if(parent instanceof ContainerFBO) {
			maxWidth = (float) viewportInfo.width;
			maxHeight = (float) viewportInfo.height;
			scissorInfo[0] = -1;
		}else if(parent instanceof ContainerLogic){
			if(((ContainerLogic) parent).needScissor()) {
				float[] tempScissor = ((ContainerLogic)parent).getScissorInfo();
				// The parent scissor is x, y, width, height; minX and minY become its lower edges
				// and maxWidth and maxHeight its upper edges for the culling below.
				minX = tempScissor[0];
				maxWidth = minX + tempScissor[2];
				minY = tempScissor[1];
				maxHeight = minY + tempScissor[3];
				if(tempScissor[2] <= 0 || tempScissor[3] <= 0) { // scissor宽高小于等于0; 视为不在显示区域内
					isInView = false;
				}
				if(viewportInfo == null) { // 当前元素的parent元素没有FBO信息; 直接使用当前元素在游戏内部的坐标缩放scissor坐标
					// 需要将两种坐标系统一; 因为普通绘制元素的坐标使用Y轴向上的坐标系统；现在scissor使用的是Y轴向下的坐标系统；
					tempScissor[1] = GlobalData.gameHeight - minY - tempScissor[3];
					// Uses the flipped y just written: with gameHeight 720, scissor y 100 and
					// height 200 it is 720 - 100 - 200 = 420, then scaled by globalZoom and
					// shifted by the global offset into screen pixels.
					scissorInfo[0] = (int)Math.round(GlobalData.globalOffsetX + GlobalData.globalZoom * minX);
					scissorInfo[1] = (int)Math.round(GlobalData.globalOffsetY + tempScissor[1] * GlobalData.globalZoom);
					scissorInfo[2] = (int)Math.round(tempScissor[2] * GlobalData.globalZoom);
					scissorInfo[3] = (int)Math.round(tempScissor[3] * GlobalData.globalZoom);
				}else { // parent元素具有FBO画布，当前元素的坐标不进行缩放
					// 需要将两种坐标系统一; 因为普通绘制元素的坐标使用Y轴向上的坐标系统；现在scissor使用的是Y轴向下的坐标系统；
					tempScissor[1] = viewportInfo.height - minY - tempScissor[3];
					// Inside a framebuffer the flip uses the viewport height and the values stay
					// unscaled, because framebuffer pixels are the target.
					for (int i = 0; i < 4; i++) {
						scissorInfo[i] = (int)Math.round(tempScissor[i]);
					}
				}
			}else {
				scissorInfo[0] = -1;
			}
		}else{
			scissorInfo[0] = -1;
		}
		if(_anchorX != 0 || _anchorY != 0){ // 读取锚点
			// The anchor is a fraction of the unscaled size, so anchor 0.5 on a 100-wide element
			// at zoom 2 moves the left edge 100 units left.
			tempX = tempX - (_anchorX * tempWidth) * tempScaleX;
			tempY = tempY - (_anchorY * tempHeight) * tempScaleY;
		}
		// With rotation the diagonal of the scaled box is used as the reach in each direction: a
		// 30 by 40 element at zoom 1 is kept while within 50 units of the bounds.
		if(angle != 0){
			// 当前元素需要旋转; 使用当前元素最大的对角线组成的矩形区域进行判断
			double diagonal = Math.sqrt(tempWidth * tempWidth * tempScaleX * tempScaleX
					+ tempHeight * tempHeight * tempScaleY * tempScaleY);
			if (tempX + diagonal < minX || tempX - diagonal > maxWidth){
				isInView = false;
			}
			if (tempY + diagonal < minY || tempY - diagonal > maxHeight){
				isInView = false;
			}
		}else{
			// Without rotation the element is out of view when its right edge is below minX or its
			// left edge is past maxWidth; the same holds vertically.
			if (tempX + tempWidth * tempScaleX < minX || tempX > maxWidth){
				isInView = false;
			}
			if (tempY + tempHeight * tempScaleY < minY || tempY > maxHeight){
				isInView = false;
			}
		}
	}

    /**
     * 创建纹理顶点坐标顺序，只在九宫格缩放的时候使用
     */
	private void createIndices() {
		// The index table never changes, so it is built once and kept until destroy drops it.
		if(_indicesBuffer != null) {
			return;
		}
		// The sixteen nine-slice vertices form a 4 by 4 grid numbered row * 4 + column; each row
		// here covers one of the nine cells as two triangles over its four corners, 54 indices in
		// a 108-byte buffer.
		short[] indices = {
				0, 1, 4, 5, 4, 1,
				1, 2, 5, 6, 5, 2,
				2, 3, 6, 7, 6, 3,
				4, 5, 8, 9, 8, 5,
				5, 6, 9, 10, 9, 6,
				6, 7, 10, 11, 10, 7,
				8, 9, 12, 13, 12, 9,
				9, 10, 13, 14, 13, 10,
				10, 11, 14, 15, 14, 11,
		};
		_indicesBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer().put(indices);
		((Buffer) _indicesBuffer).position(0);
	}

    /**
     * 执行当前元素的渲染绘制
     */
	private void drawSelf() {
		// startTime advances by deltaTime only on frames where the element is actually drawn, and
		// that elapsed time is handed to the effect.
		if(_material != null && _material.type != GlobalData.EFFECT_TYPE.NONE) { // 当前元素配置了特效信息；使用特效绘制逻辑进行绘制
			startTime += _material.deltaTime;
			TextureUtil.getInstance().drawTextureEffect(texture, _material, _vertexBuffer,
					_coordinateBuffer, mask, opacity, startTime, fboInfo != null);
			// 检查是否需要关闭动画；
			if(_material.durationCount > 0 && startTime / _material.duration >= _material.durationCount) {
				// Stops once elapsed time covers durationCount whole durations, e.g. duration 2
				// and durationCount 3 stop at 6; a durationCount of zero or less never stops here.
				_material.stopAction();
			}
		}else {
			float[] weightArray = null;
			if (mask != null) {
				// weightArray goes to drawTexture: [0] is 1 for a framebuffer mask, [1] and [2]
				// are the texture-to-mask size ratios, [3] is 1 when this element's texture is a
				// framebuffer.
				weightArray = new float[]{0, 1, 1, 0};
				int textureWidth = width;
				int textureHeight = height;
				int maskWidth = width;
				int maskHeight = height;
				if(fboInfo != null) { // 记录当前元素是否是FBO作为纹理
					weightArray[3] = 1;
					// A 200 by 100 framebuffer texture on a 100 by 50 element with a plain mask
					// gives ratios 200 / 100 = 2 and 100 / 50 = 2.
					textureWidth = texture.width;
					textureHeight = texture.height;
				}
				if(isMaskFBO) {
					weightArray[0] = 1;
					maskWidth = mask.width;
					maskHeight = mask.height;
				}
				if(weightArray[0] * weightArray[3] != 0) { // 当前纹理和遮罩都是FBO; 优先使用当前纹理为FBO时的坐标计算; 遮罩纹理不再使用FBO坐标;
					weightArray[0] = 0;
					weightArray[3] = 0;
				}
				weightArray[1] = 1.0f * textureWidth / maskWidth;
				weightArray[2] = 1.0f * textureHeight / maskHeight;
			}
			// The index buffer is supplied only in nine-slice mode; otherwise null is passed with
			// the four-corner buffers.
			TextureUtil.getInstance().drawTexture(texture, _vertexBuffer,
					_coordinateBuffer, opacity, mask, _divideLine != null? _indicesBuffer: null,
					weightArray);
		}
	}

    /**
     * 初始化当前元素使用的遮罩层，maskPath为遮罩纹理地址URL
     * @param maskPath - 遮罩层使用的纹理地址URL
     */
	private void loadMaskTexture(String maskPath) {
		// The old mask texture is deleted first, so switching masks does not leave its GPU texture
		// behind.
		destroyMask();
		mask = TextureUtil.getInstance().addTextureMap(maskPath);
	}

    /**
     * 记录剪切矩形坐标信息变量初始化
     */
	private void resetClipInfo() {
		_clipWidth = 0;
		_clipHeight = 0;
		_clipX = 0;
		_clipY = 0;
	}

	/**
	 * Clip rectangle in texture pixels; setClip clamps x and y to zero, and zero width and height
	 * show the whole texture.
	 */
	private int _clipWidth;
	private int _clipHeight;
	private int _clipX;
	private int _clipY;

    /**
     * 设置当前元素是否进行图片翻转，同时更新纹理坐标（起始坐标）；
     * 包括中心翻转，水平翻转，垂直翻转（0不变，1水平翻转，2垂直翻转，3中心翻转）
     * @param type：0不变，1水平翻转，2垂直翻转，3中心翻转
     */
	private void setMirrorTypeNineParts(int type) {
        mirrorType = type;
        // mirrorType is stored even when the size or texture is missing, so a later refresh still
        // applies it.
        if(width <= 0 || height <= 0) {
        	return;
		}
		if(texture == null) {
			return;
		}
        // 纹理坐标;
        if (_coordinateBuffer.capacity() < 32) {
            // The default buffer holds eight floats, too few for sixteen vertices, so it is
            // replaced by 32 floats (128 bytes).
            _coordinateBuffer = ByteBuffer.allocateDirect(32 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }

        float leftX = 0;
        float rightX = 1;
        float minY = 0;
        float maxY = 1;
        // With a clip, the outer edges move to the clip rectangle and width and height take the
        // clip size, which the cut lines below are measured from.
        if((_clipWidth > 0 || _clipHeight > 0)) {
        	int tempWidth = _clipWidth;
        	int tempHeight = _clipHeight;
        	rightX = 1.0f * (_clipX + tempWidth) / texture.width;
        	maxY = 1.0f * (_clipY + tempHeight) / texture.height;
        	minY = 1.0f * _clipY / texture.height;
        	width = tempWidth;
        	height = tempHeight;
        	leftX = 1.0f * _clipX / texture.width;
		}

        float randy = _clipX;
        // w and t are the u positions of the left and right cuts: a 100-wide texture with no clip
        // and cuts 10 and 20 gives w = 0.1 and t = (0 + 100 - 20) / 100 = 0.8; h and s use entries
        // 2 and 3 the same way.
        float w = 1.0f * (randy + _divideLine[0]) / texture.width;
        float t = 1.0f * (randy + width - _divideLine[1]) / texture.width;

        randy = _clipY;
        float h = 1.0f * (randy + _divideLine[2]) / texture.height;
        float s = 1.0f * (randy + height - _divideLine[3]) / texture.height;

        // Vertex i is column i % 4 and row i / 4, matching the index table; types 1 and 3 assign
        // columns right to left and types 2 and 3 assign rows bottom to top, flipping the whole
        // grid.
        for(int i = 0; i < 16; i++) {
            int perX = i % 4;
            int perY = i / 4;
            float posX, posY;
            if(mirrorType == 1 || mirrorType == 3) {
                if(perX == 0) {
                    posX = rightX;
                }else if(perX == 1) {
                    posX = t;
                }else if(perX == 2) {
                    posX = w;
                }else {
                    posX = leftX;
                }
            }else {
                if(perX == 0) {
                    posX = leftX;
                }else if(perX == 1) {
                    posX = w;
                }else if(perX == 2) {
                    posX = t;
                }else {
                    posX = rightX;
                }
            }
            if(mirrorType == 2 || mirrorType == 3) {
                if(perY == 0) {
                    posY = maxY;
                }else if(perY == 1) {
                    posY = s;
                }else if(perY == 2) {
                    posY = h;
                }else {
                    posY = minY;
                }
            }else {
                if(perY == 0) {
                    posY = minY;
                }else if(perY == 1) {
                    posY = h;
                }else if(perY == 2) {
                    posY = s;
                }else {
                    posY = maxY;
                }
            }
			// Absolute puts leave the buffer position untouched.
			_coordinateBuffer.put(i * 2, posX);
			_coordinateBuffer.put(i * 2 + 1, posY);
        }
    }

    /**
     * 如果当前元素有旋转角度，则使用该方法更新顶点坐标信息
     */
    private void updateRotateVertex() {
    	// 更新顶点坐标;
    	BaseInfo baseInfo = getBaseInfo();
		float tempX = baseInfo.x;
		float tempY = baseInfo.y;
		float tempScaleX = baseInfo.zoomX;
		float tempScaleY = baseInfo.zoomY;
		TextureInfo viewportInfo = null;
		if(parent != null) {
			viewportInfo = parent.getViewportInfo();
		}
		if(_anchorX != 0 || _anchorY != 0){ // 读取锚点
			tempX = tempX - (_anchorX * width) * tempScaleX;
			tempY = tempY - (_anchorY * height) * tempScaleY;
		}
		float width = this.width * tempScaleX;
		float height = this.height * tempScaleY;
		// r and b are the far edges of the scaled box, with the scaled size truncated to whole
		// units.
		float r = tempX + (int) width;
		float b = tempY + (int) height;
		float cx = (tempX + r)/2.0F;
		float cy = (tempY + b)/2.0F;
		// If either offset is zero or more, both are used as fractions of the scaled size from the
		// anchored corner; otherwise the pivot is the box center.
		if(rotateCenterXOff >= 0 || rotateCenterYOff >=0 ){
			cx = rotateCenterXOff * this.width * tempScaleX + tempX;
			cy = rotateCenterYOff * this.height * tempScaleY + tempY;
		}
		float centerRotY = this.getCurAngle();
		// Each corner is rotated about the pivot and written as (x, y), (r, y), (x, b), (r, b),
		// the same order as the texture-coordinate pairs from setMirrorType.
		float x1 = ToolsUtil.getInstance().getClockwisePointX(tempX, tempY, cx, cy, centerRotY);
		float y1 = ToolsUtil.getInstance().getClockwisePointY(tempX, tempY, cx, cy, centerRotY);
		float x2 = ToolsUtil.getInstance().getClockwisePointX(r, tempY, cx, cy, centerRotY);
		float y2 = ToolsUtil.getInstance().getClockwisePointY(r, tempY, cx, cy, centerRotY);
		float x3 = ToolsUtil.getInstance().getClockwisePointX(tempX, b, cx, cy, centerRotY);
		float y3 = ToolsUtil.getInstance().getClockwisePointY(tempX, b, cx, cy, centerRotY);
		float x4 = ToolsUtil.getInstance().getClockwisePointX(r, b, cx, cy, centerRotY);
		float y4 = ToolsUtil.getInstance().getClockwisePointY(r, b, cx, cy, centerRotY);
		((Buffer) _vertexBuffer).position(0);
		// Inside a framebuffer the conversion uses the viewport size; otherwise the one-argument
		// conversions are used.
		if(viewportInfo != null) { // 当前父元素需要进行FBO渲染；
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateX(x1, viewportInfo.width)); //0
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateY(y1, viewportInfo.height));//0
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateX(x2, viewportInfo.width)); //1
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateY(y2, viewportInfo.height));//1
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateX(x3, viewportInfo.width)); //2
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateY(y3, viewportInfo.height));//2
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateX(x4, viewportInfo.width)); //3
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateY(y4, viewportInfo.height));//3
		}else {
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateX(x1)); //0
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateY(y1));//0
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateX(x2)); //1
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateY(y2));//1
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateX(x3)); //2
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateY(y3));//2
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateX(x4)); //3
			_vertexBuffer.put(ToolsUtil.getInstance().convertCoordinateY(y4));//3
		}
		((Buffer) _vertexBuffer).position(0);
		// Clearing the flag lets update() go on to the culling step.
		_needRefreshVertex = false;
    }

    /**
     * 更新顶点坐标信息使用该方法实现
     */
	private void updateVertexBuffer() {
		// 更新顶点坐标;
        BaseInfo baseInfo = getBaseInfo();
		float offsetX = baseInfo.x;
		float offsetY = baseInfo.y;
		float tempScaleX = baseInfo.zoomX;
		float tempScaleY = baseInfo.zoomY;
		TextureInfo viewportInfo = null;
		if (parent != null) {
			viewportInfo = parent.getViewportInfo();
		}
		if (_anchorX != 0 || _anchorY != 0) { // 读取锚点
			offsetX = offsetX - (_anchorX * width) * tempScaleX;
			offsetY = offsetY - (_anchorY * height) * tempScaleY;
		}
		int maxWidth = GlobalData.gameWidth;
		int maxHeight = GlobalData.gameHeight;
        // rect is filled left, right, then the two y edges, and passed to setCoordinateArray with
        // the target size.
        rect[0] = offsetX;
        rect[1] = offsetX + width * tempScaleX;
        rect[2] = offsetY;
        rect[3] = offsetY + height * tempScaleY;
        if(viewportInfo != null) { // 当前父元素需要进行FBO渲染
        	maxWidth = viewportInfo.width;
        	maxHeight = viewportInfo.height;
        }

        // 检查是否需要启动圆角效果
		if(_material != null && _material.type == GlobalData.EFFECT_TYPE.ROUND_CORNER && width > 0 && height > 0) {
			// 启动圆角特效绘制;
			if(_material.duration > 0) {
				// maskInfo[0] switches rounded corners on, [1] is duration divided by width, [2]
				// is the aspect ratio (200 by 100 gives 2.0); a non-positive duration switches it
				// off.
				_material.maskInfo[0] = 1;
				_material.maskInfo[1] = _material.duration / width;
				_material.maskInfo[2] = 1.0f * width / height;
			}else {
				_material.maskInfo[0] = 0;
			}
		}

        // maxWidth and maxHeight are the viewport size inside a framebuffer and the game size
        // otherwise.
        ToolsUtil.getInstance().setCoordinateArray(_vertexBuffer, 0, rect, maxWidth, maxHeight);
		((Buffer) _vertexBuffer).position(0);
		_needRefreshVertex = false;
	}

    /**
     * 更新九宫格缩放之后的顶点坐标信息
     */
	private void updateVertexBufferNineParts() {
		// Sixteen vertices need 32 floats, so the eight-float buffer is replaced.
		if (_vertexBuffer.capacity() < 32) {
			_vertexBuffer = ByteBuffer.allocateDirect(32 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		BaseInfo baseInfo = getBaseInfo();
		float orx = baseInfo.x;
		float ory = baseInfo.y;
		float scaleX = baseInfo.zoomX;
		float scaleY = baseInfo.zoomY;
		TextureInfo viewportInfo = null;
		if (parent != null) {
			viewportInfo = parent.getViewportInfo();
		}
		if (_anchorX != 0 || _anchorY != 0) {
			// The anchor is measured against the target size, since the slices are laid out over
			// the target rectangle.
			orx -= (_anchorX * _targetWidth) * scaleX;
			ory -= (_anchorY * _targetHeight) * scaleY;
		}
		// Columns are 0, the left cut, target width minus the right cut, and target width, so
		// corners keep their size while the middle stretches: target 300 with cuts 10 and 20 gives
		// 0, 10, 280, 300 before zoom.
		for (int i = 0; i < 16; i++) {
			int vertx = i % 4;
			int verty = i / 4;
			int vx, vy;
			if (vertx == 0) {
				vx = 0;
			} else if (vertx == 1) {
				vx = _divideLine[0];
			} else if (vertx == 2) {
				vx = _targetWidth - _divideLine[1];
			} else {
				vx = _targetWidth;
			}
			// Scaled offsets are truncated to whole units before the origin is added.
			vx = (int) (vx * scaleX);
			float posX = vx + orx;
			if (verty == 0) {
				vy = 0;
			} else if (verty == 1) {
				vy = _divideLine[2];
			} else if (verty == 2) {
				vy = _targetHeight - _divideLine[3];
			} else {
				vy = _targetHeight;
			}
			vy = (int) (vy * scaleY);
			float posY = vy + ory;
			if (viewportInfo != null) {
				_vertexBuffer.put(i * 2, ToolsUtil.getInstance().convertCoordinateX(posX, viewportInfo.width));
				_vertexBuffer.put(i * 2 + 1, ToolsUtil.getInstance().convertCoordinateY(posY, viewportInfo.height));
			} else {
				_vertexBuffer.put(i * 2, ToolsUtil.getInstance().convertCoordinateX(posX));
				_vertexBuffer.put(i * 2 + 1, ToolsUtil.getInstance().convertCoordinateY(posY));
			}
		}
		((Buffer) _vertexBuffer).position(0);
	}

    /**
     * 清理当前FBO信息，并释放GPU的FBO资源
     */
	public void clearFBOInfo() {
		// Nulling the field makes repeated calls delete the framebuffer only once.
		if(fboInfo != null) {
			TextureUtil.getInstance().deleteFBO(fboInfo.ID);
			fboInfo = null;
		}
	}

    /**
     * 清理纹理和FBO信息，并释放GPU的纹理资源
     */
	public void clearTextureInfo() {
		// Releases the texture, the framebuffer and the mask in one call.
		TextureUtil.getInstance().deleteTexture(texture);
		texture = null;
		clearFBOInfo();
		destroyMask();
	}

    /**
     * 关闭裁剪剪切范围
     */
	protected void closeScissor() {
		TextureUtil.getInstance().DisableScissor();
	}

    /**
     * 为当前元素创建FBO信息
     * @param fboID:当前FBO需要使用的纹理ID
     * @param maxWidth:当前FBO的宽度
     * @param maxHeight：当前FBO的高度
     */
	public void createFBOInfo(int fboID, int maxWidth, int maxHeight) {
		// An ID of -1 skips GPU creation and is stored as is; draw() then changes only the
		// viewport for this element's children.
		if(fboID != -1) {
			fboID = TextureUtil.getInstance().createFBO(fboID, maxWidth, maxHeight);
		}
		fboInfo = TextureInfo.createTextureInfo(fboID, maxWidth, maxHeight);
	}

    /**
     * 销毁当前元素，清理释放GPU资源，以及各种参数引用
     */
	@Override
	public void destroy() {
		// isDestroyed is set last; the download callback in setMask checks it before loading a
		// mask.
		super.destroy();
		if(_divideLine != null) {
			_divideLine = null;
		}
		if(_indicesBuffer != null) {
			_indicesBuffer = null;
		}
		clearTextureInfo();
		rect = null;
		scissorInfo = null;
		_vertexBuffer = null;
		_coordinateBuffer = null;
		isDestroyed = true;
	}

    /**
     * 清除当前元素配置的遮罩层信息，并释放GPU资源
     */
	public void destroyMask() {
		if(mask == null) {
			return;
		}
		TextureUtil.getInstance().deleteTexture(mask);
		mask = null;
	}

    /**
     * 定时刷新绘制当前元素渲染结果
     */
	@Override
	public void draw() {
		// Hidden, fully transparent, textureless or culled elements return before any GL call.
		if(!isVisible()) {
			return;
		}
		if(opacity <= 0) {
			return;
		}
		if(texture == null) {
			return;
		}

		if(!needDraw()) {
			return;
		}

		// The opacity field is replaced by getOpacity() only for this draw and restored at the
		// end, so drawSelf uses that value while the field keeps its own setting.
		float tempAlpha = opacity;
		opacity = getOpacity();

		TextureInfo viewportInfo = null;
		if(parent != null) {
			viewportInfo = parent.getViewportInfo();
		}
		if(viewportInfo != null) { // 当前元素需要进行FBO上绘制; 在绘制当前元素渲染结果之前切换绘制画布
			// 当前元素需要静置FBO上开始绘制
			if(viewportInfo.ID != -1) {
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, viewportInfo.ID);
			}
			// 设置绘制视窗，只在FBO的画布区域内部渲染显示内容
			int x = viewportInfo.offX;
			int y = viewportInfo.offY;
			// offX and offY inset both sides: a 512-wide framebuffer with offX 6 draws into 500
			// pixels starting at x 6.
			GLES20.glViewport(x, y, viewportInfo.width - (x << 1), viewportInfo.height - (y << 1));
		}

		// 打开剪切
		if (scissorInfo[0] >= 0) {
			// Scissor wraps drawSelf alone, so it does not carry over to the next element drawn.
			openScissor();
		}

        // 绘制当前元素渲染结果
		drawSelf();

		// 关闭剪切
		if (scissorInfo[0] >= 0) {
			closeScissor();
		}

		if(viewportInfo != null) { // 当前元素使用FBO进行渲染；完成当前元素绘制，关闭FBO绘制使用的画布环境
			// 当前元素渲染结束，切换到默认FBO画布上绘制
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			// 切换回默认的视图区域
			GLES20.glViewport(GlobalData.globalOffsetX, GlobalData.globalOffsetY,
					(int)(GlobalData.gameWidth * GlobalData.globalZoom), (int)(GlobalData.gameHeight * GlobalData.globalZoom));
		}
		opacity = tempAlpha;
	}

    /**
     * 关闭九宫格缩放特效
     */
	public void eraseNinePartsZoom() {
		// Clearing the target size makes getWidth and getHeight fall back to the base size;
		// setMirrorType rewrites the first eight floats as one quad before the vertex refresh is
		// requested.
		if (_divideLine != null) {
			_divideLine = null;
			_targetHeight = 0;
			_targetWidth = 0;
			setMirrorType(mirrorType);
			forceRefreshVertex();
		}
	}

    /**
     * 获取当前元素的纹理坐标参数bufffer
	 * @return 当前元素的纹理坐标参数bufffer
     */
	public FloatBuffer getCoordinate() {
		return _coordinateBuffer;
	}

    /**
     * 获取当前元素FBO信息
	 * @return 当前元素FBO信息，非FBO元素返回null
     */
	public TextureInfo getFBOInfo() {
		return fboInfo;
	}

    /**
     * 获取当前元素高度
	 * @return 当前元素高度
     */
	@Override
	public int getHeight() {
		// A positive nine-slice target overrides the base height; zero means nine-slice is off.
		int tempHeight = super.getHeight();
		if (_targetHeight > 0) {
			return _targetHeight;
		} else {
			return tempHeight;
		}
	}

    /**
     * 获取当前元素顶点坐标bufffer
	 * @return 当前元素顶点坐标bufffer
     */
	public FloatBuffer getVertex() {
		return _vertexBuffer;
	}

    /**
     * 获取当前元素绘制使用的FBO信息（自身的FBO，否则向上查找父元素的FBO）
	 * @return 当前元素绘制使用的FBO信息，没有则返回null
     */
	public TextureInfo getViewportInfo() {
		// Walks up the parents, so this element's framebuffer, or else the nearest ancestor's,
		// decides where it draws.
		if(fboInfo != null) {
			return fboInfo;
		}else {
			if(parent != null) {
				return parent.getViewportInfo();
			}else {
				return null;
			}
		}
	}

    /**
     * 获取当前元素宽度
	 * @return 当前元素宽度
     */
	@Override
	public int getWidth() {
		int tempWidth = super.getWidth();
		if (_targetWidth > 0) {
			return _targetWidth;
		} else {
			return tempWidth;
		}
	}

    /**
     * 获取透明像素过滤开关
	 * @return 透明像素过滤开关
     */
	public boolean isFilterTransparency() {
		return _filterTransparency;
	}

    /**
     * 点击X，Y坐标点是否在当前元素的响应区域内；开启透明像素过滤时不包括透明像素
     * @param x - 点击点X坐标
     * @param y - 点击点Y坐标
	 * @return true表示点击点X，Y在该元素的响应区域内；false表示没有在该元素的响应区域
     */
	@Override
	public boolean isPointIn(int x, int y) {
		boolean result = super.isPointIn(x, y);
		if(result) { // 当前点击点在父类响应区域内部；
			if(_filterTransparency) { // 当前元素需要过滤透明像素
				if(texture != null) {
					// 计算出鼠标点击点在当前元素纹理中的相对坐标，然后检查当前像素是否透明
					float self_x = getCurPosX();
					float self_y = getCurPosY();
					float ratioX = texture.width / (getScaleX() * width);
					float ratioY = texture.height / (getScaleY() * height);
					int posX = (int) ((x-self_x) * ratioX);
					int posY = (int) ((y-self_y) * ratioY);
					result = TextureUtil.getInstance().bindTextureAlphaFBO(texture.ID, posX, posY);
				}else{
					// With filtering on and no texture there is nothing to sample, so the touch
					// misses.
					result = false;
				}
			}
		}
		return result;
	}

    /**
     * 检查当前元素是否处于前台显示区域内部，开启裁剪模式后，不在裁剪范围内的元素将执行裁剪
     * @return true表示当前元素需要执行渲染；false表示当前元素不需要执行渲染
     */
	protected boolean needDraw() {
		// Set during update() by calculateScissorAndCheckNeedDraw, or forced true by setInView.
		return isInView;
	}

    /**
     * 开启当前元素渲染范围裁剪，裁剪区域使用scissorInfo记录
     */
	protected void openScissor() {
		if (scissorInfo != null
				&& scissorInfo[0] >= 0) {
			TextureUtil.getInstance().EnableScissor(scissorInfo);
		}
	}

    /**
     * 重置当前元素的裁剪范围，恢复为纹理的原始大小
     */
	public void resetClip() {
		// setMirrorType overwrote width and height with the clip size, so the texture size is
		// restored before the coordinates are rebuilt.
		resetClipInfo();
		if(texture != null) {
			width = texture.width;
			height = texture.height;
			setMirrorType(mirrorType);
		}
		forceRefreshVertex();
	}

    /**
     * 设置当前元素渲染的裁剪范围；截取渲染结果左上角Width * Height大小的区域范围
     * @param x：裁剪范围左下角x坐标
	 * @param y：裁剪范围左下角y坐标
     * @param width： 裁剪范围宽度
	 * @param height： 裁剪范围高度
     */
	public void setClip(int x, int y, int width, int height) {
		// Only x and y are clamped here; width and height are clamped against the texture in
		// setMirrorType.
		_clipX = Math.max(x, 0);
		_clipY = Math.max(y, 0);
		_clipWidth = width;
		_clipHeight = height;

		setMirrorType(mirrorType);
		forceRefreshVertex();
	}

    /**
     * 设置是否开启透明像素过滤
     * @param isFilter-true表示不响应透明像素区域的点击事件
     */
	public void setFilterTransparency(boolean isFilter) {
		_filterTransparency = isFilter;
	}

    /**
     * 设置当前元素处于可显示区域
     */
	public void setInView() {
		isInView = true;
	}

    /**
     * 为当前元素设置遮罩效果；需要配置一张遮罩图片，遮罩图片中不透明的区域将会正常显示；
     * 遮罩图片中透明的区域将不显示当前元素
     * @param url:遮罩图片地址
     */
	public void setMask(String url) {
		// Setting the same URL again neither reloads nor downloads.
		if(maskURL.equals(url)) { // 重复设置遮罩层;
			return;
		}
		maskURL = url;
		isMaskFBO = false;
		boolean isOK = true;
		// An empty URL skips the download check and loads directly.
		if(maskURL.length() > 0 && !FileUtil.getInstance().checkResDownloaded(maskURL)) { // 没有本地资源;
			isOK = false;
		}
		if(!isOK) { // 没有本地资源; 先请求下载遮罩层资源，然后再初始化遮罩层效果
			// The callback reads maskURL when it runs, so a later setMask call wins; the
			// isDestroyed check stops a destroyed element from loading.
			GlobalData.downloadRes(new String[]{url}, new EngineCallback(new InnerCallback() {
				@Override
				public void callback(JSONArray dataArr) {
					if(isDestroyed) { // 当前元素已经被销毁，直接跳过接下来的处理
						return;
					}
					loadMaskTexture(maskURL);
				}
			}), 1);
		}else { // 本地有需要使用的资源文件
			loadMaskTexture(maskURL);
		}
	}

    /**
     * 给当前元素设置材质特效
     * @param materialData：材质数据
     */
	public void setMaterialData(MaterialData materialData) {
		_material = materialData;
		// Restarts the effect clock so the new material begins at time zero.
		startTime = 0;
		forceRefreshFBO();
	}

    /**
     * 设置当前元素是否进行图片翻转，同时更新纹理坐标（起始坐标）；
     * 包括中心翻转，水平翻转，垂直翻转（0不变，1水平翻转，2垂直翻转，3中心翻转）
     * @param type - 翻转类型，包括中心翻转，水平翻转，垂直翻转（0不变，1水平翻转，2垂直翻转，3中心翻转）
     */
	public void setMirrorType(int type) {
		mirrorType = type;
		if(width < 0 || height < 0) {
			return;
		}
        // 纹理坐标;
		float rightX = 1;
		float leftX = 0;
		float maxY = 1;
		float minY = 0;

		// The clip is clamped to the rest of the texture: a 256-wide texture with clipX 64 and
		// clip width 300 keeps 192, giving u from 0.25 to 1.0.
		if((_clipWidth > 0 || _clipHeight > 0) && texture != null) { // 当前元素需要进行裁剪; 计算出剪切区域
			_clipWidth = Math.min(_clipWidth, texture.width - _clipX);
			_clipHeight = Math.min(_clipHeight, texture.height - _clipY);

			leftX = 1.0f * (_clipX) / texture.width;
			rightX = 1.0f * (_clipX + _clipWidth) / texture.width;
			maxY = 1.0f * (_clipY + _clipHeight) / texture.height;
			minY = 1.0f * _clipY / texture.height;
			width = _clipWidth;
			height = _clipHeight;
		}

		float top = minY;
		float bottom = maxY;
		float left = leftX;
		float right = rightX;

		// Mirroring swaps the u edges, the v edges or both; vertex positions stay unchanged.
		if (mirrorType == 1) {
			left = rightX;
			right = leftX;
		} else if(mirrorType == 2) {
			top = maxY;
			bottom = minY;
		}else if(mirrorType == 3) {
			top = maxY;
			bottom = minY;
			left = rightX;
			right = leftX;
		}

		// The eight floats become (left, top), (right, top), (left, bottom), (right, bottom),
		// matching the vertex corner order.
		for (int i = 0; i < 8; i++) {
			int vert = i % 4;
			if (vert == 0) {
				_coordinateBuffer.put(i, left);
			} else if (vert == 2) {
				_coordinateBuffer.put(i, right);
			} else {
				if (i < 4) {
					_coordinateBuffer.put(i, top);
				} else {
					_coordinateBuffer.put(i, bottom);
				}
			}
		}
	}

    /**
     * 九宫格缩放使能设置，以及参数配置
     * @param divideLine - 九宫格切分线的四个坐标，按照左右上下的顺序
     * @param w - 九宫格缩放后的目标宽度
     * @param h - 九宫格缩放后的目标高度
     */
	public void setNinePartsZoom(int[] divideLine, int w, int h) {
		// Arrays of any other length leave the current state unchanged.
		if (divideLine.length != 4) {
			return;
		}
		// Compares the array by reference, so a new array with equal values still triggers a
		// refresh.
		if (_divideLine == divideLine && w == _targetWidth
				&& _targetHeight == h) {
			return;
		}
		_divideLine = divideLine;
		_targetWidth = w;
		_targetHeight = h;
		forceRefreshVertex();
	}

    /**
     * 设置当前元素的纹理信息引用
     * @param textureInfo - 当前元素的纹理信息引用
     */
	public void setTexture(TextureInfo textureInfo) {
		texture = textureInfo;
	}

    /**
     * 字体切换资源
     * @param font:切换的新字体
     */
	public void switchFontType(Font font) {

	}

    /**
     * 定时刷新；当元素属性发生变化之后，会强制刷新当前顶点坐标信息
     */
	@Override
	public void update() {
		super.update();
		// Culling and scissor are recomputed only after a rebuild clears the flag; without a
		// texture the flag stays set and both are left as they were.
		if(_needRefreshVertex) {
			if(_divideLine != null) {
				updateNineParts();
			}else {
				updateVertex();
			}
			if(_needRefreshVertex) {
				return;
			}
			// 更新可显示的区域
			calculateScissorAndCheckNeedDraw();
		}
	}

    /**
     * 执行刷新九宫格缩放之后的顶点坐标信息
     */
	protected void updateNineParts() {
		// Returning here leaves the dirty flag set, so a later update() tries again.
		if(texture == null) {
			return;
		}
		if(_divideLine == null) {
			return;
		}
		// 创建绘制方式 两个三角形绘制成一个矩形;
		createIndices();
		// 刷新纹理坐标;
		setMirrorTypeNineParts(mirrorType);

		// 刷新顶点坐标;
		if(angle == 0) {
			// Rotated nine-slice elements get new texture coordinates but keep their previous
			// vertices.
			updateVertexBufferNineParts();
		}
		_needRefreshVertex = false;
	}

    /**
     * 刷新顶点坐标信息
     */
	protected void updateVertex() {
		// Without a texture the dirty flag stays set, so a later update() tries again.
		if(texture == null) {
			return;
		}
		if(angle != 0) { // 当前元素存在旋转角度; 计算出旋转之后的顶点坐标信息
			updateRotateVertex();
		}else { // 没有旋转角度;
			updateVertexBuffer();
		}
	}
}
