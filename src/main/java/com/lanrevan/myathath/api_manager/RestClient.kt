/*
 * Declares the app's HTTP API as a Retrofit interface and builds its implementation in create().
 * Each method sends a GET or POST to the URL string the caller passes. POST bodies are written as
 * JSON by Gson, and the decoded response comes back as an RxJava 2 Observable. create() builds an
 * OkHttp client with these interceptors: one swaps each request URL for the result of
 * WebServices.route, one attaches Global.token as an "auth" header, and one logs basic request
 * lines. It then binds the interface to that client with WebServices.PRIMARY_DOMAIN as the base
 * URL. No request leaves until the returned Observable is subscribed.
 */
package com.lanrevan.myathath.api_manager

import com.google.gson.GsonBuilder
import com.lanrevan.myathath.account_balance.model.AccountBalanceResponseModel
import com.lanrevan.myathath.account_balance.model.PurchaseGiftRequestModel
import com.lanrevan.myathath.account_balance.model.PurchaseGiftResponseModel
import com.lanrevan.myathath.account_balance.model.RechargeWalletRequestModel
import com.lanrevan.myathath.account_balance.model.RechargeWalletResponseModel
import com.lanrevan.myathath.address.model.AddAddressRequestModel
import com.lanrevan.myathath.address.model.AddAddressResponseModel
import com.lanrevan.myathath.address.model.AddressListingResponseModel
import com.lanrevan.myathath.address.model.AllRegionsResponseModel
import com.lanrevan.myathath.address.model.AreaResponseModel
import com.lanrevan.myathath.address.model.AutocompleteAddressResponseModel
import com.lanrevan.myathath.address.model.BlockResponseModel
import com.lanrevan.myathath.address.model.CountryResponseModel
import com.lanrevan.myathath.address.model.EditAddressRequestModel
import com.lanrevan.myathath.address.model.GovResponseModel
import com.lanrevan.myathath.address.model.SetDefaultAndDeleteAddressRequestModel
import com.lanrevan.myathath.become_seller.model.BecomeSellerRequestModel
import com.lanrevan.myathath.big_lists.model.BigListCheckoutRequestModel
import com.lanrevan.myathath.big_lists.model.BigListMemberResponse
import com.lanrevan.myathath.big_lists.model.DeleteProductResponse
import com.lanrevan.myathath.boutique.model.ShopsResponseModel
import com.lanrevan.myathath.cart.model.AddToCartRequestModel
import com.lanrevan.myathath.cart.model.CartListResponseModel
import com.lanrevan.myathath.cart.model.CheckItemStockRequestModel
import com.lanrevan.myathath.cart.model.CheckItemStockResponseModel
import com.lanrevan.myathath.cart.model.DeleteCartItemRequestModel
import com.lanrevan.myathath.cart.model.MoveToWishlistRequestModel
import com.lanrevan.myathath.cart.model.UpdateCartRequestModel
import com.lanrevan.myathath.change_country.model.ChangeCountryResponseModel
import com.lanrevan.myathath.checkout.model.ApplyWalletRequestModel
import com.lanrevan.myathath.checkout.model.PlaceBigListOrderRequestModel
import com.lanrevan.myathath.checkout.model.PlaceOrderRequestModel
import com.lanrevan.myathath.checkout.model.RedeemCouponRequestModel
import com.lanrevan.myathath.cms.model.CmsResponseModel
import com.lanrevan.myathath.contact_us.model.FeedbackRequestModel
import com.lanrevan.myathath.contact_us.model.FeedbackResponseModel
import com.lanrevan.myathath.exhibition.model.ExhibitionResponseModel
import com.lanrevan.myathath.faq.model.FaqResponseModel
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.model.HomeResponseModel
import com.lanrevan.myathath.home.model.JoinBigListRequestModel
import com.lanrevan.myathath.home.model.JoinBigListResponseModel
import com.lanrevan.myathath.home.model.RoomIdeaDetailsResponseModel
import com.lanrevan.myathath.list_details.model.BigListCompleteRequestModel
import com.lanrevan.myathath.list_details.model.BigListDetailsResponseModel
import com.lanrevan.myathath.list_details.model.PurchaseGiftBigListRequestModel
import com.lanrevan.myathath.list_details.model.PurchaseGiftCardListResponseModel
import com.lanrevan.myathath.list_details.model.RemoveItemRequestModel
import com.lanrevan.myathath.login.model.ForgotPasswordRequestModel
import com.lanrevan.myathath.login.model.ForgotPasswordResponseModel
import com.lanrevan.myathath.login.model.GuestLoginRequestModel
import com.lanrevan.myathath.login.model.LoginRequestModel
import com.lanrevan.myathath.login.model.LoginResponseModel
import com.lanrevan.myathath.login.model.RegisterRequestModel
import com.lanrevan.myathath.my_profile.model.EditProfileRequestModel
import com.lanrevan.myathath.my_profile.model.EditProfileResponseModel
import com.lanrevan.myathath.my_wishlist.model.DeleteFromWishlistRequestModel
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.mylist.model.CreateListRequestModel
import com.lanrevan.myathath.mylist.model.DeleteBigListRequestModel
import com.lanrevan.myathath.mylist.model.MyListResponseModel
import com.lanrevan.myathath.mylist.model.RenameBigListRequestModel
import com.lanrevan.myathath.mylist.model.ShareBigListRequestModel
import com.lanrevan.myathath.orders.model.OrderDetailsResponseModel
import com.lanrevan.myathath.orders.model.OrderListResponseModel
import com.lanrevan.myathath.product_details.model.AddReviewRequestModel
import com.lanrevan.myathath.product_details.model.AddReviewResponseModel
import com.lanrevan.myathath.product_details.model.AddToBigListRequestModel
import com.lanrevan.myathath.product_details.model.ConfigurationOptionRequestModel
import com.lanrevan.myathath.product_details.model.ConfigurationOptionResponseModel
import com.lanrevan.myathath.product_details.model.DeliveryRatesResponseModel
import com.lanrevan.myathath.product_details.model.ProductDetailResponseModel
import com.lanrevan.myathath.product_details.model.ProductListRequestModel
import com.lanrevan.myathath.product_listing.model.AddToWishListRequestModel
import com.lanrevan.myathath.product_listing.model.NotifyRequestModel
import com.lanrevan.myathath.product_listing.model.ProductListResponseModel
import com.lanrevan.myathath.reminder.model.AddReminderRequestModel
import com.lanrevan.myathath.reminder.model.DeleteReminderRequestModel
import com.lanrevan.myathath.reminder.model.EditReminderRequestModel
import com.lanrevan.myathath.reminder.model.ReminderListingResponseModel
import com.lanrevan.myathath.sale.model.SaleResponseModel
import com.lanrevan.myathath.search.model.SearchResponseModelItem
import com.lanrevan.myathath.shops.model.CategoriesResponseModel
import com.lanrevan.myathath.shops.model.GetBrandsResponseModel
import com.lanrevan.myathath.shops.model.RoomIdeasResponseModel
import com.lanrevan.myathath.splash.model.CountryDetailResponseModel
import com.lanrevan.myathath.splash.model.CurrentLocationResponseModel
import io.reactivex.Observable
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

/**
 * This Interface is used for the endpoints needed for networking calls
 */
interface RestClient {

    /**
     * Like every endpoint here, the target is the url argument. Retrofit resolves a relative path
     * against PRIMARY_DOMAIN, and an absolute one replaces it, so the caller supplies the full
     * route. The request model is serialized to the JSON body by the Gson converter.
     */
    @POST
    fun guestLoginApi(@Url url: String, @Body req: GuestLoginRequestModel): Observable<LoginResponseModel>

    /**
     * Login, guest login and register all decode into LoginResponseModel, so one change to that
     * model affects all three calls.
     */
    @POST
    fun loginApi(@Url url: String, @Body req: LoginRequestModel): Observable<LoginResponseModel>

    @POST
    fun registerApi(@Url url: String, @Body req: RegisterRequestModel): Observable<LoginResponseModel>

    /**
     * The synchronous RxJava2 adapter runs the HTTP call on the subscribing thread, so on Android
     * the caller must move it off the main thread, for example with subscribeOn. Each new
     * subscription sends a new request.
     */
    @GET
    fun getHomeData(@Url url: String): Observable<HomeResponseModel>

    @GET
    fun roomIdeas(@Url url: String): Observable<RoomIdeasResponseModel>

    @GET
    fun getMyList(@Url url: String): Observable<MyListResponseModel>

    @GET
    fun getSharedList(@Url url: String): Observable<MyListResponseModel>

    /**
     * Sharing a list answers with MyListResponseModel, the same type used by getMyList,
     * getSharedList, createList, addToBigList, deleteBigList and renameBigList.
     */
    @POST
    fun shareBigList(@Url url:String,@Body req:ShareBigListRequestModel):Observable<MyListResponseModel>

    @GET
    fun wishlist(@Url url: String): Observable<WishlistResponseModel>

    @GET
    fun cartList(@Url url: String): Observable<CartListResponseModel>

    @POST
    fun forgotPassword(@Url url: String, @Body req: ForgotPasswordRequestModel): Observable<ForgotPasswordResponseModel>

    @GET
    fun productDetail(@Url url: String): Observable<ProductDetailResponseModel>

    @POST
    fun configurationOption(@Url url: String, @Body req: ConfigurationOptionRequestModel): Observable<ConfigurationOptionResponseModel>

    @GET
    fun checkDeliveryRates(@Url url: String): Observable<DeliveryRatesResponseModel>

    @GET
    fun getAutoCompleteAddressList(@Url url: String): Observable<AutocompleteAddressResponseModel>

    /**
     * Product listing is fetched by POST. Its criteria go in the JSON body built from
     * ProductListRequestModel rather than in the url.
     */
    @POST
    fun getProductList(@Url url: String, @Body req: ProductListRequestModel): Observable<ProductListResponseModel>

    @GET
    fun blockList(@Url url: String): Observable<BlockResponseModel>

    @GET
    fun govList(@Url url: String): Observable<GovResponseModel>

    @GET
    fun areaList(@Url url: String): Observable<AreaResponseModel>

    @GET
    fun allRegions(@Url url: String): Observable<AllRegionsResponseModel>

    @GET
    fun countryList(@Url url: String): Observable<CountryResponseModel>

    @GET
    fun countryDetail(@Url url: String): Observable<CountryDetailResponseModel>


    @POST
    fun addAddress(@Url url: String, @Body req: AddAddressRequestModel): Observable<AddAddressResponseModel>

    @POST
    fun editAddress(@Url url: String, @Body req: EditAddressRequestModel): Observable<AddAddressResponseModel>

    /**
     * setAsDefault and deleteAddress take the same request model and both decode into
     * AddressListingResponseModel. Only the url tells the server which action to perform.
     */
    @POST
    fun setAsDefault(@Url url: String, @Body req: SetDefaultAndDeleteAddressRequestModel): Observable<AddressListingResponseModel>

    @POST
    fun deleteAddress(@Url url: String, @Body req: SetDefaultAndDeleteAddressRequestModel): Observable<AddressListingResponseModel>

    @GET
    fun getAddressList(@Url url: String): Observable<AddressListingResponseModel>

    @GET
    fun getCurrentLocation(@Url url: String): Observable<CurrentLocationResponseModel>

    /**
     * addToCart and addToCartApi have identical signatures and annotations, so the request they
     * send differs only by the url passed in.
     */
    @POST
    fun addToCart(@Url url: String, @Body req: AddToCartRequestModel): Observable<CartListResponseModel>

    @POST
    fun addToCartApi(@Url url: String, @Body req: AddToCartRequestModel): Observable<CartListResponseModel>



    @GET
    fun getCmsData(@Url url: String): Observable<CmsResponseModel>

    @POST
    fun addReview(@Url url: String, @Body req: AddReviewRequestModel): Observable<AddReviewResponseModel>

    @POST
    fun feedback(@Url url: String, @Body req: FeedbackRequestModel): Observable<FeedbackResponseModel>

    @GET
    fun orderListing(@Url url: String): Observable<OrderListResponseModel>

    @GET
    fun orderDetail(@Url url: String): Observable<OrderDetailsResponseModel>

    @GET
    fun bigListById(@Url url: String): Observable<BigListDetailsResponseModel>

    /**
     * Adding to and deleting from the wishlist both decode into WishlistResponseModel, the same
     * type wishlist() returns.
     */
    @POST
    fun addToWishList(@Url url: String, @Body req: AddToWishListRequestModel):Observable<WishlistResponseModel>

    @POST
    fun createList(@Url url: String, @Body req: CreateListRequestModel):Observable<MyListResponseModel>

    @POST
    fun addToBigList(@Url url: String, @Body req: AddToBigListRequestModel):Observable<MyListResponseModel>

    @POST
    fun deleteFromWishlist(@Url url: String, @Body req: DeleteFromWishlistRequestModel):Observable<WishlistResponseModel>

    @POST
    fun deleteCartItem(@Url url: String, @Body req: DeleteCartItemRequestModel):Observable<CartListResponseModel>

    @POST
    fun updateCartItem(@Url url: String, @Body req: UpdateCartRequestModel):Observable<CartListResponseModel>

    /**
     * Moving a cart item to the wishlist answers with the cart model, not the wishlist model.
     */
    @POST
    fun moveToWishlist(@Url url: String, @Body req: MoveToWishlistRequestModel):Observable<CartListResponseModel>

    /**
     * CheckItemStockResponseModel also decodes the responses of notifyMe, applyWallet, placeOrder,
     * reedemCoupn, placeBigListOrder, checkBigListItemStock and completeBigList. Any change to
     * that model affects all eight calls.
     */
    @POST
    fun checkItemStock(@Url url: String, @Body req: CheckItemStockRequestModel):Observable<CheckItemStockResponseModel>

    @POST
    fun notifyMe(@Url url: String, @Body req: NotifyRequestModel):Observable<CheckItemStockResponseModel>

    @POST
    fun deleteBigList(@Url url: String, @Body req: DeleteBigListRequestModel):Observable<MyListResponseModel>

    @POST
    fun renameBigList(@Url url: String, @Body req: RenameBigListRequestModel):Observable<MyListResponseModel>

    @POST
    fun joinBigList(@Url url: String, @Body req: JoinBigListRequestModel):Observable<JoinBigListResponseModel>

    /**
     * deleteBigListItem and deleteBigListParticipant send the same RemoveItemRequestModel but
     * decode different responses. Here the answer is a DeleteProductResponse; for participants it
     * is a BigListMemberResponse.
     */
    @POST
    fun deleteBigListItem(@Url url: String, @Body req: RemoveItemRequestModel):Observable<DeleteProductResponse>

    @POST
    fun deleteBigListParticipant(@Url url: String, @Body req: RemoveItemRequestModel):Observable<BigListMemberResponse>


    /**
     * The whole response body is decoded as a single SearchResponseModelItem per emission.
     */
    @GET
    fun searchList(@Url url: String): Observable<SearchResponseModelItem>

    @POST
    fun applyWallet(@Url url: String, @Body req: ApplyWalletRequestModel): Observable<CheckItemStockResponseModel>

    @GET
    fun getBigListParticipants(@Url url: String): Observable<BigListMemberResponse>

    /**
     * Adding, deleting and editing a reminder all decode into ReminderListingResponseModel, the
     * same type getReminderList returns.
     */
    @POST
    fun addReminder(@Url url: String, @Body req: AddReminderRequestModel):Observable<ReminderListingResponseModel>

    @POST
    fun editProfile(@Url url: String, @Body req: EditProfileRequestModel):Observable<EditProfileResponseModel>

    @GET
    fun getReminderList(@Url url: String):Observable<ReminderListingResponseModel>

    @POST
    fun deleteReminder(@Url url: String,@Body req: DeleteReminderRequestModel):Observable<ReminderListingResponseModel>

    @POST
    fun editReminder(@Url url: String,@Body req: EditReminderRequestModel):Observable<ReminderListingResponseModel>

    @GET
    fun getFaq(@Url url: String):Observable<FaqResponseModel>

    @GET
    fun getAllExhibitions(@Url url: String):Observable<ExhibitionResponseModel>

    @GET
    fun getShops(@Url url: String):Observable<ShopsResponseModel>

    @GET
    fun getBrands(@Url url: String):Observable<GetBrandsResponseModel>

    @GET
    fun categoriesApi(@Url url: String):Observable<CategoriesResponseModel>

    @GET
    fun getSales(@Url url: String):Observable<SaleResponseModel>

    @POST
    fun placeOrder(@Url url: String, @Body req: PlaceOrderRequestModel): Observable<CheckItemStockResponseModel>

    @POST
    fun reedemCoupn(@Url url: String, @Body req: RedeemCouponRequestModel): Observable<CheckItemStockResponseModel>

    @POST
    fun placeBigListOrder(@Url url: String, @Body req: PlaceBigListOrderRequestModel): Observable<CheckItemStockResponseModel>

    @POST
    fun checkBigListItemStock(@Url url:String,@Body req:BigListCheckoutRequestModel):Observable<CheckItemStockResponseModel>

    @POST
    fun completeBigList(@Url url:String,@Body req:BigListCompleteRequestModel):Observable<CheckItemStockResponseModel>

    /**
     * getStores decodes into ChangeCountryResponseModel.
     */
    @GET
    fun getStores(@Url url:String):Observable<ChangeCountryResponseModel>

    /**
     * becomeSeller's response is parsed as CartListResponseModel.
     */
    @POST
    fun becomeSeller(@Url url:String,@Body req:BecomeSellerRequestModel):Observable<CartListResponseModel>

    @GET
    fun getGiftCardList(@Url url: String):Observable<AccountBalanceResponseModel>

    @POST
    fun purchaseGiftCard(@Url url: String,@Body req:PurchaseGiftRequestModel):Observable<PurchaseGiftResponseModel>

    @POST
    fun purchaseGiftCardBigList(@Url url:String,@Body req:PurchaseGiftBigListRequestModel):Observable<PurchaseGiftCardListResponseModel>

    @POST
    fun rechargeWallet(@Url url:String,@Body req:RechargeWalletRequestModel):Observable<RechargeWalletResponseModel>

    @GET
    fun roomIdeaDetails(@Url url:String):Observable<RoomIdeaDetailsResponseModel>


    /**
     * Holds the factory. Nothing is cached here, so every client comes from a fresh call to
     * create().
     */
    companion object {
        // Builds a new OkHttpClient, with its own connection pool and dispatcher, and a new
        // Retrofit proxy on every call. Instances from separate calls do not share connections.
        fun create(): RestClient {

            // Interceptors and timeouts are registered on this builder. Retrofit receives the
            // client built from it further down, so every setting must be applied before that
            // point.
            val builder = OkHttpClient.Builder()

            // Level BASIC logs only the request and response lines, with duration and body size.
            // Headers and bodies are not written, so the "auth" value added below does not appear
            // in these logs.
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC

            // Network interceptors run after application interceptors, so the URL rewrite added
            // with addInterceptor below happens first, and the header and the log both see the
            // rewritten address. They also run once per network hop, including redirects and
            // retries. Global.token is read inside intercept, so each request carries the value
            // current when it is sent, not the value at create() time.
            builder.addNetworkInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    // addHeader appends rather than replaces. A request that already has an "auth"
                    // header would be sent with both values.
                    return chain.proceed(chain.request().newBuilder()
                            .addHeader("auth", Global.token)
                            .build())
                }
            }).addNetworkInterceptor(logging).build()
            // Absolute @Url addresses (IP lookup, Google Places) follow the myathath.server setting too.
            builder.addInterceptor { it.proceed(it.request().newBuilder().url(WebServices.route(it.request().url.toString())).build()) }

            // Connect, read and write each get a one-minute limit. When a limit is exceeded,
            // OkHttp throws an IOException, which the adapter delivers to the Observable's
            // onError.
            builder.connectTimeout(1, TimeUnit.MINUTES)
            builder.readTimeout(1, TimeUnit.MINUTES).build()
            builder.writeTimeout(1, TimeUnit.MINUTES)
            // A lenient Gson accepts loosely formed JSON, such as unquoted names or single-quoted
            // strings, instead of failing the parse.
            val gson = GsonBuilder()
                    .setLenient()
                    .create()
            // The call adapter is what lets the methods return Observable. Retrofit throws at
            // build time if a base URL with path segments does not end in '/'. Relative @Url
            // values are resolved against that base.
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(WebServices.PRIMARY_DOMAIN)
                    .client(builder.build())
                    .build()
            // Returns a dynamic proxy. Retrofit checks each method's annotations the first time
            // that method is called, so a malformed declaration fails only when it is first used.
            return retrofit.create(RestClient::class.java)

        }
    }

}
