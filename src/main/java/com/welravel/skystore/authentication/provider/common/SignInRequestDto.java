/*
 * Holds one token DTO, which Jackson writes as a nested token object.
 */
package com.welravel.skystore.authentication.provider.common;

public class SignInRequestDto {

  private final SignInRequestTokenDto token;

  public SignInRequestDto(SignInRequestTokenDto token) {
    this.token = token;
  }

  public SignInRequestTokenDto getToken() {
    return token;
  }
}
