/*
 * Stores a case index and four untyped arguments, then on invoke casts them and forwards them, in
 * stored order, to one of five static methods chosen by the index. The constructor's caseIndex
 * must agree with the argument types that case casts to; otherwise invoke throws
 * ClassCastException.
 */
package com.russhwolf.settings;

import android.content.Context;

import com.lorrefen.cmplibrary.SpConsentLibImpl;
import com.lorrefen.cmplibrary.core.web.CampaignModel;
import com.lorrefen.cmplibrary.core.web.ConsentWebView;
import com.lorrefen.cmplibrary.core.web.IConsentWebView;
import com.lorrefen.cmplibrary.data.local.DataStorageCcpa;
import com.lorrefen.cmplibrary.data.local.DataStorageGdpr;
import com.lorrefen.cmplibrary.data.local.DataStorageUSNat;
import com.lorrefen.cmplibrary.exception.CampaignType;
import com.lorrefen.cmplibrary.util.SpUtils;

public final class D_2 implements G4.a_2 {
    /**
     * Selects the branch in invoke; any value other than 0 to 3 reaches the default branch.
     */
    public final int t;
    /**
     * Kept as Object and cast only inside invoke, with different target types in each case.
     */
    public final Object X, Y, Z, i2;

    public D_2(int caseIndex, Object f, Object s, Object t, Object fo) {
        this.t = caseIndex; X = f; Y = s; Z = t; i2 = fo;
    }

    // Each case forwards the four stored arguments to a different target.
    @Override
    public final Object invoke() {
        switch (t) {
            case 0:
                return E_2.F((G4.l_2) X, (E_2) Y,
                    (String) Z, (String) i2);
            case 1:
                return SpConsentLibImpl.JSReceiverDelegate.b((IConsentWebView) X,
                    (CampaignModel) Y, (okhttp3.v_2) Z, (CampaignType) i2);
            case 2:
                return SpConsentLibImpl.JSReceiverDelegate.d((SpConsentLibImpl) X,
                    (IConsentWebView) Y, (CampaignModel) Z, (CampaignType) i2);
            case 3:
                return ConsentWebView.d((CampaignModel) X, (ConsentWebView) Y,
                    (CampaignType) Z, (okhttp3.v_2) i2);
            default:
                return SpUtils.b((Context) X, (DataStorageGdpr) Y,
                    (DataStorageCcpa) Z, (DataStorageUSNat) i2);
        }
    }
}
