/*
 * Static string helpers: concatenation of two or three parts, appending an object's text or an XML
 * parser's position to a builder, and a linear scale-and-offset of a float.
 */
package app.text;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {
    public static float scaleAndOffset(float value, float offset, float scale, float base) {
        // Subtracts offset, scales, then adds base: value 5, offset 1, scale 2, base 10 gives 18.
        return (value - offset)* scale + base;
    }

    public static String appendViewText(RecyclerView view, StringBuilder builder) {
        builder.append(view.toString());
        return builder.toString();
    }

    public static String concatWithObject(String prefix, Fragment fragment, String suffix) {
        // The fragment goes through string conversion, so null becomes "null".
        return prefix + fragment + suffix;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        // Appends in place and returns everything in the builder, including what was there before.
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }
}
