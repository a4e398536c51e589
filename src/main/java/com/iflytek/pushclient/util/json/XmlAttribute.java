/*
 * Holds one name and value pair for an XmlElement attribute; the constructor stores both through
 * the setters, and the class offers no getters.
 */
package com.iflytek.pushclient.util.json;

/**
 * 元素属性类
 * 
 */
public class XmlAttribute {
        private String name;
        private String value;
       
        /**
         * 创建属性
         * @param name 属性名称
         * @param value 属性内容
         */
        public XmlAttribute(String name, String value) {
                this.setName(name);
                this.setValue(value);
        }

       
        public void setValue(String value) {
                this.value = value;
        }

        public void setName(String name) {
                this.name = name;
        }
}
