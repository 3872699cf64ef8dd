package com.lornedor.lornedor.service.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A store's prize campaigns with the user's state, read by Gson. message is set when there are none.
 */
public class PrizeCampaignsResponse extends OkResponse {
    @SerializedName("message")
    private String mMessage;
    @SerializedName("content")
    private List<PrizeCampaigns> mContent;

    public String getMessage() {
        return mMessage;
    }

    public List<PrizeCampaigns> getContent() {
        return mContent;
    }

    /**
     * Serializable, as it goes to PrizeScoreTokenActivity as an intent extra.
     */
    public static class PrizeCampaigns implements Serializable {
        @SerializedName("id")
        private int mId;
        @SerializedName("loja")
        private int mLoja;
        @SerializedName("nome")
        private String mNome;
        @SerializedName("descricao")
        private String mDescricao;
        @SerializedName("thumbnail")
        private String mThumbnail;
        @SerializedName("mensagem_parabens")
        private String mMensagemParabens;
        @SerializedName("finalizado")
        private boolean mFinalizado;
        @SerializedName("retirado")
        private boolean mRetirado;

        public int getId() {
            return mId;
        }

        public int getLoja() {
            return mLoja;
        }

        public String getNome() {
            return mNome;
        }

        public String getDescricao() {
            return mDescricao;
        }

        public String getThumbnail() {
            return mThumbnail;
        }

        public String getMensagemParabens() {
            return mMensagemParabens;
        }

        public boolean isFinalizado() {
            return mFinalizado;
        }

        public boolean isRetirado() {
            return mRetirado;
        }
    }
}
