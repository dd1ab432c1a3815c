/*
 * Wraps a status and the parsed answer in a VolleyError so that both travel down Volley's error
 * path; an error listener tells it apart from network errors with instanceof, as
 * TPhoneService.getAdminRateList does.
 */
package soldelia.forum.exception;

import com.android.volley.VolleyError;

import soldelia.forum.dto.TStatus;

/**
 * An answer of the forum server whose status is not success. TPhoneServiceBase hands it to the
 * error listener with the status and the parsed answer (getObject).
 */
public class NWServiceStatusError extends VolleyError {
    private final TStatus tstatus;
    private final Object object;

    public NWServiceStatusError(TStatus tstatus, Object object) {
        // The error message is the status message, or null when no status is given, so getMessage
        // can return null.
        super(tstatus != null ? tstatus.getMessage() : null);
        this.tstatus = tstatus;
        this.object = object;
    }

    public TStatus getTstatus() {
        return tstatus;
    }

    public Object getObject() {
        return object;
    }
}
