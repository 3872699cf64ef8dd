/*
 * Declares the app's REST API as a Retrofit interface, and Retrofit builds the implementation.
 * Methods that return a response type block the calling thread, so they must run off the main
 * thread. Methods that take a Callback return void and deliver their result asynchronously. Form
 * methods send url-encoded fields, and POSTs with no real input pass a placeholder string as
 * @Body.
 */
package com.lornedor.lornedor.service;

import com.lornedor.lornedor.service.data.CitiesResponse;
import com.lornedor.lornedor.service.data.LiberateResponse;
import com.lornedor.lornedor.service.data.ListMessagesResponse;
import com.lornedor.lornedor.service.data.ListSpotsResponse;
import com.lornedor.lornedor.service.data.MuralResponse;
import com.lornedor.lornedor.service.data.MuralSendResponse;
import com.lornedor.lornedor.service.data.OkResponse;
import com.lornedor.lornedor.service.data.PrizeCampaignsResponse;
import com.lornedor.lornedor.service.data.PrizeRedeemResponse;
import com.lornedor.lornedor.service.data.PrizeResetResponse;
import com.lornedor.lornedor.service.data.PrizeStoreResponse;
import com.lornedor.lornedor.service.data.RegStatusResponse;
import com.lornedor.lornedor.service.data.StatesResponse;
import com.lornedor.lornedor.service.data.UserInfoResponse;
import com.lornedor.lornedor.service.data.ValidateResponse;
import com.lornedor.lornedor.service.data.VisitedPlacesResponse;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public interface LornedorService {

    /**
     * Synchronous. The string argument is sent only as the request body.
     */
    @POST("/User/Status/")
    RegStatusResponse status(@Body String ignoreBody);

    /**
     * Sends every profile field plus the photo URL and social login token. State and city go as
     * integer ids, and the UserInfoResponse arrives on the callback.
     */
    @FormUrlEncoded
    @POST("/User/Register/")
    void register(@Field("name") String name,
                  @Field("email") String email,
                  @Field("cpf") String cpf,
                  @Field("birthday") String birthday,
                  @Field("gender") String gender,
                  @Field("phone") String phone,
                  @Field("state_id") int stateId,
                  @Field("city_id") int cityId,
                  @Field("photo_url") String photoUrl,
                  @Field("social_type") String socialType,
                  @Field("social_token") String socialToken,
                  Callback<UserInfoResponse> callback);

    /**
     * Same profile fields as register, minus phone, photo and social data.
     */
    @FormUrlEncoded
    @POST("/User/Update/")
    void update(@Field("name") String name,
                @Field("email") String email,
                @Field("cpf") String cpf,
                @Field("birthday") String birthday,
                @Field("gender") String gender,
                @Field("state_id") int stateId,
                @Field("city_id") int cityId,
                Callback<UserInfoResponse> callback);

    /**
     * Confirms a phone number with the token sent to it and stores the device's push token in the
     * same request.
     */
    @FormUrlEncoded
    @POST("/User/Validate/")
    void validate(@Field("phone") String phone,
                  @Field("token") String token,
                  @Field("device_token") String deviceToken,
                  Callback<ValidateResponse> callback);

    /**
     * Asks for the phone token to be sent again; only an OkResponse comes back.
     */
    @FormUrlEncoded
    @POST("/User/ResendToken/")
    void resendToken(@Field("phone") String phone,
                     Callback<OkResponse> callback);

    /**
     * Asynchronous registration status looked up by phone, unlike status above, which is
     * synchronous.
     */
    @FormUrlEncoded
    @POST("/User/RegStatus/")
    void regStatus(@Field("phone") String phone,
                   Callback<RegStatusResponse> callback);

    /**
     * Synchronous, with a placeholder body like status.
     */
    @POST("/User/UserInfo/")
    UserInfoResponse userInfo(@Body String ignoreBody);

    /**
     * Overloads on the same path: the Callback form is asynchronous and the other one blocks.
     */
    @POST("/User/States/")
    void states(@Body String ignoreBody, Callback<StatesResponse> callback);

    @POST("/User/States/")
    StatesResponse states(@Body String ignoreBody);

    /**
     * Same pairing of asynchronous and blocking forms as states.
     */
    @FormUrlEncoded
    @POST("/User/Cities/")
    void cities(@Field("state_id") int stateId,
                Callback<CitiesResponse> callback);

    @FormUrlEncoded
    @POST("/User/Cities/")
    CitiesResponse cities(@Field("state_id") int stateId);

    /**
     * Trades the authorization code reported by the hotspot for the liberation host and arguments.
     * RouterService.checkLiberation calls it synchronously.
     */
    @FormUrlEncoded
    @POST("/Hotspot/Liberate/")
    LiberateResponse liberate(@Field("authorization_code") String authorizationCode);

    /**
     * The three values are sent as strings exactly as the caller formats them.
     */
    @FormUrlEncoded
    @POST("/Hotspot/ListSpots/")
    void listSpots(@Field("ll") String ll,
                   @Field("ne") String ne,
                   @Field("sw") String sw,
                   Callback<ListSpotsResponse> callback);

    /**
     * GET with no parameters; the result comes back on the callback.
     */
    @GET("/User/VisitedPlaces/")
    void visitedPlaces(Callback<VisitedPlacesResponse> callback);

    /**
     * Sends the caller's time version as a form field and blocks until the list returns.
     */
    @FormUrlEncoded
    @POST("/Message/ListMessages/")
    ListMessagesResponse listMessages(@Field("timeversion") String version);

    /**
     * Blocking call that registers the push token.
     */
    @FormUrlEncoded
    @POST("/User/SaveDeviceToken/")
    OkResponse saveDeviceToken(@Field("device_token") String deviceToken);

    @GET("/Fidelidade/Stores/")
    void prizeStores(Callback<PrizeStoreResponse> callback);

    /**
     * Retrofit fills {store} from storeId, so the id becomes a path segment.
     */
    @GET("/Fidelidade/Campaigns/{store}/")
    void prizeCampaigns(@Path("store") String storeId,
                        Callback<PrizeCampaignsResponse> callback);

    @FormUrlEncoded
    @POST("/Fidelidade/Token/")
    void prizeScoreToken(@Field("token") String token,
                         @Field("campaign") int campaign,
                         Callback<OkResponse> callback);

    /**
     * The pin goes in the path and the campaign goes in the form body.
     */
    @FormUrlEncoded
    @POST("/Fidelidade/Redeem/{pin}")
    void prizeRedeem(@Path("pin") int pin,
                     @Field("campaign") int campaign,
                     Callback<PrizeRedeemResponse> callback);

    @FormUrlEncoded
    @POST("/Fidelidade/Reset/")
    void prizeReset(@Field("campaign") int campaign,
                    Callback<PrizeResetResponse> callback);

    /**
     * The push id goes in the path, with a placeholder body.
     */
    @POST("/Message/ReadCont/{id_push}")
    void notifyPushReceived(@Path("id_push") String id,
                            @Body String ignoreBody,
                            Callback<OkResponse> callback);

    @GET("/Mural/listPhotos/{id_loja}")
    void listPhotos(@Path("id_loja") String lojaId,
                    Callback<MuralResponse> callback);

    /**
     * The callback gets the raw Retrofit Response, because no body type is declared for parsing.
     */
    @GET("/Mural/removePhoto/{id}")
    void removePhoto(@Path("id") String photoId,
                     Callback<Response> callback);

    /**
     * Multipart upload that sends the file as the "photo" part, with the MIME type carried by the
     * TypedFile.
     */
    @Multipart
    @POST("/Mural/sendPhoto/{id_loja}")
    void uploadImagem(@Path("id_loja") String lojaId,
                      @Part("photo") TypedFile photo,
                      Callback<MuralSendResponse> callback);
}
