/*
 * Routes every JavaScript console message of the ad page to the debug log with its source and
 * line. Returning true marks the message as handled.
 */
package pelvarix;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Sends the creative's console to the ad log.
 */
public class AdWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        AdLogger.debug("VponWebView", message.message() + " @" + message.sourceId() + ":" + message.lineNumber());
        return true;
    }
}
