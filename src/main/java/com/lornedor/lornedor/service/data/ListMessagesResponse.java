/*
 * Gson mapping for the message list reply, whose content holds messages, the stores they refer to
 * and a timeversion string. Each Message turns itself into a ContentValues row through
 * getContentValues, flattening its media object to JSON text and marking itself unread with the
 * local receive time. Store has its own getContentValues for its row, and the two lists are linked
 * only by store_id.
 */
package com.lornedor.lornedor.service.data;

import android.content.ContentValues;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Classe usada para conversão da resposta JSON após a requisição da API de listagem de mensagens
 */
public class ListMessagesResponse extends OkResponse {
    @SerializedName("content")
    private ListMessages mContent;

    public ListMessages getContent() {
        return mContent;
    }

    public void setContent(ListMessages content) {
        mContent = content;
    }

    public static class ListMessages {
        @SerializedName("messages")
        private List<Message> mMessages;
        @SerializedName("stores")
        private List<Store> mStores;
        /**
         * Kept as the raw text from the reply and not parsed here.
         */
        @SerializedName("timeversion")
        private String mTimeversion;

        public List<Message> getMessages() {
            return mMessages;
        }

        public void setMessages(List<Message> messages) {
            mMessages = messages;
        }

        public List<Store> getStores() {
            return mStores;
        }

        public void setStores(List<Store> stores) {
            mStores = stores;
        }

        public String getTimeversion() {
            return mTimeversion;
        }

        public void setTimeversion(String timeversion) {
            mTimeversion = timeversion;
        }
    }

    public static class Message {
        @SerializedName("message_id")
        private int mMessageId;
        @SerializedName("store_id")
        private int mStoreId;
        @SerializedName("text")
        private String mText;
        @SerializedName("media_data")
        private MediaData mMediaData;
        @SerializedName("timestamp")
        private String mTimestamp;
        @SerializedName("timeversion")
        private String mTimeversion;

        /**
         * Builds one row for local storage. Null strings become empty strings so every column gets
         * a value, and message_id and store_id are ints that read as 0 when absent from the JSON.
         * The eight puts match the initial capacity of 8.
         */
        public ContentValues getContentValues() {
            ContentValues v = new ContentValues(8);
            v.put("message_id", mMessageId);
            v.put("store_id", mStoreId);
            v.put("text", mText != null ? mText : "");
            // The media object is stored as its Gson JSON text. MediaData.getInstance turns that
            // text back into an object and returns null for the empty string written when there is
            // no media.
            v.put("media_data", mMediaData != null ?
                    new GsonBuilder().create().toJson(mMediaData) : "");
            v.put("timestamp", mTimestamp != null ? mTimestamp : "");
            v.put("timeversion", mTimeversion != null ? mTimeversion : "");
            v.put("read", 0); // 0 = unread
            // This is the wall-clock time of this call, not the server's timestamp, so building
            // the row twice for the same message gives different values.
            v.put("received_timestamp", System.currentTimeMillis());
            return v;
        }

        public int getMessageId() {
            return mMessageId;
        }

        public void setMessageId(int messageId) {
            mMessageId = messageId;
        }

        public int getStoreId() {
            return mStoreId;
        }

        public void setStoreId(int storeId) {
            mStoreId = storeId;
        }

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        public MediaData getMediaData() {
            return mMediaData;
        }

        public void setMediaData(MediaData mediaData) {
            mMediaData = mediaData;
        }

        public String getTimestamp() {
            return mTimestamp;
        }

        public void setTimestamp(String timestamp) {
            mTimestamp = timestamp;
        }

        public String getTimeversion() {
            return mTimeversion;
        }

        public void setTimeversion(String timeversion) {
            mTimeversion = timeversion;
        }
    }
}
