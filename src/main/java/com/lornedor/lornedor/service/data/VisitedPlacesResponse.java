/*
 * Gson mapping for the visited places reply: content is a list of entries, each pairing a place
 * name with a total count.
 */
package com.lornedor.lornedor.service.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Classe usada para conversão da resposta JSON após a requisição da API de listagem
 * de locais visitados
 */
public class VisitedPlacesResponse extends OkResponse {
    @SerializedName("content")
    private List<VisitedPlace> mContent;

    public List<VisitedPlace> getContent() {
        return mContent;
    }

    public void setContent(List<VisitedPlace> content) {
        mContent = content;
    }

    public static class VisitedPlace {
        @SerializedName("place")
        private String mPlace;
        /**
         * Primitive, so an entry without total reads as 0 rather than null, while a missing place
         * name stays null.
         */
        @SerializedName("total")
        private int mTotal;

        public String getPlace() {
            return mPlace;
        }

        public void setPlace(String place) {
            mPlace = place;
        }

        public int getTotal() {
            return mTotal;
        }

        public void setTotal(int total) {
            mTotal = total;
        }
    }
}
