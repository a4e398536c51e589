/*
 * Represents one XML element as a tree node: a name, a text value, attributes keyed by name and
 * children grouped by tag name. XmlParser builds the tree by calling addAttribute and
 * addSubElement while reading, and readers fetch children by tag with getSubElements.
 */
package com.iflytek.pushclient.util.json;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 元素类
 */
public class XmlElement {
        private String name;		//元素名称
        private String value;		//元素内容
        
        private LinkedHashMap<String, XmlAttribute> attributes;		//属性列表
        /**
         * Each tag name maps to a list of same-named children in document order; LinkedHashMap
         * keeps the order in which names first appeared.
         */
        private LinkedHashMap<String, List<XmlElement>> subElements;	//子元素列表
       
        /**
         * 创建元素
         * @param name 元素名称
         */
        public XmlElement(String name) {
                attributes = new LinkedHashMap<String, XmlAttribute>();
                subElements = new LinkedHashMap<String, List<XmlElement>>();
                
                this.name = name;        
        }
        
        public void setValue(String value) {
                this.value = value;
        }

        public String getValue() {
                return value;
        }

        /**
         * 添加属性
         * @param name 属性名称
         * @param value 属性内容
         * @return 元素属性对象
         */
        public XmlAttribute addAttribute(String name, String value) {
                XmlAttribute attribute = new XmlAttribute(name, value);
                
                // A repeated name replaces the earlier attribute but keeps its original position
                // in the map.
                this.attributes.put(name, attribute);
                
                return attribute;
        }

        /**
         * 添加子元素
         * @param name 子元素名称
         * @return 返回子元素对象
         */
        public XmlElement addSubElement(String name) {
                XmlElement element = new XmlElement(name);
                List<XmlElement> elementList = this.subElements.get(name);
                
                if (null == elementList)
                {
                	elementList = new CopyOnWriteArrayList<XmlElement>();
                	elementList.add(element);
                }
                else
                {
                	elementList.add(element);
                }
                
                // Putting the list back matters only for a new name; for an existing name it
                // stores the same list again without changing map order.
                this.subElements.put(name, elementList);
       
                return element;
        }
        
        /**
         * 根据名称获取子元素
         * @param name 子元素名称
         * @return 子元素
         */
        public List<XmlElement> getSubElements(String name) {
        		// Returns null, not an empty list, when no child has that name.
        		return this.subElements.get(name);
        }
        
        @Override
        public String toString() {
                return "XmlElement [mName=" + name + ", mValue=" + value
                                + ", mAttribute=" + this.attributes + ", mSubElements="
                                + this.subElements + "]";
        }
}
