/*
 * Scrolls its content with a Scroller over a duration the caller chooses. smoothScrollTo turns a
 * target position into an offset, smoothScrollBy starts the Scroller and invalidates, and each
 * computeScroll during drawing moves the view to the Scroller's current position and asks for
 * another frame until the scroll ends. For example, at scrollY 100, smoothScrollTo(0, 400, 500)
 * scrolls by 300 over 500 ms.
 */
package com.melsavio.phone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.Scroller;

public class SlowScrollView extends ScrollView {
    private Scroller scroller;//定义一个滚动对象

    public SlowScrollView(Context context) {
        super(context);
        scroller = new Scroller(context);//生成滚动对象
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);//生成滚动对象
    }

    public SlowScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);//生成滚动对象
    }

    /**
     * 作用：对外开放的开始滚动动画的函数
     * 参数：终点的X、Y坐标，以及滚动时间。
     */
    public void smoothScrollTo(int fx, int fy, int time) {
        int dx = fx - getScrollX();//用终点的x减去起点的x，求变化量
        int dy = fy - getScrollY();//用终点的y减去起点的y，求变化量
        smoothScrollBy(dx, dy, time);//按变化量执行滚动
    }

    /**
     * 作用：按变化量平滑滚动
     * 参数：X、Y方向的变化量，以及滚动时间
     */
    public void smoothScrollBy(int dx, int dy, int time) {
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, time);//向scroller对象传入变化量
        invalidate();//使当前的View无效，然后强制重绘View
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {//滚动尚未结束时返回true
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        // Still calls the ScrollView version, so the view's own fling and scroll animation keeps
        // running as well.
        super.computeScroll();
    }
}
