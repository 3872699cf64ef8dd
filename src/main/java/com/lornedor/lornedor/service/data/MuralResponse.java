/*
 * Gson mapping for the mural listing reply: content is a list of Mural entries. Each entry has an
 * id, a data string, image and thumbnail URLs, and the aprovado and proprio values, all kept as
 * text. Each entry also has a Bitmap slot for its thumbnail, set through setThumbBitmap.
 */
package com.lornedor.lornedor.service.data;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Classe usada para conversão da resposta JSON após a requisição da API de listagem do mural
 */
public class MuralResponse extends OkResponse {
    @SerializedName("content")
    private List<Mural> mContent;

    public List<Mural> getContent() {
        return mContent;
    }

    public void setContent(List<Mural> content) {
        mContent = content;
    }

    public static class Mural {
        @SerializedName("id")
        private String mID;
        /**
         * Kept as the raw string from the reply; no parsing is done here.
         */
        @SerializedName("data")
        private String mData;
        @SerializedName("url")
        private String mUrl;
        @SerializedName("thumb")
        private String mThumb;
        /**
         * Typed as String, so these values are kept as text and not interpreted here.
         */
        @SerializedName("aprovado")
        private String mAprovado;
        @SerializedName("proprio")
        private String mProprio;
        private Bitmap mThumbBitmap;


        public String getID() {
            return mID;
        }

        public void setID(String id) {
            mID = id;
        }

        public String getData() {
            return mData;
        }

        public void setData(String Data) {
            mData = Data;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String Url) {
            mUrl = Url;
        }

        public String getThumb() {
            return mThumb;
        }

        public void setThumb(String Thumb) {
            mThumb = Thumb;
        }

        public String getAprovado() {
            return mAprovado;
        }

        public void setAprovado(String Aprovado) {
            mAprovado = Aprovado;
        }

        public String getProprio() {
            return mProprio;
        }

        public void setProprio(String Proprio) {
            mProprio = Proprio;
        }

        public Bitmap getThumbBitmap() {
            return mThumbBitmap;
        }

        public void setThumbBitmap(Bitmap ThumbBitmap) {
            mThumbBitmap = ThumbBitmap;
        }
    }
}
