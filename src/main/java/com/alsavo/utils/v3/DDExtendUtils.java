/*
 * Hosts up to three pluggable component widgets, a top bar one, a carousel overlay and a list item
 * overlay, each created from a class name through DDComponentUtils and attached to a
 * caller-supplied parent. Re-initializing a slot detaches the previous widget's view from its
 * parent before the new one is added. setData stores the bean and pushes it to every slot that
 * holds a widget, so widgets created after setData get no data until setData is called again.
 */
package com.alsavo.utils.v3;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.ui.component.DDComponentWidget;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 支持混合调用的工具类
 *
 */
public class DDExtendUtils {


    /**
     * One slot per extension point; each is null until its init method runs with a non-empty class
     * name.
     */
    private DDComponentWidget tileComponentWidget;
    private DDComponentWidget itemComponentWidget;
    private DDComponentWidget indexPicComponentWidget;

    private Context mContext;
    private DDComponentBean mComponentBean;

    public DDExtendUtils(Context context) {
        this.mContext = context;
    }


    /**
     * 顶头状态栏小组件扩展
     */
    public void initTileWidget(ViewGroup parentView, String className) {
        if (!TextUtils.isEmpty(className)) {
            // Detaches the old widget's view first, so repeated calls don't leave the previous
            // widget's view attached alongside the new one.
            removeWidgetView(tileComponentWidget);
            tileComponentWidget = DDComponentUtils.getComponentWidget(getContext(), className);
            parentView.addView(tileComponentWidget.getView());
            handleTileExtend(parentView);
        }
    }

    /**
     * Asks the tile widget, through reflection, for a public no-argument isBottomEmpty; true wraps
     * the parent to its content and false makes it match its parent. If the method is missing or
     * fails, the exception is printed and the layout is left as is.
     */
    private void handleTileExtend(ViewGroup parentView) {
        try {
            Method method = tileComponentWidget.getClass().getMethod("isBottomEmpty");
            if ((Boolean) method.invoke(tileComponentWidget)) {
                DDViewUtils.requestLayoutViewWrapContent(parentView);
            } else {
                DDViewUtils.requestLayoutViewMatchParent(parentView);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 轮播图组件浮层
     */
    public void initIndexPicFloatWidget(ViewGroup parentView, String className) {
        if (!TextUtils.isEmpty(className)) {
            removeWidgetView(indexPicComponentWidget);
            indexPicComponentWidget = DDComponentUtils.getComponentWidget(getContext(), className);
            parentView.addView(indexPicComponentWidget.getView());
        }
    }

    /**
     * 列表组件浮层
     */
    public void initItemFloatWidget(ViewGroup parentView, String className) {
        if (!TextUtils.isEmpty(className)) {
            removeWidgetView(itemComponentWidget);
            itemComponentWidget = DDComponentUtils.getComponentWidget(getContext(), className);
            parentView.addView(itemComponentWidget.getView());
        }
    }

    /**
     * 数据填充
     *
     */
    public void setData(DDComponentBean bean) {
        // Keeps the bean and hands it to each slot that holds a widget; empty slots are skipped.
        mComponentBean = bean;
        setComponentData(tileComponentWidget);
        setComponentData(indexPicComponentWidget);
        setComponentData(itemComponentWidget);
    }


    private void removeWidgetView(DDComponentWidget ddComponentWidget) {
        if (!isNull(ddComponentWidget)) {
            removeViewIfViewParentExist(ddComponentWidget.getView());
        }
    }

    private void removeViewIfViewParentExist(View view) {
        // Only attached views are detached; the parent is cast to ViewGroup, because
        // View.getParent returns a ViewParent.
        if (!isNull(view) && !isNull(view.getParent())) {
            ViewGroup viewparent = (ViewGroup) view.getParent();
            viewparent.removeView(view);
        }
    }

    private void setComponentData(DDComponentWidget ddComponentWidget) {
        if (ddComponentWidget != null) {
            ddComponentWidget.setData(mComponentBean);
        }
    }


    private Context getContext() {
        return mContext;
    }

    private boolean isNull(Object object) {
        return object == null;
    }


}
