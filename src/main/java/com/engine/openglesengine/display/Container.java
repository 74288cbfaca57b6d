/*
 * A display node that keeps an ordered child list and positions its children. Children are kept
 * sorted by ascending zIndex. addChild() inserts them, removeChild() detaches them and refreshes
 * any offscreen buffer, and setChildIndex() re-sorts a child by removing and re-adding it.
 * update() runs children from last to first, while the shown subclasses draw them first to last,
 * so a higher zIndex is drawn on top and handled first. getMaxSize() derives the extent covered by
 * the children, which ContainerLogic uses as its size.
 */
package com.engine.openglesengine.display;

import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.font.Font;

import java.util.ArrayList;
import java.util.List;

/**
 * description：容器（定位依据）
 */
public class Container extends DisplayObject {
    /**
     * Sorted by ascending zIndex. destroy() sets it to null, and several readers check for that.
     */
    protected List<BaseObject> _children = new ArrayList<>();

    //子类型偏移
    public int offsetY = 0;
    /**
     * setOffset() keeps both offsets at zero or below unless percent coordinates are enabled.
     */
    public int offsetX = 0;

    /**
     * description：添加子节点
     *
     * @param displayObject 相关元素
     */
    public void addChild(BaseObject displayObject) {
        if (_children.contains(displayObject)) {
            return;
        }

        // A child can have only one parent, so it is first taken out of its old container; the
        // cast assumes that parent is a Container.
        if (displayObject.parent != null && displayObject.parent != this) {
            ((Container) displayObject.parent).removeChild(displayObject);
        }

        boolean alwaysAdd = true;
        // Inserts before the first child with a strictly greater zIndex, so a new child goes after
        // existing ones of equal zIndex. For example, zIndex 1 added to [0, 1, 2] lands at index
        // 2.
        for (int i = 0; i < _children.size(); i++) {
            BaseObject child = _children.get(i);
            if (child.zIndex > displayObject.zIndex) {
                _children.add(i, displayObject);
                alwaysAdd = false;
                break;
            }
        }
        if (alwaysAdd) {
            _children.add(displayObject);
        }

        displayObject.parent = this;
        // Both the child and this container refresh their vertices, since the child's position now
        // depends on this container.
        displayObject.forceRefreshVertex();

        forceRefreshVertex();
    }

    public void calculateSize() {
    }

    @Override
    public void destroy() {
        super.destroy();

        if (_children != null) {
            // Always destroys the head of the list, so the loop ends only if each child's
            // destroy() removes that child from this list.
            while (_children.size() > 0) {
                _children.get(0).destroy();
            }
            _children = null;
        }
    }

    /**
     * description：返回子元素数量
     *
     * @return 返回子元素数量
     */
    public int getChildrenCount() {
        if (_children == null) {
            return 0;
        }

        return _children.size();
    }

    public BaseObject getElement(int index) {
        if (_children == null || index < 0 || index >= _children.size()) {
            return null;
        }

        return _children.get(index);
    }

    public int getElementCount() {
        // Counts this container itself plus every node below it, recursively.
        int result = 1;

        int count = _children == null ? 0 : _children.size();
        for (int i = 0; i < count; i++) {
            BaseObject child = _children.get(i);
            result += child.getElementCount();
        }

        return result;
    }

    public List<BaseObject> getElementList() {
        return _children;
    }

    public int[] getMaxSize() {
        int[] result = new int[]{0, 0};

        if (_children == null) {
            return result;
        }

        int childWidth = 0;
        int childHeight = 0;

        for (int i = 0; i < _children.size(); i++) {
            BaseObject child = _children.get(i);
            // Graphic children and objects queued for destruction do not contribute to the extent.
            if (child instanceof Graphic || GlobalData.objDestroyList.contains(child)) {
                continue;
            }

            if (child instanceof ContainerLogic) {
                ContainerLogic childLogic = (ContainerLogic) child;
                childLogic.calculateSize();

                childWidth = childLogic.width;
                childHeight = childLogic.height;
            } else if (child instanceof ContainerFBO) {
                ContainerFBO childFBO = (ContainerFBO) child;
                childWidth = childFBO.width;
                childHeight = childFBO.height;
            } else if (child instanceof TextField) {
                TextField textField = (TextField) child;
                int[] size = textField.getTextSize();
                childWidth = size[0];
                childHeight = size[1];
            } else if (child instanceof DisplayObject) {
                DisplayObject displayObject = (DisplayObject) child;
                childWidth = displayObject._targetWidth;
                childHeight = displayObject._targetHeight;
                if (childWidth <= 0 || childHeight <= 0) {
                    childWidth = displayObject.width;
                    childHeight = displayObject.height;
                }
            }

            // The extent is each child's far edge in this container's space, e.g. x 10 with width
            // 100 at scale 0.5 reaches 60. The result is the largest right and bottom edge,
            // starting from 0 so it is never negative.
            int right = (int) (child.x + childWidth * child.scaleX);
            int down = (int) (child.y + childHeight * child.scaleY);

            if (result[0] < right) {
                result[0] = right;
            }
            if (result[1] < down) {
                result[1] = down;
            }
        }

        return result;
    }

    /**
     * description：移除子节点
     *
     * @param displayObject 相关元素
     */
    public void removeChild(BaseObject displayObject) {
        if (_children.contains(displayObject)) {
            _children.remove(displayObject);

            // An offscreen container must repaint its buffer without the removed child.
            if (this instanceof ContainerFBO) {
                ((ContainerFBO) this).redrawChildren();
            }

            forceRefreshFBO();
            displayObject.parent = null;
        }
    }

    public void setChildIndex(BaseObject displayObject, int index) {
        // Setting zIndex and then removing and re-adding the child re-sorts it into its new place.
        displayObject.zIndex = index;
        removeChild(displayObject);
        addChild(displayObject);
    }

    /**
     * description：设置子项偏移
     *
     * @param offsetX x坐标
     * @param offsetY y坐标
     */
    public void setOffset(int offsetX, int offsetY) {
        if (!GlobalData.enablePercentCoordinate) {
            // Positive offsets are clamped to 0, so content can only shift left or up. In
            // percent-coordinate mode the offsets are left unchanged, but the vertices still
            // refresh.
            this.offsetX = offsetX > 0 ? 0 : offsetX;
            this.offsetY = offsetY > 0 ? 0 : offsetY;
        }

        forceRefreshVertex();
    }

    /**
     * description：切换字体类型
     *
     * @param value 字体类型
     */
    @Override
    public void switchFontType(Font value) {
        if (_children == null) {
            return;
        }

        for (int i = 0; i < _children.size(); i++) {
            BaseObject child = _children.get(i);
            if (child instanceof DisplayObject) {
                DisplayObject displayObject = (DisplayObject) child;
                displayObject.switchFontType(value);
            }
        }
    }

    @Override
    public void update() {
        // An invisible container skips its own update and that of all its children.
        if (!isVisible()) {
            return;
        }

        super.update();

        if (_children == null) {
            return;
        }

        //倒序遍历：上层至下层
        for (int i = _children.size() - 1; i >= 0; i--) {
            BaseObject child = _children.get(i);
            if (child != null) {
                child.update();
            }
        }
    }
}
