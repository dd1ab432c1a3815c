/*
 * A TThread subtype that adds no fields, used for channel list entries.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class TVideoChannelListItem extends TThread implements Serializable {
}
