/*
 * Loads replacement drawables from files in a directory on disk, matched by the entry name of an
 * app drawable id. getDrawable(int) turns the id into its entry name and calls
 * getDrawable(String). That method uses a selector XML in the plain drawable folder when one
 * exists, and otherwise falls back to getPictureDrawable for density-specific PNG or JPG files.
 * Selector items are resolved through getDrawable(String) too, so nested names follow the same
 * path. Results, including misses marked with NO_FOUND, are cached per resource id in
 * drawableSparseArray until clearCache is called.
 */
package com.tormelin.component.languageresource.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.StateSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CDDrawableRepository {
    private static final String TAG = "DrawableRepository";
    /**
     * Maps a resource id to its loaded drawable, or to NO_FOUND when the files were checked and
     * nothing matched.
     */
    public SparseArray<Drawable> drawableSparseArray = new SparseArray<>();
    /**
     * Maps a screen density in dpi to a folder suffix. SparseArray keeps its keys sorted
     * ascending, from 120 to 640, and the reverse scans in getPictureDrawable rely on that order.
     */
    public SparseArray<String> densityMap = new SparseArray<>();
    private Resources originResource;
    private String drawableDir;

    public CDDrawableRepository(Resources resources, String dir) {
        originResource = resources;
        drawableDir = dir;
        densityMap.put(640, "-xxxhdpi");
        densityMap.put(480, "-xxhdpi");
        densityMap.put(320, "-xhdpi");
        densityMap.put(240, "-hdpi");
        densityMap.put(160, "-mdpi");
        densityMap.put(120, "-ldpi");

    }

    /**
     * Returns null for a density that has no folder suffix. Otherwise it tries name.png and then
     * name.jpg, so for 320 and icon it checks drawableDir/drawable-xhdpi/icon.png before icon.jpg.
     */
    private Drawable readDrawableFromDensity(int density, String name) {
        String folderName = densityMap.get(density);
        if (folderName == null) {
            return null;
        }
        String path = drawableDir + File.separator + "drawable" + folderName + File.separator + name;
        Drawable drawable = readFromPicture(path + ".png");
        return drawable != null ? drawable : readFromPicture(path + ".jpg");
    }

    /**
     * Decodes the file into a NinePatchDrawable when the bitmap carries a valid nine-patch chunk,
     * and into a BitmapDrawable otherwise; both are bound to the original Resources. A missing
     * file gives null. Any failure while reading or decoding, including a null bitmap from
     * BitmapFactory, is caught by the Throwable handler and also gives null.
     */
    private Drawable readFromPicture(String path) {
        if (new File(path).exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(path);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                Drawable drawable = null;
                byte[] c = bitmap.getNinePatchChunk();
                if (NinePatch.isNinePatchChunk(c)){
                    drawable = new NinePatchDrawable(originResource, bitmap, c, new Rect(), null);
                }else {
                    drawable =  new BitmapDrawable(originResource, bitmap);
                }
                return drawable;
            } catch (Throwable th) {
                return null;
            } finally {
                // The finally block closes the stream on every path, including the returns inside
                // try.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Only ids whose type name is drawable are served. Other types, and id 0, return null, so
     * DrawableResource falls back to the original resources. The theme does not affect the lookup.
     * The first lookup for an id caches either the drawable or NO_FOUND, so every later caller for
     * that id gets the same Drawable instance, and a known miss skips the disk until clearCache.
     */
    public Drawable getDrawable(@DrawableRes int resId, Resources.Theme theme) {
        if (resId == 0) {
            return null;
        }
        String resToNames = originResource.getResourceTypeName(resId);
        if (!resToNames.equals("drawable")) {
            return null;
        }
        Drawable drawable = drawableSparseArray.get(resId);
        if (drawable == null) {
            String resEntryName = originResource.getResourceEntryName(resId);
            drawable = getDrawable(resEntryName);
            if (drawable == null) {
                // Caching the sentinel instead of null tells a checked miss apart from an id never
                // looked up, because SparseArray.get returns null for both.
                drawable = NO_FOUND;
            }
            drawableSparseArray.put(resId, drawable);
        }
        // NO_FOUND is never handed out; callers see a real drawable or null.
        if (drawable == null || drawable == NO_FOUND) {
            return null;
        }
        return drawable;
    }

    /**
     * Builds a StateListDrawable from a selector file by walking it with a pull parser. Only
     * selector and item tags are acted on, and other events are just logged. Returns null when no
     * selector tag was seen or when anything throws.
     */
    public Drawable getDrawableFromXML(String xmlPath) {
        StateListDrawable stateListDrawable = null;
        List<Integer> stateList;
        int attributeCount;
        int eventType;
        String attributeName;
        String attributeValue;
        InputStream stream = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            stream = new FileInputStream(xmlPath);
            parser.setInput(stream, null);
            // Find the first event type
            eventType = parser.getEventType();
            // While we have not yet reached the end of the document
            while (!(eventType == XmlPullParser.END_DOCUMENT)) {
                // Switch over the event type
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        Log.e(TAG,"Start document");
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        Log.e(TAG,"Start tag " + tagName);
                        // A later selector tag starts a fresh StateListDrawable, which drops the
                        // items added so far.
                        if("selector".equals(tagName)) {
                            stateListDrawable = new StateListDrawable();
                        }
                        // Items that come before any selector tag are ignored.
                        if ("item".equals(tagName)
                                && stateListDrawable != null) {
                            Drawable drawable = null;
                            attributeCount = parser.getAttributeCount();
                            stateList = null;
                            for (int i = 0; i < attributeCount; i++) {
                                // Generate a string for the name and value of the attributes
                                attributeName = parser.getAttributeName(i);
                                attributeValue = parser.getAttributeValue(i);
                                // The value is taken to be in @drawable/name form. Everything
                                // after the prefix goes to getDrawable(String), which may load
                                // another selector XML or a picture file.
                                if("drawable".equals(attributeName)) {
                                    //"@drawable/".length() == 10
                                    drawable = getDrawable(attributeValue.substring(10));
                                }
                                // Only the four states below are mapped, and only when set to
                                // true. A false value or any other state name adds nothing,
                                // although a state with value true still creates an empty
                                // stateList.
                                if(attributeName.startsWith("state_") && attributeValue.equals("true")) {
                                    if(stateList == null) {
                                        stateList = new ArrayList<>();
                                    }
                                    switch (attributeName) {
                                        case "state_selected":
                                            stateList.add(android.R.attr.state_selected);
                                            break;
                                        case "state_pressed":
                                            stateList.add(android.R.attr.state_pressed);
                                            break;
                                        case "state_focused":
                                            stateList.add(android.R.attr.state_focused);
                                            break;
                                        case "state_enabled":
                                            stateList.add(android.R.attr.state_enabled);
                                            break;
                                    }
                                }
                            }
                            // Items whose drawable attribute is absent or unresolved are skipped.
                            // With state_pressed="true" and state_enabled="true" the array is
                            // {state_pressed, state_enabled}. An item with no mapped states, such
                            // as one with only state_checked="true", is added under WILD_CARD, so
                            // it matches any state.
                            if(drawable != null) {
                                if(stateList != null && stateList.size() > 0) {
                                    int[] stateArray = new int[stateList.size()];
                                    for (int i = 0; i < stateArray.length; i++) {
                                        stateArray[i] = stateList.get(i);
                                    }
                                    stateListDrawable.addState(stateArray, drawable);
                                } else {
                                    stateListDrawable.addState(StateSet.WILD_CARD, drawable);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        Log.e(TAG,"Text" + parser.getText());
                        break;
                    case XmlPullParser.END_TAG:
                        Log.e(TAG,"End tag " + parser.getName());
                        break;
                    default:
                        break;
                }
                // Generate the next event
                eventType = parser.next();
            }
            Log.e(TAG,"End document");
        } catch (Throwable e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            // On any error the partly built selector is discarded, so the caller gets null.
            stateListDrawable = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stateListDrawable != null ? stateListDrawable : null;
    }


    /**
     * Picks the largest density key that is not above the screen's densityDpi and reads from that
     * folder first. For 400 dpi the reverse scan passes 640 and 480 and stops at 320
     * (drawable-xhdpi). On a miss, or when densityDpi is below 120 so no target exists, every
     * other folder is tried from the highest density down. The first file found is returned, or
     * null if none is.
     */
    public Drawable getPictureDrawable(String name) {
        //获取当前density
        DisplayMetrics displayMetrics = originResource.getDisplayMetrics();
        int density = displayMetrics.densityDpi;
        int targetDensity = -1;
        for (int i = densityMap.size() - 1; i >= 0; i--) {
            int key = densityMap.keyAt(i);
            if (density >= key) {
                targetDensity = key;
                break;
            }
        }
        Drawable drawable = null;
        if (targetDensity != -1) {
            drawable = readDrawableFromDensity(targetDensity, name);
        }
        if (drawable == null) {
            int size = densityMap.size();
            for (int i = densityMap.size() - 1; i >= 0; i--) {
                int key = densityMap.keyAt(i);
                if (key == targetDensity) {
                    continue;
                }
                drawable = readDrawableFromDensity(key, name);
                if (drawable != null) {
                    break;
                }
            }
        }
        return drawable;
    }

    /**
     * A name.xml in the unsuffixed drawable folder takes precedence over pictures. If it exists
     * but parsing gives null, null is returned and the density folders are not tried.
     */
    public Drawable getDrawable(String name) {
        String xmlName = name + ".xml";
        String checkXmlPath = drawableDir + File.separator + "drawable" + File.separator + xmlName;
        boolean exists = new File(checkXmlPath).exists();
        if(exists) {
            Drawable drawable = getDrawableFromXML(checkXmlPath);
            if(drawable == null) {
                Log.e(TAG, "get drawable from XML fail:" + checkXmlPath);
            }
            return drawable;
        }
        return getPictureDrawable(name);
    }

    /**
     * Clearing also drops the NO_FOUND entries, so files added to the directory since then are
     * looked up again.
     */
    public void clearCache() {
        drawableSparseArray.clear();
    }

    public void updateLocal(Locale locale) {
    }

    /**
     * A sentinel compared only by identity. Each repository has its own instance, and
     * getDrawable(int) filters it out, so it is never drawn.
     */
    public Drawable NO_FOUND = new Drawable() {
        @Override
        public void draw(@NonNull Canvas canvas) {

        }

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    };
}
