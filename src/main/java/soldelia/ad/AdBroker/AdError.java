package soldelia.ad.AdBroker;

/**
 * Error passed to listeners, made of a code (0 to 3) and a message. Each factory returns a new
 * instance, so callers may change it with the setters.
 */
public class AdError
{
	/**
	 * Listeners compare against these values, so renumbering them changes how existing callers
	 * classify errors.
	 */
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;
	
	public int errorCode;
	public String errorMsg;
	
	public AdError(int adErrorCode, String adErrorMsg) {
		errorCode = adErrorCode;
		errorMsg = adErrorMsg;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	public static AdError errorInternalError()
	{
		// Something happened internally; for instance, an invalid response was received from the ad server.
		return new AdError(ERROR_CODE_INTERNAL_ERROR, "AdBroker :: Something happened internally; for instance, an invalid response was received from the ad server.");
	}
	public static AdError errorInvalidRequest()
	{
		// The ad request was invalid; for instance, the AdBroker's URL was incorrect.
		return new AdError(ERROR_CODE_INVALID_REQUEST, "AdBroker :: The ad request was invalid; for instance, the AdBroker's URL was incorrect.");
	}
	public static AdError errorNetworkError()
	{
		// The ad request was unsuccessful due to network connectivity.
		return new AdError(ERROR_CODE_NETWORK_ERROR, "AdBroker :: The ad request was unsuccessful due to network connectivity.");
	}
	public static AdError errorNoFill()
	{
		// The ad request was successful, but no ad was returned due to lack of ad inventory.
		return new AdError(ERROR_CODE_NO_FILL, "AdBroker :: The ad request was successful, but no ad was returned due to lack of ad inventory.");
	}
}
