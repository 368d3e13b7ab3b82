/*
 * Declares the backend's HTTP endpoints for Retrofit: each method maps to one relative path and
 * verb and returns a Call that the caller must execute or enqueue. Authenticated methods take the
 * token as their first argument and send it unchanged in the Authorization header. Request bodies
 * and responses are converted by the converter configured on the Retrofit instance that creates
 * this interface. Login, signup and password reset send no header.
 */
package com.lanvalia.shopter.Network;

import com.lanvalia.shopter.Network.requests.HeartBeatRequest;
import com.lanvalia.shopter.Network.requests.LoginRequest;
import com.lanvalia.shopter.Network.requests.OfferFavoritesRequest;
import com.lanvalia.shopter.Network.requests.OfferRatingRequest;
import com.lanvalia.shopter.Network.requests.OfferReportRequest;
import com.lanvalia.shopter.Network.requests.OfferSearchRequest;
import com.lanvalia.shopter.Network.requests.OfferTakenRequest;
import com.lanvalia.shopter.Network.requests.OfferViewedRequest;
import com.lanvalia.shopter.Network.requests.OffersShowRequest;
import com.lanvalia.shopter.Network.requests.StatisticsRequest;
import com.lanvalia.shopter.Network.requests.StoreRequest;
import com.lanvalia.shopter.Network.requests.SuccessNotificationRequest;
import com.lanvalia.shopter.Network.responses.HeartBeatResponse;
import com.lanvalia.shopter.Network.responses.LoginResponse;
import com.lanvalia.shopter.Network.responses.OfferTakenResponse;
import com.lanvalia.shopter.Network.responses.SignupResponse;
import com.lanvalia.shopter.Network.responses.WakeUpResponse;
import com.lanvalia.shopter.dto.Beacon;
import com.lanvalia.shopter.dto.BeaconTrackingRequest;
import com.lanvalia.shopter.dto.Category;
import com.lanvalia.shopter.dto.Customer;
import com.lanvalia.shopter.dto.Offer;
import com.lanvalia.shopter.dto.OfferDeleteRequest;
import com.lanvalia.shopter.dto.StatisticsResponse;
import com.lanvalia.shopter.dto.Store;
import com.lanvalia.shopter.dto.StoreOfferAnnouncement;
import com.lanvalia.shopter.dto.WakeUpRequest;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface RetroInterface {

    /**
     * No Authorization header is sent, because this call is what returns the login response.
     */
    @POST("auth/login")
    Call<LoginResponse >login(@Body LoginRequest request);

    @POST("customer/v2/signup")
    Call<SignupResponse> signup(@Body Customer request);

    /**
     * Both offer searches post the same OfferSearchRequest to different paths, so one request
     * object can feed either screen.
     */
    @POST("customer/v2/offer")
    Call<List<Offer>> getOffers(@Header("Authorization") String token, @Body OfferSearchRequest request);

    @POST("customer/v2/offer/home")
    Call<List<Offer>> getHome(@Header("Authorization") String token, @Body OfferSearchRequest request);

    @POST("customer/v1/offer/favorite")
    Call<List<Offer>> getFavoritesOffers(@Header("Authorization") String token, @Body OfferSearchRequest request);

    /**
     * Despite posting an offer search, this endpoint answers with a list of stores.
     */
    @POST("customer/v1/store/search")
    Call<List<Store>> getNearOffers(@Header("Authorization") String token, @Body OfferSearchRequest request);

    @POST("customer/v1/statistic")
    Call<StatisticsResponse> getStatistics(@Header("Authorization") String token, @Body StatisticsRequest request);

    @POST("customer/v1/offer/{idOffer}/store")
    Call<List<Store>> getStore(@Header("Authorization") String token, @Path("idOffer") long idOffer, @Body StoreRequest request);

    /**
     * These offer actions return a raw ResponseBody, so callers get no parsed result; takeOffer is
     * the only one here with a typed response.
     */
    @PUT("customer/v1/offer/{idOffer}/favorite")
    Call<ResponseBody> favoriteOffer(@Header("Authorization") String token, @Path("idOffer") long idOffer, @Body OfferFavoritesRequest request);

    @PUT("customer/v1/offer/{idOffer}/take")
    Call<OfferTakenResponse> takeOffer(@Header("Authorization") String token, @Path("idOffer") long idOffer, @Body OfferTakenRequest request);

    @PUT("customer/v1/offer/{idOffer}/viewed")
    Call<ResponseBody> viewedOffer(@Header("Authorization") String token, @Path("idOffer") long idOffer, @Body OfferViewedRequest request);

    @PUT("customer/v1/offer/{idOffer}/rating")
    Call<ResponseBody> rateOffer(@Header("Authorization") String token, @Path("idOffer") long idOffer, @Body OfferRatingRequest request);

    @PUT("customer/v1/offer/{idOffer}/report")
    Call<ResponseBody> reportOffer(@Header("Authorization") String token, @Path("idOffer") long idOffer, @Body OfferReportRequest request);

    @PUT("customer/v1/offer/{idOffer}/delete")
    Call<ResponseBody> deleteOffer(@Header("Authorization") String token, @Path("idOffer") long idOffer, @Body OfferDeleteRequest request);

    @GET("customer/v1/category")
    Call<List<Category>> getCategories(@Header("Authorization") String token);

    /**
     * The list of beacons is sent as the request body, and the server replies with store offer
     * announcements.
     */
    @POST("customer/v1/offer/beacon/announcement")
    Call<List<StoreOfferAnnouncement>> getOfferFromBeacon(@Header("Authorization") String token, @Body List<Beacon> beacons);

    /**
     * Heartbeat, beacon tracking and offer-show reports take lists, so several entries can be sent
     * in one request.
     */
    @PUT("customer/v1/heartbeat")
    Call<HeartBeatResponse> setHeartbeat(@Header("Authorization") String token, @Body List<HeartBeatRequest> request);

    /**
     * Beacon tracking is the only endpoint here on the v3 path.
     */
    @PUT("customer/v3/beacon/tracking")
    Call<ResponseBody> trackingBeacon(@Header("Authorization") String token, @Body List<BeaconTrackingRequest> request);

    @PUT("customer/v2/offer/show")
    Call<ResponseBody> setShow(@Header("Authorization") String token, @Body List<OffersShowRequest> request);

    /**
     * Two overloads share this path. This one sends a SuccessNotificationRequest body, and the
     * next sends none.
     */
    @PUT("customer/v1/notification/{idNotification}")
    Call<ResponseBody> successNotification(@Header("Authorization") String token, @Path("idNotification") long idNotification, @Body SuccessNotificationRequest request);

    /**
     * Same PUT as the overload above but without a body; the id alone identifies the notification.
     */
    @PUT("customer/v1/notification/{idNotification}")
    Call<ResponseBody> successNotification(@Header("Authorization") String token, @Path("idNotification") long idNotification);

    /**
     * Sends only the token; callers get a raw body back.
     */
    @POST("auth/logout")
    Call<ResponseBody> out(@Header("Authorization") String token);

    /**
     * The wake-up call is the only v2 PUT here with a typed response.
     */
    @PUT("customer/v2/wakeup")
    Call<WakeUpResponse> wakeup(@Header("Authorization") String token, @Body WakeUpRequest request);

    /**
     * Like signup, this endpoint takes a Customer body and no token.
     */
    @POST("customer/v2/password/reset")
    Call<ResponseBody> resetPassword(@Body Customer request);

}
