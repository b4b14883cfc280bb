/*
 * Walks an XML resource with a pull parser and turns each element below the root into an item
 * through the factory from setFactory, which must be set before inflate. Items reach the Callback
 * in document order, and null results from the factory are skipped. onFinished follows only when
 * asked for, and only after the parser is closed. Listener and ItemAdder let typed receivers also
 * serve as an untyped Container.
 */
package inflater;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds items from an XML resource: each element below the root is turned into an item by the factory.
 */
public class Inflater<T> {

    public interface ViewFactory<T> {
        T createView(String name, Context context, AttributeSet attrs);
    }

    public interface Callback<T> {
        void addItem3(T item);

        void onFinished();
    }

    /**
     * Takes items handed over by the builder.
     */
    public interface Container {
        void add(Object item);
    }

    public interface Listener<T> extends Container {
        void addItem(T item);

        void onFinished();

        @Override
        @SuppressWarnings("unchecked")
        default void add(Object item) {
            // The cast is unchecked, so an item of the wrong type is not caught here and fails
            // only once the addItem implementation receives it.
            addItem((T) item);
        }
    }

    public interface ItemAdder<T> extends Container {
        void addItem(T item);

        void release();

        @Override
        @SuppressWarnings("unchecked")
        default void add(Object item) {
            addItem((T) item);
        }
    }

    private final Context context;
    private ViewFactory<T> factory;

    public Inflater(Context context) {
        this.context = context;
    }

    public void setFactory(ViewFactory<T> factory) {
        this.factory = factory;
    }

    /**
     * Hands each item the factory builds to callback; with notifyFinished, calls callback.onFinished() at the end.
     */
    public void inflate(int resId, Callback<T> callback, boolean notifyFinished) throws Exception {
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Depth 1 is the root element, so it never becomes an item; nested elements at any
                // depth below it do.
                if (type == XmlPullParser.START_TAG && parser.getDepth() > 1) {
                    T item = factory.createView(parser.getName(), context, attrs);
                    if (item != null) {
                        callback.addItem3(item);
                    }
                }
            }
        }
        // This step is skipped when parsing throws, because the exception leaves the method before
        // reaching it.
        if (notifyFinished) {
            callback.onFinished();
        }
    }
}
