/*
 * Reads a flat XML asset into a map from each element name to that element's text, which
 * H5GamesUtils uses for its game settings.
 */
package utils;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class XmlTools {

    public static HashMap<String, String> readXml(Context context, String fileName) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        // The asset stream is closed on return, and any read or parse error propagates to the
        // caller.
        try (InputStream is = context.getAssets().open(fileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();
            parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // nextText throws if an element holds child tags, and a repeated name
                        // keeps its last value.
                        params.put(parser.getName(), parser.nextText());
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        }
        return params;
    }
}
