package com.lornedor.lornedor.service.data;

import com.google.gson.annotations.SerializedName;

/**
 * Classe usada para conversão da resposta JSON após a requisição da API de envio de imagem para o mural
 */
public class MuralSendResponse extends OkResponse {
    @SerializedName("content")
    private MuralSend mContent;

    public MuralSend getContent() {
        return mContent;
    }

    public void setContent(MuralSend content) {
        mContent = content;
    }

    /**
     * Content returned after an image is sent to the wall. It holds the image and thumb strings,
     * each null when absent.
     */
    public static class MuralSend {
        @SerializedName("image")
        private String mImage;
        @SerializedName("thumb")
        private String mThumb;

        public String getImage() {
            return mImage;
        }

        public void setImage(String Image) {
            mImage = Image;
        }

        public String getThumb() {
            return mThumb;
        }

        public void setThumb(String Thumb) {
            mThumb = Thumb;
        }
    }
}
