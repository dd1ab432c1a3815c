/*
 * Shared integer ad error codes: -999 marks an undefined error, while 0 to 4 name specific
 * failures.
 */
package soldelia.forum.ads;

public interface NWAdError {
    int ERROR_CODE_UNDEFINED          = -999;
    int ERROR_CODE_INTERNAL_ERROR     = 0;
    int ERROR_CODE_INVALID_REQUEST    = 1;
    int ERROR_CODE_NETWORK_ERROR      = 2;
    int ERROR_CODE_NO_FILL            = 3;
    int ERROR_CODE_NOT_ENOUGH_INFO    = 4;
}
