package com.huawei.hiime.ui.view.bubble;

import java.util.ArrayList;
import java.util.List;

/**
 * 正按在键盘上的各个手指，按按下的先后排队
 */
public final class PointerTrackerQueue {

    /**
     * 队列中的一个手指
     */
    public interface Element {
        /**
         * 没有真正抬起，但要当作在最后的位置抬起
         */
        void onPhantomUpEvent(long eventTime);

        /**
         * 放弃跟踪，直到下次按下
         */
        void cancelTracking();
    }

    /**
     * Every access goes through the synchronized methods, under this object's lock.
     */
    private final List<Element> elements = new ArrayList<Element>();

    public synchronized void add(Element pointer) {
        elements.add(pointer);
    }

    public synchronized void remove(Element pointer) {
        elements.remove(pointer);
    }

    /**
     * 让队列中的每个手指都在原处抬起，然后清空队列
     */
    public synchronized void releaseAllPointers(long eventTime) {
        // Loops over a copy, so an element that removes itself during the callback does not break
        // the loop.
        for (Element element : new ArrayList<Element>(elements)) {
            element.onPhantomUpEvent(eventTime);
        }
        // The queue is emptied even for elements the callbacks left in place.
        elements.clear();
    }

    /**
     * 队列中的每个手指都放弃跟踪，然后清空队列
     */
    public synchronized void releaseAll() {
        // Loops over a copy for the same reason as in releaseAllPointers.
        for (Element element : new ArrayList<Element>(elements)) {
            element.cancelTracking();
        }
        elements.clear();
    }
}
