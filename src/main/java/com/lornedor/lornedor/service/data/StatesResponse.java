package com.lornedor.lornedor.service.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Classe que guarda os nomes dos estados. É usada para conversão da resposta após uma
 * requisição da API LORNEDOR de listagem de estados. Um objeto dessa classe é serializado pela biblioteca GSON.
 */
public class StatesResponse extends OkResponse {
    @SerializedName("content")
    private List<State> mContent;

    public List<State> getContent() {
        return mContent;
    }

    public void setContent(List<State> content) {
        mContent = content;
    }

    /**
     * One entry of the states array. Gson fills it from state_id, shortname and name; absent keys
     * leave 0 or null.
     */
    public static class State {
        @SerializedName("state_id")
        private int mStateId;
        @SerializedName("shortname")
        private String mShortname;
        @SerializedName("name")
        private String mName;

        public int getStateId() {
            return mStateId;
        }

        public void setStateId(int stateId) {
            mStateId = stateId;
        }

        public String getShortname() {
            return mShortname;
        }

        public void setShortname(String shortname) {
            mShortname = shortname;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }
    }
}
