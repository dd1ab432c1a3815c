package soldelia.forum.dto;

/**
 * Answer of the calls that report through TPhoneService.ActionSuccess / ActionFail.
 */
public class TPhoneResponse extends TStatusWrapper {
}
