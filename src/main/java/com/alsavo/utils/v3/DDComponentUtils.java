/*
 * Creates a DDComponentWidget by reflection from a fully qualified class name, calling its public
 * Context constructor; any reflective lookup or construction failure is printed and yields null.
 */
package com.alsavo.utils.v3;

import android.content.Context;

import com.alsavo.ui.component.DDComponentWidget;

public class DDComponentUtils {
    public static DDComponentWidget getComponentWidget(Context context, String widgetName) {
        try {
            return (DDComponentWidget) Class.forName(widgetName).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
