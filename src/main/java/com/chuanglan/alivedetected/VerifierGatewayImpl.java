/*
 * Binds IdCardVerifierGateway to the IdCardVerifierImpl singleton.
 */
package com.chuanglan.alivedetected;

public class VerifierGatewayImpl extends IdCardVerifierGateway {

    @Override
    protected IdCardVerifier provideVerifier() {
        return IdCardVerifierImpl.getInstance();
    }
}
