package com.meltenia.mycampervan.tools.imagemap;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.meltenia.mycampervan.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Image with named tap areas. The areas come from the XML resource given in the app:map attribute,
 * for example res/xml/camper_van_map.xml. Each area element has android:id, name, shape and coords;
 * only shape="rect" is supported, with coords "left,top,right,bottom" in percent (0 to 100) of the
 * view's width and height, so the areas follow the view whatever its size.
 */
public class ImageMap extends AppCompatImageView {

    private static final String TAG = "ImageMap";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final List<Area> areas = new ArrayList<>();
    private final List<OnImageMapClickedHandler> handlers = new ArrayList<>();

    /**
     * The area under the finger at ACTION_DOWN, or null when the touch did not start in an area.
     */
    private Area pressedArea;

    public ImageMap(Context context) {
        super(context);
    }

    public ImageMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ImageMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageMap, defStyleAttr, 0);
        int mapResId = a.getResourceId(R.styleable.ImageMap_map, 0);
        a.recycle();
        if (mapResId != 0) {
            loadMap(mapResId);
        }
    }

    /**
     * Reads every area element of the map. An area with an unknown shape or malformed coords is
     * skipped, and an area without android:id gets id 0.
     */
    private void loadMap(int mapResId) {
        XmlResourceParser parser = getResources().getXml(mapResId);
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "area".equals(parser.getName())) {
                    int id = parser.getAttributeResourceValue(ANDROID_NS, "id", 0);
                    String name = parser.getAttributeValue(null, "name");
                    String shape = parser.getAttributeValue(null, "shape");
                    String coords = parser.getAttributeValue(null, "coords");
                    RectF rect = parseRect(shape, coords);
                    if (rect != null) {
                        areas.add(new Area(id, name, rect));
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Cannot read image map", e);
        } finally {
            parser.close();
        }
    }

    /**
     * Returns null unless the shape is "rect" and coords holds four numbers.
     */
    private static RectF parseRect(String shape, String coords) {
        String[] values = coords != null ? coords.split(",") : new String[0];
        if (!"rect".equalsIgnoreCase(shape) || values.length != 4) {
            return null;
        }
        try {
            return new RectF(Float.parseFloat(values[0].trim()), Float.parseFloat(values[1].trim()),
                    Float.parseFloat(values[2].trim()), Float.parseFloat(values[3].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Handlers are called in the order they were added. A null handler is ignored.
     */
    public void addOnImageMapClickedHandler(OnImageMapClickedHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    /**
     * Returns null when no area has this id.
     */
    public String getNameAreaByAreaId(int id) {
        for (Area area : areas) {
            if (area.id == id) {
                return area.name;
            }
        }
        return null;
    }

    /**
     * A tap is an ACTION_UP inside the same area as its ACTION_DOWN. Touches that start outside
     * every area are left to the ImageView as usual.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedArea = findArea(event.getX(), event.getY());
        }
        if (pressedArea == null) {
            return super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP) {
            Area tapped = pressedArea;
            pressedArea = null;
            if (findArea(event.getX(), event.getY()) == tapped) {
                performClick();
                for (OnImageMapClickedHandler handler : new ArrayList<>(handlers)) {
                    handler.onImageMapClicked(tapped.id, this);
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            pressedArea = null;
        }
        return true;
    }

    /**
     * x and y are in view pixels. The first area declared that contains the point wins.
     */
    private Area findArea(float x, float y) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        float xPercent = x * 100f / width;
        float yPercent = y * 100f / height;
        for (Area area : areas) {
            if (area.rect.contains(xPercent, yPercent)) {
                return area;
            }
        }
        return null;
    }

    private static class Area {
        final int id;
        final String name;
        /**
         * In percent of the view's width and height.
         */
        final RectF rect;

        Area(int id, String name, RectF rect) {
            this.id = id;
            this.name = name;
            this.rect = rect;
        }
    }

    public interface OnImageMapClickedHandler {
        /**
         * id is the android:id of the tapped area, and imageMap is the view that was tapped.
         */
        void onImageMapClicked(int id, ImageMap imageMap);
    }

}
