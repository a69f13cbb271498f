/*
 * Function0 that captures the arguments of a deferred call and makes that call when invoked. t is
 * fixed by whichever of the three constructors ran, and it selects the call. The five value slots
 * are typed Object so that all three argument shapes can share them. invoke casts each slot back
 * to the type that the chosen constructor stored there.
 */
package com.lorrefen.cmplibrary.core.web;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import com.lorrefen.cmplibrary.data.ServiceImpl;
import com.lorrefen.cmplibrary.data.network.model.optimized.MessagesParamReq;
import com.lorrefen.cmplibrary.exception.CampaignType;

import okhttp3.v_2;

import org.json.JSONObject;

public final class b_2 implements Function0 {
    public final int t;
    public final Object X;
    public final Object Y;
    public final Object Z;
    public final Object i2;
    public final Object j2;

    /**
     * Sets t to 1 for a later ConsentWebView.b call; here j2 holds a JSONObject, Y the campaign
     * type and Z the v_2 value.
     */
    public b_2(ConsentWebView consentWebView, CampaignType campaignType, v_2 httpValue, String i2, JSONObject j2) {
        this.t = 1;
        this.X = consentWebView;
        this.Y = campaignType;
        this.Z = httpValue;
        this.i2 = i2;
        this.j2 = j2;
    }

    /**
     * Sets t to 0 for a later ConsentWebView.c call; it uses the same slots as the t = 1
     * constructor, but j2 holds a String.
     */
    public b_2(ConsentWebView consentWebView, String i2, v_2 httpValue, CampaignType campaignType, String j2) {
        this.t = 0;
        this.X = consentWebView;
        this.i2 = i2;
        this.Z = httpValue;
        this.Y = campaignType;
        this.j2 = j2;
    }

    @Override
    public final Object invoke() {
        // Each case's casts must match the constructor that set t, since j2 is a String for 0 and
        // a JSONObject for 1.
        switch (this.t) {
            case 0:
                {
                    CampaignType campaignType = (CampaignType) this.Y;
                    String j2 = (String) this.j2;
                    return ConsentWebView.c((ConsentWebView) this.X, (String) this.i2, (v_2) this.Z, campaignType, j2);
                }
            case 1:
                {
                    JSONObject j2 = (JSONObject) this.j2;
                    CampaignType campaignType = (CampaignType) this.Y;
                    v_2 httpValue = (v_2) this.Z;
                    return ConsentWebView.b((ConsentWebView) this.X, campaignType, httpValue, (String) this.i2, j2);
                }
            default:
                {
                    // Only the t = 2 constructor leads here, so Z holds a Function1 and Y a
                    // Function0, not the v_2 value and campaign type the other cases keep in those
                    // slots.
                    Function1 function = (Function1) this.Z;
                    Function0 action = (Function0) this.Y;
                    return ServiceImpl.a((ServiceImpl) this.X, (Function2) this.i2, (MessagesParamReq) this.j2, function, action);
                }
        }
    }

    /**
     * Sets t to 2 for a later ServiceImpl.a call, putting the Function2 in i2, the request in j2,
     * the Function1 in Z and the Function0 in Y.
     */
    public b_2(ServiceImpl serviceImpl, Function2 i2, MessagesParamReq j2, Function1 function, Function0 action) {
        this.t = 2;
        this.X = serviceImpl;
        this.i2 = i2;
        this.j2 = j2;
        this.Z = function;
        this.Y = action;
    }
}
