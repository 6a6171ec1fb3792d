/*
 * Reply with ret, msg and a list under data whose items are the nested Comment class, so the
 * element type is defined inside this class rather than as a separate bean.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class CommentsRet {
    private int ret;
    private String msg;
    /**
     * Comment here resolves to the nested static class below.
     */
    private List<Comment> data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Comment> getData() {
        return data;
    }

    public void setData(List<Comment> data) {
        this.data = data;
    }

    /**
     * Static, so it can be created through a no-argument constructor without an outer CommentsRet
     * instance, which reflective JSON mapping needs.
     */
    public static class Comment {
        private String name;
        private String picture;
        private String content;
        /**
         * images is a single String even though the name is plural; any list structure inside it
         * is not parsed here.
         */
        private String images;
        private String time;
        /**
         * star1 and star2 are ints, so absent keys read as 0 rather than as missing.
         */
        private int star1;
        private int star2;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getStar1() {
            return star1;
        }

        public void setStar1(int star1) {
            this.star1 = star1;
        }

        public int getStar2() {
            return star2;
        }

        public void setStar2(int star2) {
            this.star2 = star2;
        }
    }
}
