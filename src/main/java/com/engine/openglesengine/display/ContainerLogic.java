/*
 * A container with no texture of its own that groups children and can clip them to a width and
 * height limit. setSize() stores those limits instead of resizing. calculateSize() uses the
 * limits, or otherwise the children's extent from getMaxSize(). The getScissor methods combine
 * this container's limits with those of every ContainerLogic ancestor, narrowing to the overlap,
 * and getScissorInfo() packs the result as x, y, width and height. draw() only forwards to the
 * children, and only when needDraw() allows it.
 */
package com.engine.openglesengine.display;

/**
 * description：容器逻辑，使部分表现与逻辑分离，同时进行裁剪
 */
public class ContainerLogic extends Container {
    /**
     * Clip limits set through setSize(); 0 means no limit in that direction.
     */
    private int _heightLimit = 0;
    private int _widthLimit = 0;

    public void calculateSize() {
        // Setting either limit makes both limits the size, so a 200x0 limit gives a height of 0
        // rather than the children's height.
        if (_widthLimit > 0 || _heightLimit > 0) {
            width = _widthLimit;
            height = _heightLimit;
        } else {
            int[] size = super.getMaxSize();
            width = size[0];
            height = size[1];
        }
    }

    @Override
    public void draw() {
        if (!isVisible()) {
            return;
        }

        if (_children == null) {
            return;
        }

        if (needDraw()) {
            // Children are drawn in list order, so a higher zIndex draws on top; the container
            // draws nothing of its own.
            for (int i = 0; i < _children.size(); i++) {
                BaseObject object = _children.get(i);
                if (object != null) {
                    object.draw();
                }
            }
        }
    }

    @Override
    public void forceRefreshVertex() {
        // Children are refreshed too, because their screen position depends on this container's
        // position and clip.
        super.forceRefreshVertex();

        if (_children != null) {
            for (int i = 0; i < _children.size(); i++) {
                BaseObject object = _children.get(i);
                object.forceRefreshVertex();
            }
        }
    }

    @Override
    public int getHeight() {
        if (_heightLimit > 0) {
            return _heightLimit;
        }

        return super.getHeight();
    }

    public float getScissorBottom() {
        // -1 means no bound. It stays -1 when neither this container nor any ContainerLogic
        // ancestor has a limit.
        float result = -1;

        if (needScissor()) {
            float value = -1;

            if (_heightLimit > 0) {
                float y = getCurPosY();
                value = y + _heightLimit * getScaleY();
            }

            if (parent instanceof ContainerLogic) {
                ContainerLogic logic = (ContainerLogic) parent;
                result = logic.getScissorBottom();
            }

            //取自身与父级裁剪区域中较小的下边界
            if (!(value < 0) && !(result > 0 && value > result)) {
                result = value;
            }
        }

        return result;
    }

    public float[] getScissorInfo() {
        float[] result = new float[4];
        float right = getScissorRight();
        float down = getScissorBottom();

        result[0] = getScissorLeft();
        result[1] = getScissorTop();
        // Width and height are the far edges minus the near ones, e.g. left 10 and right 250 give
        // 240. With only a width limit and no ContainerLogic parent, top and bottom both stay -1
        // and the height is 0.
        result[2] = right - result[0];
        result[3] = down - result[1];

        return result;
    }

    public float getScissorLeft() {
        float result = -1;

        if (needScissor()) {
            float value = -1;

            if (_widthLimit > 0) {
                value = getCurPosX();
            }

            if (parent instanceof ContainerLogic) {
                ContainerLogic logic = (ContainerLogic) parent;
                result = logic.getScissorLeft();
            }

            // Keeps the larger of this container's and the parent's left edge, so the inner bound
            // wins. Without a width limit, value is -1 and the parent's edge is used.
            if (!(value < result)) {
                result = value;
            }
        }

        return result;
    }

    public float getScissorRight() {
        float result = -1;

        if (needScissor()) {
            float value = -1;

            if (_widthLimit > 0) {
                value = getCurPosX() + _widthLimit * getScaleX();
            }

            if (parent instanceof ContainerLogic) {
                ContainerLogic logic = (ContainerLogic) parent;
                result = logic.getScissorRight();
            }

            //取自身与父级裁剪区域中较小的右边界
            if (!(value < 0) && !(result > 0 && value > result)) {
                result = value;
            }
        }

        return result;
    }

    public float getScissorTop() {
        float result = -1;

        if (needScissor()) {
            float value = -1;

            if (_heightLimit > 0) {
                value = getCurPosY();
            }

            if (parent instanceof ContainerLogic) {
                ContainerLogic logic = (ContainerLogic) parent;
                result = logic.getScissorTop();
            }

            // Same rule as the left edge: the larger of the two top edges is kept.
            if (!(value < result)) {
                result = value;
            }
        }

        return result;
    }

    @Override
    public int getWidth() {
        if (_widthLimit > 0) {
            return _widthLimit;
        }

        return super.getWidth();
    }

    /**
     * description：判断用户是否点在可视图形区域
     *
     * @param pointX x坐标
     * @param pointY y坐标
     * @return boolean
     */
    @Override
    public boolean isPointIn(int pointX, int pointY) {
        // The size is recomputed first so the hit area matches the current limits or the
        // children's current extent.
        calculateSize();
        return super.isPointIn(pointX, pointY);
    }

    public boolean needScissor() {
        boolean result = _widthLimit > 0 || _heightLimit > 0;

        // Clipping applies if any ContainerLogic ancestor has a limit, even when this container
        // has none.
        if (!result && parent instanceof ContainerLogic) {
            ContainerLogic logic = (ContainerLogic) this.parent;
            result = logic.needScissor();
        }

        return result;
    }

    /**
     * description：设置裁剪尺寸
     *
     * @param value1 宽度
     * @param value2 高度
     */
    @Override
    public void setSize(int value1, int value2) {
        // Overrides resizing: the values become clip limits, and 0 removes that limit.
        _widthLimit = value1;
        _heightLimit = value2;

        forceRefreshVertex();
    }

    public void setViewport(int value1, int value2) {
        createFBOInfo(-1, value1, value2);
    }

    @Override
    protected void updateVertex() {
        //宽高均有限制时无需刷新顶点，否则重新判断是否在视图内
        if (_widthLimit > 0 && _heightLimit > 0) {
            _needRefreshVertex = false;
        } else {
            setInView();
        }
    }
}
