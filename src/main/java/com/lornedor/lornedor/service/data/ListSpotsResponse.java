package com.lornedor.lornedor.service.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Classe usada para conversão da resposta JSON após a requisição da API de listagem de lojas
 */
public class ListSpotsResponse extends OkResponse {
    /**
     * JSON array of stores. It is null when the content key is absent.
     */
    @SerializedName("content")
    private List<Store> mContent;

    public List<Store> getContent() {
        return mContent;
    }

    public void setContent(List<Store> content) {
        mContent = content;
    }

}
