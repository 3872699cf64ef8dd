/*
 * Gson mapping for the media attached to a message: type, URL, size and a preview string.
 * getInstance rebuilds an object from the JSON text that Message.getContentValues stores in the
 * media_data column.
 */
package com.lornedor.lornedor.service.data;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * Classe que guarda informações sobre a mídia associada a uma mensagem do lojista
 */
public class MediaData {
    @SerializedName("media_type")
    private String mMediaType;
    @SerializedName("url")
    private String mUrl;
    /**
     * Width and height are primitives and stay 0 when missing.
     */
    @SerializedName("width")
    private int mWidth;
    @SerializedName("height")
    private int mHeight;
    @SerializedName("preview")
    private String mPreview;

    /**
     * Cria uma nova instância de MediaData a partir de uma representação JSON
     */
    public static MediaData getInstance(String jsonString) {
        // Null or empty text yields null, which covers rows saved without media. Any other text is
        // parsed by a new Gson instance, and malformed JSON makes Gson throw.
        return TextUtils.isEmpty(jsonString) ? null :
                new GsonBuilder().create().fromJson(jsonString, MediaData.class);
    }

    public String getMediaType() {
        return mMediaType;
    }

    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public String getPreview() {
        return mPreview;
    }

    public void setPreview(String mPreview) {
        this.mPreview = mPreview;
    }
}
