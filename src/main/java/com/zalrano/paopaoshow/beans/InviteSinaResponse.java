/*
 * Response bean for an invite listing that splits users into two pages, inside and outside, each
 * with since_id, havenextpage, total and a list of ThirdUser. Data holds one Inside and one
 * Outside. data itself starts null, as do both halves and their lists, so callers must check each
 * level.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.List;

public class InviteSinaResponse extends BaseResponse {
	private static final long serialVersionUID = 8955430240986361726L;

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}


	/**
	 * Inner class: each Data keeps a reference to the enclosing response, and serializing a Data
	 * writes that response too.
	 */
	public class Data implements Serializable {
		private static final long serialVersionUID = 5385305954658869198L;
		private Inside inside;
		private Outside outside;

		public Inside getInside() {
			return inside;
		}

		public void setInside(Inside users) {
			this.inside = users;
		}

		public Outside getOutside() {
			return outside;
		}

		public void setOutside(Outside users) {
			this.outside = users;
		}

	}
	/**
	 * Inside and Outside have identical fields and accessors but are separate types with different
	 * serialVersionUIDs, so a change to one does not apply to the other.
	 */
	public class Inside implements Serializable {
        private static final long serialVersionUID = 5375305954658869198L;
        private String since_id;
        /**
         * since_id is a String here, while havenextpage and total are primitives that read false
         * and 0 until set.
         */
        private boolean havenextpage;
        private int total;
        private List<ThirdUser> list;
        public String getSince_id() {
            return since_id;
        }
        public void setSince_id(String since_id) {
            this.since_id = since_id;
        }
        public boolean isHavenextpage() {
            return havenextpage;
        }
        public void setHavenextpage(boolean havenextpage) {
            this.havenextpage = havenextpage;
        }
        public int getTotal() {
            return total;
        }
        public void setTotal(int total) {
            this.total = total;
        }
        public List<ThirdUser> getList() {
            return list;
        }
        public void setList(List<ThirdUser> list) {
            this.list = list;
        }
        
	}
	
	public class Outside implements Serializable {
        private static final long serialVersionUID = 5365305954658869198L;
        private String since_id;
        private boolean havenextpage;
        private int total;
        private List<ThirdUser> list;
        public String getSince_id() {
            return since_id;
        }
        public void setSince_id(String since_id) {
            this.since_id = since_id;
        }
        public boolean isHavenextpage() {
            return havenextpage;
        }
        public void setHavenextpage(boolean havenextpage) {
            this.havenextpage = havenextpage;
        }
        public int getTotal() {
            return total;
        }
        public void setTotal(int total) {
            this.total = total;
        }
        public List<ThirdUser> getList() {
            return list;
        }
        public void setList(List<ThirdUser> list) {
            this.list = list;
        }
        
	}

}
