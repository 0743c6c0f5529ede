/*
 * Request bean that sets the inherited cmd to im_blocklist and carries the paging values num and
 * since_id in a nested Data, which is created empty.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

public class IMBblocklistRequest extends BaseRequest {
	private static final long serialVersionUID = 7176880823134563164L;

	
	private Data data = new Data();
	public IMBblocklistRequest(){
		cmd = "im_blocklist";
	}
	
	public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data implements Serializable{
	    private static final long serialVersionUID = 1096588374538722584L;

	    /**
	     * Both are ints, so unset values read 0 rather than null; since_id is a String in the
	     * other beans here.
	     */
	    private int num;
	    private int since_id;
        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getSince_id() {
            return since_id;
        }

        public void setSince_id(int since_id) {
            this.since_id = since_id;
        }
    }
}
