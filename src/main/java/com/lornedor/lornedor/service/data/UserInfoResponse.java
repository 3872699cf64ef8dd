package com.lornedor.lornedor.service.data;

import com.google.gson.annotations.SerializedName;

/**
 * Classe usada para conversão da resposta JSON após a requisição das API de criação ou atualização de usuário
 */
public class UserInfoResponse extends OkResponse {
    /**
     * User object returned on creation or update. It is null when the content key is absent.
     */
    @SerializedName("content")
    private UserInfo mContent;

    public UserInfo getContent() {
        return mContent;
    }

    public void setContent(UserInfo content) {
        mContent = content;
    }

}
