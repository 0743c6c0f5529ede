/*
 * Holds a reply comment's text and id, filled from a JSONObject or restored from a Parcel so it
 * can move through Android's Parcel mechanism.
 */
package com.zalrano.paopaoshow.library.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MessageDataStructureReplyComment implements Parcelable {

    private static final String TAG = "MessageDataStructureReplyComment";

    public MessageDataStructureReplyComment() {
        super();
    }

    /**
     * With a null object both fields stay null; otherwise missing keys come back as optString's
     * default rather than null.
     */
    public MessageDataStructureReplyComment(JSONObject obj) {
        super();
        if (null != obj) {
            text = obj.optString("text");
            id = obj.optString("id");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Text is written before id, and createFromParcel must read them in that same order or the
        // two values swap.
        dest.writeString(text);
        dest.writeString(id);
    }

    public static final Parcelable.Creator<MessageDataStructureReplyComment> CREATOR = new Parcelable.Creator<MessageDataStructureReplyComment>() {

        @Override
        public MessageDataStructureReplyComment createFromParcel(Parcel source) {
            MessageDataStructureReplyComment object = new MessageDataStructureReplyComment();
            object.text = source.readString();
            object.id = source.readString();
            return object;
        }

        @Override
        public MessageDataStructureReplyComment[] newArray(int size) {
            return new MessageDataStructureReplyComment[size];
        }
    };

    public String text;
    public String id;
}
