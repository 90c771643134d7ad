package com.telvinix.mitpv.nextpay.client;

import mx.com.telvinix.mposintegration.enums.MPosErrorMessage;

/**
 * Interface que retorna la respuesta ó error de un servicio
 */
public interface ServiceResponse {
    public void onServerResponse(String response);

    public void onServerError(MPosErrorMessage mposErrorMessage);
}
