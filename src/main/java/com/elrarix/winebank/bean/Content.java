/*
 * Wraps a single string with a getter and setter.
 */
package com.elrarix.winebank.bean;

/*热门搜索*/
public class Content {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
