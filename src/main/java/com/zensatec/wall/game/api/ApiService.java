/*
 * Declares the backend's HTTP endpoints as a Retrofit interface whose implementation Retrofit
 * generates. Each method returns a Call that the caller runs with execute or enqueue. Paths have
 * no leading slash, so they resolve against the path of the configured base URL. Most payloads
 * come wrapped in ApiResponse of the data type, but notifications, transfer history and custom
 * offers return their own response classes directly. No method declares a header, so any
 * credentials for the auth/ paths come from how the Retrofit client is built.
 */
package com.zensatec.wall.game.api;

import com.zensatec.wall.game.api.models.AdNetwork;
import com.zensatec.wall.game.api.models.AdStats;
import com.zensatec.wall.game.api.models.AppUpdateData;
import com.zensatec.wall.game.api.models.AppsFlyerConfig;
import com.zensatec.wall.game.api.models.BalanceTransferSettings;
import com.zensatec.wall.game.api.models.Game;
import com.zensatec.wall.game.api.models.GateCategory;
import com.zensatec.wall.game.api.models.Offerwall;
import com.zensatec.wall.game.api.models.PromoCodeData;
import com.zensatec.wall.game.api.models.PromoCodeRedeemData;
import com.zensatec.wall.game.api.models.RecipientInfo;
import com.zensatec.wall.game.api.models.Settings;
import com.zensatec.wall.game.api.models.SupportTicket;
import com.zensatec.wall.game.api.models.TransferResult;
import com.zensatec.wall.game.api.models.TransferStats;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.AppsFlyerAttributionRequest;
import com.zensatec.wall.game.api.requests.AppsFlyerEventRequest;
import com.zensatec.wall.game.api.requests.BalanceTransferRequest;
import com.zensatec.wall.game.api.requests.CheckRecipientRequest;
import com.zensatec.wall.game.api.requests.CompleteAdViewRequest;
import com.zensatec.wall.game.api.requests.CreateTicketRequest;
import com.zensatec.wall.game.api.requests.DeleteAccountRequest;
import com.zensatec.wall.game.api.requests.FirebaseTokenRequest;
import com.zensatec.wall.game.api.requests.ForgotPasswordRequest;
import com.zensatec.wall.game.api.requests.GameTrackRequest;
import com.zensatec.wall.game.api.requests.GoogleSignInRequest;
import com.zensatec.wall.game.api.requests.LoginRequest;
import com.zensatec.wall.game.api.requests.PromoCodeRedeemRequest;
import com.zensatec.wall.game.api.requests.ReadNotificationRequest;
import com.zensatec.wall.game.api.requests.ReferralBonus;
import com.zensatec.wall.game.api.requests.RegisterRequest;
import com.zensatec.wall.game.api.requests.ResendCodeRequest;
import com.zensatec.wall.game.api.requests.ResetPasswordRequest;
import com.zensatec.wall.game.api.requests.StartAdViewRequest;
import com.zensatec.wall.game.api.requests.UpdatePasswordRequest;
import com.zensatec.wall.game.api.requests.UpdateProfileRequest;
import com.zensatec.wall.game.api.requests.VerifyEmailRequest;
import com.zensatec.wall.game.api.requests.VerifyPhoneRequest;
import com.zensatec.wall.game.api.requests.VerifyResetCodeRequest;
import com.zensatec.wall.game.api.requests.WithdrawalRequest;
import com.zensatec.wall.game.api.responses.AuthResponse;
import com.zensatec.wall.game.api.responses.CompleteAdViewResponse;
import com.zensatec.wall.game.api.responses.CustomOffersResponse;
import com.zensatec.wall.game.api.responses.NotificationResponse;
import com.zensatec.wall.game.api.responses.StartAdViewResponse;
import com.zensatec.wall.game.api.responses.TransferHistoryResponse;
import com.zensatec.wall.game.api.responses.WebViewPagesResponse;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Every method returns an unstarted Call; a Call can run only once, so a retry needs clone().
 */
public interface ApiService {

    // ==================== AUTH ENDPOINTS ====================

    @POST("auth/login")
    Call<ApiResponse<AuthResponse>> login(@Body LoginRequest request);

    /**
     * Returns the same AuthResponse payload as login and googleLogin.
     */
    @POST("auth/register")
    Call<ApiResponse<AuthResponse>> register(@Body RegisterRequest request);

    @POST("auth/google-login")
    Call<ApiResponse<AuthResponse>> googleLogin(@Body GoogleSignInRequest request);

    /**
     * Send and resend take the same ForgotPasswordRequest type; verify-code and reset each take
     * their own request.
     */
    @POST("auth/forgot-password/send-code")
    Call<ApiResponse<Object>> sendResetCode(@Body ForgotPasswordRequest request);

    @POST("auth/forgot-password/verify-code")
    Call<ApiResponse<Object>> verifyResetCode(@Body VerifyResetCodeRequest request);

    @POST("auth/forgot-password/reset")
    Call<ApiResponse<Object>> resetPassword(@Body ResetPasswordRequest request);

    @POST("auth/forgot-password/resend-code")
    Call<ApiResponse<Object>> resendResetCode(@Body ForgotPasswordRequest request);

    /**
     * Unlike verifyEmail, this call's data is typed as a String.
     */
    @POST("auth/verify-phone")
    Call<ApiResponse<String>> verifyPhone(@Body VerifyPhoneRequest request);

    @POST("auth/verify-email")
    Call<ApiResponse<Object>> verifyEmail(@Body VerifyEmailRequest request);

    @POST("auth/resend-verification-code")
    Call<ApiResponse<Object>> resendVerificationCode(@Body ResendCodeRequest request);

    /**
     * Takes no body, so the POST is sent without a payload.
     */
    @POST("auth/logout")
    Call<ApiResponse<String>> logout();

    /**
     * Grouped with auth but, unlike most paths, has no auth/ prefix.
     */
    @GET("webview/pages")
    Call<ApiResponse<WebViewPagesResponse>> getWebViewPages();

    // ==================== USER ENDPOINTS ====================

    @GET("auth/me")
    Call<ApiResponse<User>> getCurrentUser();

    /**
     * Returns the Settings model, separate from the User returned by auth/me.
     */
    @GET("user/settings")
    Call<ApiResponse<Settings>> getSettings();

    /**
     * JSON variant of the profile update; updateProfileWithImage posts to the same path as
     * multipart form data.
     */
    @POST("user/profile/update")
    Call<ApiResponse<Object>> updateProfile(@Body UpdateProfileRequest request);

    /**
     * Each RequestBody part becomes a form field named by its annotation. The image part has no
     * name in its annotation, so the MultipartBody.Part must carry its own field name and
     * filename.
     */
    @Multipart
    @POST("user/profile/update")
    Call<ApiResponse<Object>> updateProfileWithImage(
            @Part("name") RequestBody name,
            @Part("phone") RequestBody phone,
            @Part MultipartBody.Part profileImage
    );

    @POST("user/profile/password")
    Call<ApiResponse<Object>> updatePassword(@Body UpdatePasswordRequest request);

    /**
     * Takes a DeleteAccountRequest body and returns String data, unlike the Object data of most
     * account calls.
     */
    @POST("auth/delete-account")
    Call<ApiResponse<String>> deleteAccount(@Body DeleteAccountRequest request);

    // ==================== APP ENDPOINTS ====================

    @GET("app-update/check")
    Call<ApiResponse<AppUpdateData>> checkAppUpdate();

    // ==================== AD NETWORK ENDPOINTS ====================

    @GET("auth/ad-networks")
    Call<ApiResponse<List<AdNetwork>>> getAdNetworks();

    /**
     * Returns aggregate AdStats, not the per-network list from getAdNetworks.
     */
    @GET("auth/ad-networks/stats")
    Call<ApiResponse<AdStats>> getAdStats();

    /**
     * Start, complete and fail are three separate POSTs; complete and fail both take a
     * CompleteAdViewRequest.
     */
    @POST("auth/ad-networks/start-view")
    Call<ApiResponse<StartAdViewResponse>> startAdView(@Body StartAdViewRequest request);

    @POST("auth/ad-networks/complete-view")
    Call<ApiResponse<CompleteAdViewResponse>> completeAdView(@Body CompleteAdViewRequest request);

    /**
     * Returns only Object data, while completeAdView returns a typed CompleteAdViewResponse.
     */
    @POST("auth/ad-networks/fail-view")
    Call<ApiResponse<Object>> failAdView(@Body CompleteAdViewRequest request);

    // ==================== NOTIFICATION ENDPOINTS ====================

    @GET("auth/notifications/list")
    Call<NotificationResponse> getNotifications();

    /**
     * Deleting takes no request body, while marking as read sends a ReadNotificationRequest.
     */
    @POST("auth/notifications/read")
    Call<ApiResponse<Object>> readNotification(@Body ReadNotificationRequest request);

    @POST("auth/notifications/del")
    Call<ApiResponse<Object>> deleteAllNotifications();

    // ==================== GATEWAY ENDPOINTS ====================

    @GET("auth/payment-methods")
    Call<ApiResponse<List<GateCategory>>> getPaymentMethods();

    // ==================== WITHDRAWAL ENDPOINT ====================

    @POST("auth/request-withdrawal")
    Call<ApiResponse<Object>> requestWithdrawal(@Body WithdrawalRequest request);

    // ==================== REFERRAL ENDPOINT ====================

    @POST("auth/referral")
    Call<ApiResponse<String>> userReferralBonus(@Body ReferralBonus referralBonus);

    // ==================== SUPPORT ENDPOINTS ====================

    @GET("auth/support")
    Call<ApiResponse<List<SupportTicket>>> getSupportTickets();

    /**
     * Same path as getSupportTickets; the HTTP method alone chooses between listing and creating.
     */
    @POST("auth/support")
    Call<ApiResponse<SupportTicket>> createSupportTicket(@Body CreateTicketRequest request);

    // ==================== GAME ENDPOINTS ====================

    @GET("auth/games")
    Call<ApiResponse<List<Game>>> getGames();

    // ==================== BALANCE TRANSFER ENDPOINTS ====================

    @GET("auth/balance-transfer/stats")
    Call<ApiResponse<TransferStats>> getTransferStats();

    /**
     * Retrofit appends both values as query parameters, so a type value v with perPage 20 requests
     * auth/balance-transfer/history?type=v&per_page=20. A null type is left out, while perPage is
     * always sent because it is a primitive int.
     */
    @GET("auth/balance-transfer/history")
    Call<TransferHistoryResponse> getTransferHistory(
            @Query("type") String type,
            @Query("per_page") int perPage
    );

    @GET("auth/balance-transfer/settings")
    Call<ApiResponse<BalanceTransferSettings>> getTransferSettings();

    /**
     * Returns RecipientInfo from a separate call; transferBalance sends its own
     * BalanceTransferRequest.
     */
    @POST("auth/balance-transfer/check-recipient")
    Call<ApiResponse<RecipientInfo>> checkRecipient(@Body CheckRecipientRequest request);

    @POST("auth/balance-transfer/transfer")
    Call<ApiResponse<TransferResult>> transferBalance(@Body BalanceTransferRequest request);

    /**
     * Sits under the games path, although it is declared among the balance-transfer calls.
     */
    @POST("auth/games/track")
    Call<ApiResponse<Object>> trackGame(@Body GameTrackRequest request);

    // ==================== OFFERWALL ENDPOINTS ====================

    @GET("auth/offerwalls")
    Call<ApiResponse<List<Offerwall>>> getOfferwalls();

    /**
     * Returns CustomOffersResponse directly, while getOfferwalls uses the ApiResponse wrapper.
     */
    @GET("auth/custom-offers")
    Call<CustomOffersResponse> getCustomOffers();

    // ==================== APPSFLYER ENDPOINTS ====================

    @GET("appsflyer/config")
    Call<ApiResponse<AppsFlyerConfig>> getAppsFlyerConfig();

    /**
     * These three paths have no auth/ prefix; attribution uses one path for both storing (POST)
     * and reading (GET).
     */
    @POST("appsflyer/track-event")
    Call<ApiResponse<Object>> trackAppsFlyerEvent(@Body AppsFlyerEventRequest request);

    @POST("appsflyer/attribution")
    Call<ApiResponse<Object>> storeAppsFlyerAttribution(@Body AppsFlyerAttributionRequest request);

    /**
     * Returns untyped Object data, so callers must inspect the converted value themselves.
     */
    @GET("appsflyer/attribution")
    Call<ApiResponse<Object>> getAppsFlyerAttribution();

    // ==================== PROMO CODE ENDPOINTS ====================

    @GET("auth/promo-codes")
    Call<ApiResponse<PromoCodeData>> getPromoCodes();

    /**
     * Returns PromoCodeRedeemData, a different type from the PromoCodeData list.
     */
    @POST("auth/promo-codes/redeem")
    Call<ApiResponse<PromoCodeRedeemData>> redeemPromoCode(@Body PromoCodeRedeemRequest request);

    // ==================== FIREBASE TOKEN ENDPOINTS ====================

    @POST("auth/firebase/update-token")
    Call<ApiResponse<Object>> updateFirebaseToken(@Body FirebaseTokenRequest request);

    /**
     * Takes no body, while updateFirebaseToken sends the token in a FirebaseTokenRequest.
     */
    @POST("auth/firebase/remove-token")
    Call<ApiResponse<Object>> removeFirebaseToken();

    // ==================== REFRESH TOKEN ENDPOINT ====================

    /**
     * Refreshes the auth token.
     */
    @POST("auth/refresh")
    Call<ApiResponse<AuthResponse>> refreshToken();

}
