/* A stand-in for the Criteo publisher SDK CriteoErrorCode (not served by any registry): no bidding here, so it is the enum only. */
package com.criteo.publisher;

public enum CriteoErrorCode { ERROR_CODE_INTERNAL_ERROR, ERROR_CODE_NETWORK_ERROR, ERROR_CODE_INVALID_REQUEST, ERROR_CODE_NO_FILL }
