/*
 * Builds POST request factories, one static method per call type, each pairing the objectMapper()
 * result with the class the response is read into and a header provider from HeaderProviderModule.
 * The first type argument of each returned factory is the body sent and the second is the response
 * type. Every method constructs a new factory with `new`, so a caller that wants one instance must
 * keep it. Most factories use authenticatedHeaderProvider(). Sign-in, authentication, address
 * validation and concurrency use other providers, so moving an endpoint between these groups
 * changes which header provider builds its requests.
 */
package com.welravel.skystore.core.module.model.request;

import static com.welravel.skystore.core.module.model.ObjectMapperModule.objectMapper;
import static com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule.acetraxHeaderProvider;
import static com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule.authenticatedHeaderProvider;
import static com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule.signedHeaderProvider;
import static com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule.skyIdHeaderProvider;

import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyPostRequestFactory;
import com.welravel.skystore.core.model.request.post.SkyAuthenticationRequestFactory;
import com.welravel.skystore.core.model.request.post.SkySignInRequestFactory;
import com.welravel.skystore.core.model.vo.server.ServerEmptyRequest;
import com.welravel.skystore.core.model.vo.server.ServerMetaOnlyResponse;
import com.welravel.skystore.core.model.vo.server.parentalpin.ServerParentalPinCheckRequest;
import com.welravel.skystore.core.model.vo.server.parentalpin.ServerPinRecoveryRequest;
import com.welravel.skystore.core.model.vo.server.parentalpin.ServerSetParentalPin;
import com.welravel.skystore.core.model.vo.server.parentalpin.ServerTokenContentResponse;
import com.welravel.skystore.core.model.vo.server.payment.PaymentRequestVO;
import com.welravel.skystore.core.model.vo.server.payment.ServerConcurrencyRequest;
import com.welravel.skystore.core.model.vo.server.payment.ServerMppSetupRequest;
import com.welravel.skystore.core.model.vo.server.payment.ServerTransactionConfirmResponse;
import com.welravel.skystore.core.model.vo.server.payment.ServerTransactionPinRequest;
import com.welravel.skystore.core.model.vo.server.payment.ServerTransactionPinSetRequest;
import com.welravel.skystore.core.model.vo.server.signin.ServerAuthenticateRequest;
import com.welravel.skystore.core.model.vo.server.signin.ServerCreateDeviceContent;
import com.welravel.skystore.core.model.vo.server.signin.ServerCreateDeviceRequest;
import com.welravel.skystore.core.model.vo.server.user.ServerEmailUsRequest;
import com.welravel.skystore.core.model.vo.server.user.ServerEmailUsResponse;
import com.welravel.skystore.core.model.vo.server.user.ServerMppSetupResponse;
import com.welravel.skystore.core.model.vo.server.user.address.ServerAddressRequest;
import com.welravel.skystore.core.model.vo.server.user.address.ServerValidateAddressResponse;
import com.welravel.skystore.core.model.vo.server.video.ServerConcurrencyResponse;
import com.welravel.skystore.models.CreditCardDto;
import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.models.user.entitlement.DownloadStatusBody;
import com.welravel.skystore.models.user.entitlement.EntitlementsDateSyncBody;
import com.welravel.skystore.models.user.entitlement.UpdatePlaybackPositionBody;
import com.welravel.skystore.models.user.pin.AdultPinDto;
import com.welravel.skystore.models.user.pin.AdultPinSyncBody;

public class PostRequestFactoryModule {

  /**
   * Sign-in is the only factory built on skyIdHeaderProvider(). It uses the dedicated
   * SkySignInRequestFactory rather than SkyPostRequestFactory, so no response class is passed here
   * and response handling is left to that class.
   */
  public static SkySignInRequestFactory skyIdRequestFactory() {
    return new SkySignInRequestFactory(objectMapper(), skyIdHeaderProvider());
  }

  /**
   * Exposed as a PostRequestFactory with a String response, but built from
   * SkyAuthenticationRequestFactory with acetraxHeaderProvider(). No response class argument is
   * given, so how the String result is produced is up to that class.
   */
  public static PostRequestFactory<ServerAuthenticateRequest, String> authenticationRequestFactory() {
    return new SkyAuthenticationRequestFactory(objectMapper(), acetraxHeaderProvider());
  }

  /**
   * Every factory from here on is a SkyPostRequestFactory. The class literal passed second names
   * the response type and matches the second type argument declared on the method's return type.
   */
  public static PostRequestFactory<ServerCreateDeviceRequest, ServerCreateDeviceContent>
  createDeviceRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), ServerCreateDeviceContent.class, authenticatedHeaderProvider());
  }

  /**
   * Shares ServerTokenContentResponse with validateTransactPinRequestFactory. The two differ only
   * in the body type: ServerParentalPinCheckRequest here, ServerTransactionPinRequest there.
   */
  public static PostRequestFactory<ServerParentalPinCheckRequest, ServerTokenContentResponse>
  validateParentalPinRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), ServerTokenContentResponse.class, authenticatedHeaderProvider());
  }

  public static PostRequestFactory<ServerPinRecoveryRequest, ServerMetaOnlyResponse>
  pinRecoveryRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), ServerMetaOnlyResponse.class, authenticatedHeaderProvider());
  }

  public static PostRequestFactory<PaymentRequestVO, ServerTransactionConfirmResponse>
  processTransactionRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), ServerTransactionConfirmResponse.class, authenticatedHeaderProvider());
  }

  public static PostRequestFactory<ServerTransactionPinRequest, ServerTokenContentResponse>
  validateTransactPinRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), ServerTokenContentResponse.class, authenticatedHeaderProvider());
  }

  /**
   * Setting the parental pin reads a ServerTransactionConfirmResponse, the same type
   * processTransactionRequestFactory uses. setTransactPinRequestFactory reads
   * ServerMetaOnlyResponse instead.
   */
  public static
  PostRequestFactory<ServerSetParentalPin, ServerTransactionConfirmResponse>
  setParentalPinRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), ServerTransactionConfirmResponse.class, authenticatedHeaderProvider());
  }

  /**
   * Address validation uses acetraxHeaderProvider() rather than authenticatedHeaderProvider(), the
   * same provider as authenticationRequestFactory.
   */
  public static PostRequestFactory<ServerAddressRequest, ServerValidateAddressResponse>
  validateAddressRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(),
        ServerValidateAddressResponse.class,
        acetraxHeaderProvider());
  }

  public static PostRequestFactory<UpdatePlaybackPositionBody, ResponseDtoBase>
  setPlaybackPositionRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), ResponseDtoBase.class, authenticatedHeaderProvider());
  }

  public static PostRequestFactory<ServerTransactionPinSetRequest, ServerMetaOnlyResponse>
  setTransactPinRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), ServerMetaOnlyResponse.class, authenticatedHeaderProvider());
  }

  public static PostRequestFactory<ServerMppSetupRequest, ServerMppSetupResponse>
  mppGetUrlRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), ServerMppSetupResponse.class, authenticatedHeaderProvider());
  }

  /**
   * sendToStb, resync and videoPlay are built identically: a ServerEmptyRequest body, a
   * ServerMetaOnlyResponse result and authenticated headers. Each call still returns a separate
   * new factory.
   */
  public static PostRequestFactory<ServerEmptyRequest, ServerMetaOnlyResponse>
  sendToStbRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), ServerMetaOnlyResponse.class, authenticatedHeaderProvider());
  }

  public static PostRequestFactory<ServerEmailUsRequest, ServerEmailUsResponse>
  emailUsRequestFactory() {
    return new SkyPostRequestFactory<>(objectMapper(),
        ServerEmailUsResponse.class, authenticatedHeaderProvider());
  }

  /**
   * Declared as the concrete SkyPostRequestFactory, like the factories after it, rather than the
   * PostRequestFactory interface. It is the only factory built on signedHeaderProvider().
   */
  public static SkyPostRequestFactory<ServerConcurrencyRequest, ServerConcurrencyResponse>
  sendConcurrencyRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), ServerConcurrencyResponse.class, signedHeaderProvider());
  }

  public static
  PostRequestFactory<ServerEmptyRequest, ServerMetaOnlyResponse>resyncRequestFactory() {
  return new SkyPostRequestFactory<>(
      objectMapper(), ServerMetaOnlyResponse.class, authenticatedHeaderProvider());
  }

  public static PostRequestFactory<ServerEmptyRequest, ServerMetaOnlyResponse>
  videoPlayRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), ServerMetaOnlyResponse.class, authenticatedHeaderProvider());
  }

  /**
   * Wrapped by SyncRequesterModule.parentalPinRequester(), which declares the same
   * AdultPinSyncBody and AdultPinDto types.
   */
  public static SkyPostRequestFactory<AdultPinSyncBody, AdultPinDto>
  parentalPinPostRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), AdultPinDto.class, authenticatedHeaderProvider());
  }

  public static SkyPostRequestFactory<DownloadStatusBody, ResponseDtoBase>
  downloadStatusPostRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), ResponseDtoBase.class, authenticatedHeaderProvider());
  }

  /**
   * Takes the same ServerMppSetupRequest body as mppGetUrlRequestFactory, but reads the response
   * into CreditCardDto instead of ServerMppSetupResponse.
   */
  public static SkyPostRequestFactory<ServerMppSetupRequest, CreditCardDto>
  mppPostRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), CreditCardDto.class, authenticatedHeaderProvider());
  }

  /**
   * The response type is Void, whose only value is null, so the typed result carries no data.
   * SyncRequesterModule.entitlementsDateSyncRequester() wraps this factory.
   */
  public static SkyPostRequestFactory<EntitlementsDateSyncBody, Void>
  entitlementsDateSyncPostRequestFactory() {
    return new SkyPostRequestFactory<>(
        objectMapper(), Void.class, authenticatedHeaderProvider());
  }
}
