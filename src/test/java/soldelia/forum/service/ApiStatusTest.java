/*
 * Builds successful Volley responses by hand, each wrapping a TStatusWrapper, and passes them
 * through TPhoneServiceBase.checkStatus to check how the status code decides the outcome. Code "1"
 * returns the very same response, and any other code turns it into an NWServiceStatusError that
 * carries the TStatus. Only "Maintenance" also sets the static sIsUnderMaintenance flag, which is
 * why an @After hook clears it.
 */
package soldelia.forum.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;

import org.junit.After;
import org.junit.Test;

import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.exception.NWServiceStatusError;

/** What an answer's status makes of it: the config check's maintenance branch starts here. */
public class ApiStatusTest {

    /**
     * The flag is static and shared by every test in the JVM, so a maintenance answer here would
     * otherwise leak into later tests.
     */
    @After
    public void serverBack() {
        TPhoneServiceBase.sIsUnderMaintenance = false;
    }

    /**
     * The message is "message " plus the code, so an assertion on "message Maintenance" proves the
     * error kept this status's message; the cache entry is null.
     */
    private static Response<Object> answer(String code) {
        TStatus status = new TStatus();
        status.setCode(code);
        status.setMessage("message " + code);
        TStatusWrapper wrapper = new TStatusWrapper();
        wrapper.setStatus(status);
        return Response.success((Object) wrapper, null);
    }

    @Test
    public void aFailingStatusBecomesAnErrorAndOnlyMaintenanceMarksTheServerDown() {
        Response<Object> ok = answer("1");
        assertSame(ok, TPhoneServiceBase.checkStatus(ok));

        Response<Object> refused = TPhoneServiceBase.checkStatus(answer("-200"));
        assertFalse(refused.isSuccess());
        assertEquals("-200", ((NWServiceStatusError) refused.error).getTstatus().getCode());
        assertFalse(TPhoneServiceBase.sIsUnderMaintenance);

        Response<Object> down = TPhoneServiceBase.checkStatus(answer("Maintenance"));
        assertEquals("message Maintenance", ((NWServiceStatusError) down.error).getTstatus().getMessage());
        assertTrue(TPhoneServiceBase.sIsUnderMaintenance);
    }
}
