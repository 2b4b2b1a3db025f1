/*
 * Scans an XML file from the app's assets with a pull parser and returns the text of the element
 * whose tag name equals id, or null if no such element is found or the file cannot be read.
 */
package com.jallaren.tools;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JallaRenXmlTools {
    public static String readXmlMsg(Context context, String fName, String id) {
        InputStream inputStream = null;
        // 解析出错时返回出错前已读到的值
        String res = null;
        try {
            inputStream = context.getAssets().open(fName);
            // 由android.util.Xml创建一个XmlPullParser实例
            XmlPullParser pullParser = Xml.newPullParser();
            // 设置输入流 并指明编码方式 type
            pullParser.setInput(inputStream, "UTF-8");
            int eventType = pullParser.getEventType();
            // Parsing continues after a match, so when the tag appears more than once the last
            // element's text wins.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    // 开始元素事件
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                        if (name.equals(id)) {
                            // nextText expects text-only content. A nested child element makes it
                            // throw XmlPullParserException, and the value read before that point
                            // is returned.
                            res = pullParser.nextText(); //获取id元素的文本内容
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
            return res;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on both the normal path and the error paths.
            if(inputStream !=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }
}
