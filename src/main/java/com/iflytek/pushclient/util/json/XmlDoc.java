/*
 * Holds the single root XmlElement of a parsed document; createRoot replaces any earlier root, and
 * getRoot returns null until it is called.
 */
package com.iflytek.pushclient.util.json;

/**
 * Xml文档类
 */
public class XmlDoc {
	
	/**
	 * 根元素
	 */
    private XmlElement root;
    
    /**
     * 创建根元素
     * @param name 元素名称
     * @return 返回根元素
     */
    public XmlElement createRoot(String name) {
            root = new XmlElement(name);
            
            return root;
    }
    
    public XmlElement getRoot() {
            return root;
    }

    @Override
    public String toString() {
            return "XmlDoc [mRoot=" + root + "]";
    }
}
