package com.lornedor.lornedor.service.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stores that have prize campaigns, read by Gson.
 */
public class PrizeStoreResponse extends OkResponse {
    @SerializedName("content")
    private List<PrizeStore> mContent;

    public List<PrizeStore> getContent() {
        return mContent;
    }

    public static class PrizeStore {
        @SerializedName("store_id")
        private int mStoreId;
        @SerializedName("name")
        private String mName;
        @SerializedName("thumbnail")
        private String mThumbnail;

        public int getStoreId() {
            return mStoreId;
        }

        public String getName() {
            return mName;
        }

        public String getThumbnail() {
            return mThumbnail;
        }
    }
}
