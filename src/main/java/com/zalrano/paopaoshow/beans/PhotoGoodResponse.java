/*
 * Response bean whose Data holds a page of PhotoGoodCommentItem entries, the paging fields
 * since_id, havenextpage and totla, and two int counters, new_count and charm. data starts null,
 * and so does the list inside Data, so callers must check both.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.List;

public class PhotoGoodResponse extends BaseResponse {

    private static final long serialVersionUID = 8577242724116951428L;
    private Data data;
    public Data getData() {
        return data;
    }
    public void setData(Data data) {
        this.data = data;
    }
    public class Data implements Serializable{
        private static final long serialVersionUID = 1L;
        private String since_id;
        private boolean havenextpage;
        /**
         * totla is a String while the other counters are ints, so it needs parsing before any
         * comparison with the list size.
         */
        private String totla;
        private List<PhotoGoodCommentItem>list;
        /**
         * new_count and charm are primitives, so an unset value reads 0, not null.
         */
        private int new_count;
        private int charm;
        public int getNew_count() {
            return new_count;
        }
        public void setNew_count(int new_count) {
            this.new_count = new_count;
        }
        public String getSince_id() {
            return since_id;
        }
        public void setSince_id(String since_id) {
            this.since_id = since_id;
        }
        public int getCharm() {
            return charm;
        }
        public void setCharm(int charm) {
            this.charm = charm;
        }
        public boolean isHavenextpage() {
            return havenextpage;
        }
        public void setHavenextpage(boolean havenextpage) {
            this.havenextpage = havenextpage;
        }
        public String getTotla() {
            return totla;
        }
        public void setTotla(String totla) {
            this.totla = totla;
        }
        public List<PhotoGoodCommentItem> getList() {
            return list;
        }
        public void setList(List<PhotoGoodCommentItem> list) {
            this.list = list;
        }
    }

}
