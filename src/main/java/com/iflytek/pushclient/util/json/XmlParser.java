/*
 * Turns an XML string into an XmlDoc tree with an Android pull parser and remembers the last input
 * and its result in two static fields. parse first checks that cache under a lock, then walks the
 * events, creating the root at a start tag and letting parseElement recurse through attributes and
 * children. Only a fully parsed document is cached. A parse or I/O error, or a null input, returns
 * the XmlDoc as built so far, possibly with a null root.
 */
package com.iflytek.pushclient.util.json;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 使用PULL方式解析XML文档，并且缓存上一次解析结果
 */
public class XmlParser {
    private static String lastXml = null;
    private static XmlDoc lastDoc = null;
   
   /**
    * 解析XML文档
    * @param xmlString XML文本
    * @return XML文档
    */
    public static XmlDoc parse(String xmlString) { 
            // A hit returns the same XmlDoc instance as before, so changes a caller makes to it
            // show up in later parses of equal text.
            XmlDoc doc = getCachedDoc(xmlString);
            if(null == doc) {
                    doc = new XmlDoc();

                    // 初始化PULL对象
                    XmlPullParser parser = Xml.newPullParser(); 
                    
                    try {     
                            ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
                            parser.setInput(inputStream,"utf-8");
                  
                            int type = parser.getEventType();
                                    
                            while(type != XmlPullParser.END_DOCUMENT) {        
                            		if(type == XmlPullParser.START_TAG) {       
                                            XmlElement root = doc.createRoot(parser.getName());
                                            parseElement(parser, root);
                                    }
                            		
                                    type = parser.next();
                            } 
                            
                            // parse itself is not synchronized, so two threads may parse the same
                            // text at once; the later cacheDoc call wins.
                            cacheDoc(doc, xmlString);
                            
                            inputStream.close();
                    } catch (XmlPullParserException e) {
                            e.printStackTrace();
                    } catch (IOException e) { 
                            e.printStackTrace();
                    } catch(NullPointerException e) {
                            e.printStackTrace();
                    }
            }

            return doc;
    }
    
    private static synchronized XmlDoc getCachedDoc(String xmlString) {
            XmlDoc doc = null;
            
            if(null != lastXml && lastXml.equals(xmlString)) {
                    doc = lastDoc;
            }
            
            return doc; 
    }
    
    private static synchronized void cacheDoc(XmlDoc doc, String xmlString) {
            lastDoc = doc;
            lastXml = xmlString;
    }
    
    private static void parseElement(XmlPullParser xmlPullParser,
            XmlElement parentElement) throws XmlPullParserException, IOException {

            parseAttributes(xmlPullParser, parentElement);
            
            // Attributes must be read before this next(), since the parser exposes them only while
            // it is positioned on the start tag.
            int type = xmlPullParser.next();
            
            // Each nested call consumes its own end tag, so the first END_TAG seen here closes
            // parentElement.
            while (type != XmlPullParser.END_TAG) {            
                   if(type == XmlPullParser.TEXT) {
                            // Each text event overwrites the value, so in <a>x<b/>y</a> the value
                            // ends as "y"; whitespace between child tags also counts as text.
                            parentElement.setValue(xmlPullParser.getText());
                    } else if (type == XmlPullParser.START_TAG) {
                            XmlElement subElement = parentElement.addSubElement(xmlPullParser.getName());
                            parseElement(xmlPullParser, subElement);                 
                    }         
                    
                    type = xmlPullParser.next();
            }
    }
    
   	private static void parseAttributes(XmlPullParser xmlPullParser, XmlElement parentElement) {       
			// 解析所有的属性
			int attributeCount = xmlPullParser.getAttributeCount();
			for (int i = 0; i < attributeCount; i++) {
				parentElement.addAttribute(xmlPullParser.getAttributeName(i),
						xmlPullParser.getAttributeValue(i));
			}
		
    }
}
