/*
 * Keeps the top-level display list sorted by zIndex in ascending order and forwards draw, update,
 * refresh, font and destroy calls to its entries. draw runs from the lowest zIndex upward, so
 * higher values are painted later, while update runs in reverse order. needRefreshViewport starts
 * as true and no method here changes it.
 */
package com.engine.openglesengine.base;

import com.engine.openglesengine.display.BaseObject;
import com.engine.openglesengine.display.Container;
import com.engine.openglesengine.display.DisplayObject;
import com.engine.openglesengine.font.Font;

import java.util.ArrayList;
import java.util.List;

public class ElementGroup {
    // display list
    private List<BaseObject> elementList = new ArrayList<BaseObject>();
    private boolean needRefreshViewport = true;

    public void addElement(BaseObject obj) {

        int i;
        boolean add = true;

        // keep the list sorted by zIndex
        for (i = 0; i < elementList.size(); i++) {
            // The strict comparison inserts after existing entries of equal zIndex, so ties keep
            // their insertion order. For example, with zIndexes [1,3,3], a new 3 is appended at
            // index 3.
            if (elementList.get(i).zIndex > obj.zIndex) {
                elementList.add(i, obj);
                add = false;
                break;
            }
        }

        if (add) {
            elementList.add(obj);
        }
    }

    public void destroyElement(BaseObject obj) {
        if (obj == null)
            return;

        obj.destroy();

        // An object that is not in the top-level list is removed from its parent Container
        // instead. Either way it is destroyed first.
        if (elementList.contains(obj)) {
            removeElement(obj);
        } else {
            DisplayObject parent = obj.parent;
            if (parent instanceof Container)
                ((Container) parent).removeChild(obj);
        }

    }

    public void draw() {
        for (int i = 0; i < elementList.size(); i++) {
            elementList.get(i).draw();
        }
    }

    public void forceRefreshAll() {
        for (int i = 0; i < elementList.size(); i++) {
            BaseObject obj = elementList.get(i);
            if (obj != null) {
                obj.forceRefreshVertex();
            }
        }
    }

    public int getElementCount() {
        return elementList.size();
    }

    /**
     * Returns the live list, so any changes made through it bypass the zIndex ordering.
     */
    public List<BaseObject> getElementList() {
        return elementList;
    }

    /**
     * Sums each entry's own getElementCount, whereas getElementCount counts only the top-level
     * entries.
     */
    public int getTotalElementCount() {
        int count = 0;
        for (int i = 0; i < elementList.size(); i++) {
            BaseObject obj = elementList.get(i);
            if (obj != null) {
                count += obj.getElementCount();
            }
        }
        return count;
    }

    public boolean needRefresh() {
        return needRefreshViewport;
    }

    public void releaseTexture() {
        for (int i = 0; i < elementList.size(); i++) {
            elementList.get(i).destroy();
        }

        // Every entry is destroyed before the list is emptied.
        elementList.clear();
    }

    public void removeElement(BaseObject obj) {
        if (elementList.contains(obj)) {
            elementList.remove(obj);
        }
    }

    public void resetFontInfo(Font fontInfo) {
        for (int i = 0; i < elementList.size(); i++) {
            BaseObject elem = elementList.get(i);
            if (elem instanceof DisplayObject) {
                DisplayObject ele = (DisplayObject) elem;
                ele.switchFontType(fontInfo);
            }
        }
    }

    /**
     * Removing and then re-adding places obj according to its new zIndex. An obj that is not yet
     * in the list is simply added.
     */
    public void setElementIndex(BaseObject obj, int idx) {
        obj.zIndex = idx;
        removeElement(obj);
        addElement(obj);
    }

    public void update() {
        for (int i = elementList.size() - 1; i >= 0; i--) {
            elementList.get(i).update();
        }
    }
}
