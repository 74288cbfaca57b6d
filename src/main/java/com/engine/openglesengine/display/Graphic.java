/*
 * Builds and draws flat colored shapes for the GL renderer: triangles, line segments, rectangles,
 * parallelograms, rounded rectangles, pies and circles. Each set*Info method stores the shape's
 * type and parameters in fields and computes pixel vertices relative to the parent container. It
 * then passes them through setVertexInfo and updateVertexBuffer, which convert them to GL
 * coordinates and copy them into a native-order direct buffer. forceRefreshVertex replays the last
 * shape call from the stored fields, and update refreshes the scissor rectangle from a
 * logic-container parent. draw applies the parent's framebuffer, viewport and scissor, issues one
 * draw call, then restores the global viewport.
 */
package com.engine.openglesengine.display;

import android.opengl.GLES20;

import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.TextureInfo;
import com.engine.openglesengine.tool.TextureUtil;
import com.engine.openglesengine.tool.ToolsUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 图形类
 */
public class Graphic extends BaseObject {
    // 顶点数组
    protected float[] _vertexInfo = null;
    // 三角形、线段的原始坐标（像素）
    private float[] _points = null;
    // 顶点缓存，用来高效绘制
    protected FloatBuffer _vertexBuffer = null;
    // 颜色
    private int _color = 0xFF000000;
    // 图形类型
    private int _type = 0;
    // 顶点数量
    private int vertexCount = 0;
    // 圆弧，扇形的起始、结束角度
    private int endAngle = 0;
    /**
     * Also holds the parallelogram's slant angle in degrees, because setParaInfo stores its angle
     * here.
     */
    private int startAngle = 0;
    // 半径
    private int radius = 0;
    // 裁剪区域，首项小于0表示不裁剪
    protected int[] scissorInfo;

    /**
     * Scissoring starts off; update fills all four entries when a logic-container parent reports a
     * clip rectangle.
     */
    public Graphic() {
        scissorInfo = new int[4];
        scissorInfo[0] = -1;
    }

    /**
     * Returns {x, y, scaleX, scaleY} in the pixels of the drawing surface. Under a ContainerLogic
     * the position gets the container offset, is scaled, then is shifted by the container's
     * current position: x 10, offsetX 5, scaleX 2 and curPosX 100 give 130. Under a ContainerFBO
     * only the offset is added and the scale stays 1. Any other parent leaves x, y and a scale of
     * 1.
     */
    private float[] getParentInfo() {
        float[] info = new float[4];
        float baseX = x, baseY = y;
        info[0] = x;
        info[1] = y;
        info[2] = 1.0f;
        info[3] = 1.0f;
        if (parent instanceof ContainerLogic) {
            float scaleX = parent.getScaleX();
            float scaleY = parent.getScaleY();
            info[0] = (x + ((Container) parent).offsetX) * scaleX;
            info[1] = (y + ((Container) parent).offsetY) * scaleY;
            info[0] += parent.getCurPosX();
            info[1] += parent.getCurPosY();
            info[2] *= scaleX;
            info[3] *= scaleY;
        } else if (parent instanceof ContainerFBO) {
            info[0] = baseX + ((Container) parent).offsetX;
            info[1] = baseY + ((Container) parent).offsetY;
        }
        return info;
    }

    /**
     * Integer corner points go through pointsConvertVertex first; only setParaInfo uses this path.
     */
    private void setPolygonInfo(int[] points, int color) {
        setVertexInfo(ToolsUtil.getInstance().pointsConvertVertex(points), color);
    }

    /**
     * A null vertex array leaves both the color and the buffer unchanged.
     */
    private void setVertexInfo(float[] vertex, int color) {
        if (vertex == null) {
            return;
        }
        setColor(color);
        updateVertexBuffer(vertex);
    }

    // 更新顶点缓存
    private void updateVertexBuffer(float[] vertex) {
        if (vertex == null) {
            return;
        }
        int vl = vertex.length;
        // The GL array is reused while the float count is unchanged, so repeated refreshes of the
        // same shape allocate nothing.
        if (_vertexInfo == null || _vertexInfo.length != vl) {
            _vertexInfo = new float[vl];
        }
        int w = GlobalData.gameWidth;
        int h = GlobalData.gameHeight;
        // Under a parent with its own viewport, such as an FBO container, coordinates are
        // normalized against that surface's size instead of the game size.
        if (parent != null) {
            TextureInfo info = parent.getViewportInfo();
            if (info != null) {
                w = info.width;
                h = info.height;
            }
        }
        // 转换顶点 X Y 值
        for (int i = 0; i < vl; i++) {
            if ((i & 1) == 0) {
                // 偶数：表示 X 值
                _vertexInfo[i] = ToolsUtil.getInstance().convertCoordinateX(vertex[i], w);
            } else {
                // 奇数：表示 Y 值
                _vertexInfo[i] = ToolsUtil.getInstance().convertCoordinateY(vertex[i], h);
            }
        }
        // Two floats make one vertex, so 6 floats give 3 vertices; an odd trailing value is left
        // out of the count.
        vertexCount = (vl >> 1);
        bindBuffer();
    }

    // 绑定到缓存中
    protected void bindBuffer() {
        // The direct buffer only grows. It is reallocated when too small and otherwise reused, so
        // its capacity can exceed the current data; draw passes on vertexCount, not the capacity.
        if (_vertexBuffer == null || _vertexBuffer.capacity() < _vertexInfo.length) {
            // 分配顶点缓存空间
            ByteBuffer bb = ByteBuffer.allocateDirect(
                _vertexInfo.length * Float.BYTES);
            // 设置为本机字节顺序
            bb.order(ByteOrder.nativeOrder());
            // 顶点 Buffer
            _vertexBuffer = bb.asFloatBuffer();
        }
        // Runs after every vertex update, whether or not the buffer was reallocated, so the buffer
        // holds the latest coordinates.
        ToolsUtil.getInstance().bindFloatData(_vertexBuffer, _vertexInfo);
    }

    @Override
    public void destroy() {
        super.destroy();
        _vertexInfo = null;
        _vertexBuffer = null;
    }

    @Override
    public void draw() {
        if (!isVisible()) {
            return;
        }
        // The object's own opacity is saved, and the field is swapped for getOpacity() only during
        // the draw call, then restored at the end. This keeps the computed value from replacing
        // the stored one, and zero or negative own opacity skips drawing.
        float opacity = this.opacity;
        if (opacity <= 0) {
            return;
        }
        this.opacity = getOpacity();
        TextureInfo info = parent != null ? parent.getViewportInfo() : null;
        if (info != null) {
            // An ID of -1 means there is no framebuffer to bind, but the parent's viewport is
            // still applied.
            if (info.ID != -1) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, info.ID);
            }
            // The offsets inset the viewport on both sides: width 200 with offX 10 gives x 10 and
            // width 180.
            int _width = info.width, _height = info.height;
            int _offX = info.offX, _offY = info.offY;
            // 设置视口
            GLES20.glViewport(_offX, _offY, _width - (_offX << 1), _height - (_offY << 1));
        }
        if (scissorInfo[0] >= 0) {
            // 开启clip
            TextureUtil.getInstance().EnableScissor(scissorInfo);
        }
        // Line shapes use draw mode 1; every other type uses mode 0.
        TextureUtil.getInstance().drawGraphic(
            _type == 1 ? 1 : 0,
            _vertexBuffer,
            this._color,
            this.opacity,
            vertexCount);
        if (scissorInfo[0] >= 0) {
            // 关闭clip
            TextureUtil.getInstance().DisableScissor();
        }
        // Framebuffer 0 and the zoomed, offset game viewport are restored whenever a parent
        // viewport was applied, even if no framebuffer was bound.
        if (info != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // 恢复视口
            GLES20.glViewport(GlobalData.globalOffsetX,
                GlobalData.globalOffsetY,
                (int) (GlobalData.gameWidth * GlobalData.globalZoom),
                (int) (GlobalData.gameHeight * GlobalData.globalZoom));
        }
        this.opacity = opacity;
    }

    @Override
    public void forceRefreshVertex() {
        super.forceRefreshVertex();
        // _type codes are 0 triangle, 1 lines, 2 rectangle, 3 parallelogram, 4 to 6
        // rounded-rectangle modes 0 to 2, and 7 pie or circle. Each case re-runs the matching
        // setter with the stored size, angle, radius and color, so the shape follows the parent's
        // current position and scale.
        switch (_type) {
            default:
                break;
            case 0:
            case 1:
                // Triangle and line points are used as absolute surface pixels and are not offset
                // by the parent, unlike the other shapes.
                if (_points != null && _points.length > 0) {
                    // The pixel points are converted again; _vertexInfo already holds GL
                    // coordinates.
                    float[] info = new float[_points.length];
                    System.arraycopy(_points, 0, info, 0, _points.length);
                    setVertexInfo(info, _color);
                }
                break;
            case 2:
                setRectInfo(width, height, _color);
                break;
            case 3:
                setParaInfo(width, height, startAngle, _color);
                break;
            case 4:
            case 5:
            case 6:
                // _type - 4 recovers the mode argument; for example, type 5 is the left-rounded
                // mode 1.
                setRoundRectInfo(width, height, radius, _type - 4, _color);
                break;
            case 7:
                setPieInfo(radius, startAngle, endAngle, _color);
                break;
        }
    }

    /**
     * 画圆
     *
     * @param radius 半径
     * @param color  可示透明度，如：0x80FF0000
     */
    public void setCircleInfo(int radius, int color) {
        // This is a full 0 to 360 pie stored as type 7, so refreshes rebuild it through
        // setPieInfo.
        this.setPieInfo(radius, 0, 360, color);
    }

    /**
     * 设置颜色
     */
    public void setColor(int color) {
        this._color = color;
    }

    /**
     * 画线段
     *
     * @param points 数组 eg:[x1, y1, x2, y2, ……]
     * @param color  可示透明度，如：0x80FF0000
     */
    public void setLinesInfo(float[] points, int color) {
        _type = 1;
        // Keeps a reference to the caller's array rather than a copy, so forceRefreshVertex
        // rebuilds from whatever that array holds at that moment.
        _points = points;
        setVertexInfo(points, color);
    }

    /**
     * 画平行四边形
     */
    public void setParaInfo(int width, int height, int angle, int color) {
        _type = 3;
        this.width = width;
        this.height = height;
        this.startAngle = angle;
        // Converts degrees to radians; 6.283185307179586 is 2π.
        double angleX = angle * 6.283185307179586D / 360.0D;

        float[] info = getParentInfo();
        // Width and height are scaled by the parent's scale, and the slant is computed from the
        // scaled height.
        int pw = (int) (width * info[2]), ph = (int) (height * info[3]);
        // angleXW is the vertical drop of the slanted side and angleYH its horizontal shift. Angle
        // 0 gives a drop of ph and no shift, an axis-aligned pw by ph rectangle; angle 60 with ph
        // 100 gives a drop of 50 and a shift of 86.
        int angleXW = (int) (ph * Math.cos(angleX));
        int angleYH = (int) (ph * Math.sin(angleX));
        int np = (int) info[0];
        int nh = (int) info[1];
        // When the cosine is negative the drop points upward, so the base y moves down by that
        // amount and every point stays at or below the original y.
        if (angleXW < 0) {
            nh += -angleXW;
        }
        // Corners in order: shifted top-left, bottom-left, bottom-right, shifted top-right.
        int[] pointsVertex = {np + angleYH, nh,
                             np, nh + angleXW,
                             np + pw, nh + angleXW,
                             np + pw + angleYH, nh};
        setPolygonInfo(pointsVertex, color);
    }

    /**
     * 赋值一个饼（扇形）
     *
     * @param radius     半径
     * @param beginAngle 开始角度
     * @param endAngle   结束角度
     * @param color      可示透明度，如：0x80ff0000
     */
    public void setPieInfo(int radius, int beginAngle, int endAngle, int color) {
        _type = 7;
        this.radius = radius;
        this.startAngle = beginAngle;
        this.endAngle = endAngle;
        // The parent-adjusted position is the pie's center, and the radius is scaled by the
        // horizontal scale only.
        float[] info = getParentInfo();
        float[] vertex = ToolsUtil.getInstance().getPieVertex((int) info[0],
            (int) info[1],
            (int) (radius * info[2]),
            beginAngle,
            endAngle);
        setVertexInfo(vertex, color);
    }

    /**
     * 画矩形
     */
    public void setRectInfo(int width, int height, int color) {
        _type = 2;
        this.width = width;
        this.height = height;
        float[] info = getParentInfo();
        int w, h;
        // Only the size is scaled here; the position from getParentInfo is already in surface
        // pixels.
        w = (int) (width * info[2]);
        h = (int) (height * info[3]);
        float[] vertex = ToolsUtil.getInstance().getRectVertex((int) info[0],
            (int) info[1],
            w,
            h);
        setVertexInfo(vertex, color);

    }

    /**
     * 圆角矩形
     *
     * @param width  宽度
     * @param height 高度
     * @param radius 圆角半径
     * @param type   0-四个圆角，1-只保留左边圆角，2-只保留右边圆角，大于2-四个直角
     * @param color  可示透明度，如：0x80ff0000
     */
    public void setRoundRectInfo(int width, int height, int radius, int type, int color) {
        // Modes above 2 become a plain rectangle; setRectInfo then overwrites _type with 2, so
        // refreshes rebuild it as a rectangle.
        _type = 4 + type;
        this.width = width;
        this.height = height;
        this.radius = radius;
        if (type > 2) {
            setRectInfo(width, height, color);
            return;
        }
        float[] info = getParentInfo();
        int pw = (int) info[0], ph = (int) info[1];
        int w, h, r;
        float sx = info[2], sy = info[3];
        w = (int) (width * sx);
        h = (int) (height * sy);
        // The corner radius uses only the horizontal scale.
        r = (int) (radius * sx);
        // 右上(右下)角
        float[] rt = new float[0];
        float[] rb = new float[0];
        // 左上(左下)角
        float[] lt = new float[0];
        float[] lb = new float[0];
        // Each corner is a quarter pie centered r inside both edges. Mode 1 skips the right
        // corners and mode 2 the left ones, and the empty arrays left in their place add no
        // vertices.
        if (type != 1) {
            rt = ToolsUtil.getInstance().getPieVertex(pw + w - r, ph + r, r, 0, 90);
            rb = ToolsUtil.getInstance().getPieVertex(pw + w - r, ph + h - r, r, -90, 0);
        }
        if (type != 2) {
            lt = ToolsUtil.getInstance().getPieVertex(pw + r, ph + r, r, 90, 180);
            lb = ToolsUtil.getInstance().getPieVertex(pw + r, ph + h - r, r, 180, 270);
        }
        // The top and bottom strips fill the r-high bands between the corners. Mode 0 with w 100
        // and r 10 gives strips starting at x+10 that are 80 wide. Mode 1 widens them to 90 to
        // reach the square right edge, and mode 2 also uses 90 but starts at x.
        int rw = w - r * 2;
        int nx = pw + r;
        if (type != 0) {
            // 靠左或靠右
            rw = w - r;
        }
        if (type == 2) {
            // 靠右
            nx = pw;
        }
        // 中上
        float[] ct = ToolsUtil.getInstance().getRectVertex(nx, ph, rw, r);
        // 中下
        float[] cb = ToolsUtil.getInstance().getRectVertex(nx, ph + h - r, rw, r);
        // 中间
        float[] cm = new float[0];
        // The middle band spans the full width between the strips; it is left out when h equals
        // 2r, because its height would be zero.
        if (h != r * 2) {
            cm = ToolsUtil.getInstance().getRectVertex(pw, ph + r, w, h - r * 2);
        }
        // All pieces are joined into one vertex array, which draw sends in a single mode-0 call.
        float[] vertex = new float[lt.length + rt.length + lb.length + rb.length + ct.length + cm.length + cb.length];
        int offset = 0;
        System.arraycopy(lt, 0, vertex, offset, lt.length);
        offset += lt.length;
        System.arraycopy(rt, 0, vertex, offset, rt.length);
        offset += rt.length;
        System.arraycopy(lb, 0, vertex, offset, lb.length);
        offset += lb.length;
        System.arraycopy(rb, 0, vertex, offset, rb.length);
        offset += rb.length;
        System.arraycopy(ct, 0, vertex, offset, ct.length);
        offset += ct.length;
        System.arraycopy(cm, 0, vertex, offset, cm.length);
        offset += cm.length;
        System.arraycopy(cb, 0, vertex, offset, cb.length);
        setVertexInfo(vertex, color);
    }

    /**
     * 画三角形
     *
     * @param points 组成三个顶点的坐标值，eg:[x1, y1, x2, y2, x3, y3]
     * @param color  可示透明度，如：0x80ff0000
     */
    public void setTriangleInfo(float[] points, int color) {
        _type = 0;
        // Keeps the caller's array by reference, as setLinesInfo does.
        _points = points;
        setVertexInfo(points, color);
    }

    @Override
    public void update() {
        super.update();
        DisplayObject par = parent;
        // The scissor is recomputed only while _needRefreshVertex is set and the parent is a
        // ContainerLogic; the flag is cleared only in this branch.
        if (par instanceof ContainerLogic && _needRefreshVertex) {
            float[] info = ((ContainerLogic) par).getScissorInfo();
            float x = info[0];
            if (x >= 0) {
                // Flips the clip's top-left y to GL's bottom-left origin: gameHeight 720, y 100
                // and height 200 give 420. This writes into the array the parent returned.
                info[1] = GlobalData.gameHeight - info[1] - info[3];
                // 放大裁剪
                scissorInfo[0] = Math.round(GlobalData.globalOffsetX + x * GlobalData.globalZoom);
                scissorInfo[1] = Math.round(GlobalData.globalOffsetY + info[1] * GlobalData.globalZoom);
                scissorInfo[2] = (int) Math.ceil(info[2] * GlobalData.globalZoom);
                scissorInfo[3] = (int) Math.ceil(info[3] * GlobalData.globalZoom);
            } else {
                scissorInfo[0] = -1;
            }
            _needRefreshVertex = false;
        }
    }
}
